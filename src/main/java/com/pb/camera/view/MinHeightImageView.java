/*
 * Keeps an ImageView at least as tall as a line of text at a size given in XML. The constructors
 * measure the font height for that size. A pre-draw listener then raises the layout height to that
 * value if the view is drawn shorter.
 */
package com.pb.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.pb.camera.R;

/**
 * 规定图片的最小高度是随文字大小的，否则会因为高度比文字字体小 遮挡文字 但是 这个 最低高度 要比 设置的高度小
 */
public class MinHeightImageView extends ImageView {
    /**
     * Stays 0 for views built with the one-argument constructor, so the check never enlarges them.
     */
    private int mMinHeigthDependTextSize;

    public MinHeightImageView(Context context) {
        super(context);
    }

    public MinHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MinHeightImageView);
        // Reads the styleable's first attribute as a dimension and uses 0 when it is absent, which
        // gives a minimum height of 0.
        float mTextSize = typedArray.getDimension(0, 0);
        Paint p = new Paint();
        p.setTextSize(mTextSize);
        // Full font height from the top metric to the bottom metric, which is taller than the text
        // size itself.
        mMinHeigthDependTextSize = (int) (p.getFontMetrics().bottom - p.getFontMetrics().top);
        typedArray.recycle();
        initHeight();
    }

    public MinHeightImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MinHeightImageView);
        float mTextSize = typedArray.getDimension(0, 0);
        Paint p = new Paint();
        p.setTextSize(mTextSize);
        mMinHeigthDependTextSize = (int) (p.getFontMetrics().bottom - p.getFontMetrics().top);
        typedArray.recycle();
        initHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * 回调触发在三个阶段：measure布局、内容树下发事件、绘制 如果OnPreDrawListener返回false，会取消这一阶段；
     */
    private void initHeight() {
        // Runs before each draw. When the view is shorter than the minimum, it sets the layout
        // height, requests a new layout and removes itself. Until then it stays registered and
        // checks again on every frame. Returning true lets the current draw go ahead.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (getHeight() < mMinHeigthDependTextSize) {
                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    layoutParams.height = mMinHeigthDependTextSize;
                    setLayoutParams(layoutParams);
                    requestLayout();
                    getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
    }
}
