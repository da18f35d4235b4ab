/*
 * Draws a 6-pixel line under the centred text of a TextView, using one colour while the view is
 * selected and another while it is not.
 */
package com.pb.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pb.camera.R;

public class BottomRedLineTextView extends TextView {
    private int mLineSelectedColor;
    private int mLineNoSelectedColor;

    public BottomRedLineTextView(Context context) {
        super(context);
    }

    /**
     * Only this constructor loads the two line colours; views built through the other constructors
     * keep both at 0.
     */
    public BottomRedLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLineSelectedColor = ContextCompat.getColor(getContext(), R.color.line_red);
        mLineNoSelectedColor = ContextCompat.getColor(getContext(), R.color.line_gray);
    }

    public BottomRedLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float widthOfText = getPaint().measureText(getText().toString());
        // The line spans the measured text width centred in the view, plus 3 px on each side; for
        // a 200 px view and 100 px of text it runs from x 47 to 153.
        int lineStartX = (int) (getWidth() / 2 - widthOfText / 2f) - 3;
        int lineEndX = (int) (getWidth() / 2 + widthOfText / 2f) + 3;
        int lineY = (int) (getBaseline() + getPaint().getFontMetrics().bottom) + 13;
        // The text paint is shared with super.onDraw, so its stroke width and colour are saved
        // here and restored after drawing the line.
        float lastWidth = getPaint().getStrokeWidth();
        int lastColor = getPaint().getColor();
        getPaint().setStrokeWidth(6);
        if (isSelected()) {
            getPaint().setColor(mLineSelectedColor);
        } else {
            getPaint().setColor(mLineNoSelectedColor);
        }
        canvas.drawLine(lineStartX, lineY, lineEndX, lineY, getPaint());
        getPaint().setStrokeWidth(lastWidth);
        getPaint().setColor(lastColor);

    }


}
