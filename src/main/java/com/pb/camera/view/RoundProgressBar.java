/*
 * Circular progress view. setProgress clamps the value to 0..100 and asks for a redraw with
 * postInvalidate, which also works off the UI thread. onDraw paints a full background ring, then
 * an arc starting at the top whose length follows the progress, then the percentage in the centre.
 * Ring width and text size scale with screen density.
 */
package com.pb.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress (0 to 100), the percentage written in
 * the middle. setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

    private static final int MAX = 100;

    /**
     * volatile, so a value written on a background thread is seen by onDraw on the UI thread.
     */
    private volatile int mProgress;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final float mRingWidth;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRingWidth = 6 * density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mRingWidth);
        mTextPaint.setColor(Color.parseColor("#FF3F9FE0"));
        mTextPaint.setTextSize(20 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(progress, MAX));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The stroke is centred on the radius, so subtracting half its width keeps the ring inside
        // the view. A 200 by 100 px view at density 2 gives 50 - 6 = 44.
        float radius = Math.min(centerX, centerY) - mRingWidth / 2;
        mOval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        mRingPaint.setColor(Color.parseColor("#FFDDDDDD"));
        canvas.drawCircle(centerX, centerY, radius, mRingPaint);
        mRingPaint.setColor(Color.parseColor("#FF3F9FE0"));
        // -90 degrees is the top, and the sweep runs clockwise: progress 25 gives 90 degrees. 360f
        // makes the arithmetic float, so nothing is truncated.
        canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mRingPaint);
        // ascent is negative and descent positive; moving the baseline down by half their sum
        // centres the text vertically on centerY.
        float textY = centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mProgress + "%", centerX, textY, mTextPaint);
    }
}
