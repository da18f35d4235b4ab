/*
 * Blinks the text by flipping its alpha between 0 and 1 every 500 ms, using a runnable that posts
 * itself again. mTwinkling records that blinking is wanted, apart from the posted callback. A
 * detach removes the callback, and onAttachedToWindow posts it again if blinking is still on.
 */
package com.pb.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that blinks (shows and hides its text every half second) between startTwinkle and
 * stopTwinkle.
 */
public class TwinkleTextView extends TextView {

    private static final long TWINKLE_INTERVAL = 500L;

    private boolean mTwinkling;

    private final Runnable mTwinkleRunnable = new Runnable() {
        @Override
        public void run() {
            // The 0.5 threshold also handles alpha values set elsewhere; for example, 0.8 goes to
            // 0 and 0.3 goes to 1.
            setAlpha(getAlpha() > 0.5f ? 0f : 1f);
            postDelayed(this, TWINKLE_INTERVAL);
        }
    };

    public TwinkleTextView(Context context) {
        super(context);
    }

    public TwinkleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwinkleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startTwinkle() {
        // Without this guard, a second post would start a second self-posting chain and double the
        // blink rate.
        if (mTwinkling) {
            return;
        }
        mTwinkling = true;
        postDelayed(mTwinkleRunnable, TWINKLE_INTERVAL);
    }

    public void stopTwinkle() {
        mTwinkling = false;
        removeCallbacks(mTwinkleRunnable);
        // Restores full opacity in case blinking stopped while the text was hidden.
        setAlpha(1f);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mTwinkleRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTwinkling) {
            // Removes before posting so exactly one chain runs after reattaching.
            removeCallbacks(mTwinkleRunnable);
            postDelayed(mTwinkleRunnable, TWINKLE_INTERVAL);
        }
    }
}
