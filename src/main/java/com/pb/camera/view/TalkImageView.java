/*
 * A press-and-hold talk button: a press swaps in the selected image, tells the listener at once,
 * then starts a background task that waits about one second before marking the press ready and, if
 * the finger is still down, asking the listener to start talking. A release reports a normal stop
 * when ready, otherwise shows a not-ready toast and reports an early stop. A press counter shared
 * with the task lets a delayed task from an older press ignore itself.
 */
package com.pb.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.pb.camera.R;
import com.pb.camera.utils.Logger;
import com.pb.camera.utils.TaskHelper;

public class TalkImageView extends ImageView {

    private static final int START_TALK = 0x2;
    /**
     * Set true by the background task once the current press has lasted through the wait; cleared
     * again on each new press.
     */
    private boolean isReady;
    private boolean isStillTouch = false; // 是否还是继续按着
    /**
     * Read from the background task, so it is volatile; each press increments it and the task
     * compares it with the value it captured.
     */
    private volatile int mPressId = 0;

    public TalkImageView(Context context) {
        super(context);
    }

    public TalkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TalkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    TouchEventInterface mTouchEventInterface;

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger.d("TalkImageView", "手指按下");
                isStillTouch = true;
                isReady = false;
                // Example: press (id 1), release, press again (id 2) within a second; the first
                // task then sees 2 != 1 and leaves isReady and onStartTalk alone.
                final int pressId = ++mPressId;
                setImageResource(R.drawable.talk_select);
                if (mTouchEventInterface != null)
                    mTouchEventInterface.onStartTalkFirst();
                TaskHelper.exec(new TaskHelper.Task() {
                    @Override
                    public void execute() throws Exception {
                        // Ten steps of 100 ms, so the button must be held about one second before
                        // isReady is set; each press counts with its own counter.
                        int count = 0;
                        while (count < 10) {
                            count++;
                            Thread.sleep(100);
                        }
                        if (pressId == mPressId) {
                            isReady = true;
                        }
                    }

                    @Override
                    public void callback(Exception e) {
                        // A finger lifted before the wait ends clears isStillTouch, so no talk
                        // start follows an early release.
                        if (mTouchEventInterface != null && isStillTouch && pressId == mPressId) {
                            mTouchEventInterface.onStartTalk();
                        }
                    }
                });
                break;
            case MotionEvent.ACTION_CANCEL:
                isStillTouch = false;
                setImageResource(R.drawable.talk_no_select);
                if (mTouchEventInterface != null)
                    mTouchEventInterface.onCancelTalk();
                break;
            case MotionEvent.ACTION_UP:
                Logger.d("TalkImageView", "手指抬起了" + isReady);
                setImageResource(R.drawable.talk_no_select);
                isStillTouch = false;
                if (mTouchEventInterface != null) {
                    Logger.d("TalkImageView", "手指抬起了......" + isReady);
                    if (isReady) {
                        mTouchEventInterface.onStopTalk();
                    } else {
                        Logger.d("TalkImageView", "手指抬起/////" + isReady);
                        Toast.makeText(getContext(),
                                R.string.not_ready, Toast.LENGTH_SHORT).show();
                        mTouchEventInterface.onStopTalkLast();
                    }
                }

                break;
        }
        // Returning true for every action, including ACTION_DOWN, keeps this view receiving the
        // rest of the gesture, so the up and cancel cases run.
        return true;
    }

    public void setOnTouchEventInterface(
            TouchEventInterface touchEventInterface) {
        mTouchEventInterface = touchEventInterface;
    }

    /**
     * Per press: onStartTalkFirst at once, onStartTalk after the hold, then onStopTalk or
     * onStopTalkLast on release, or onCancelTalk on cancel.
     */
    public interface TouchEventInterface {
        void onStartTalkFirst();

        void onStartTalk();

        void onStopTalk();

        void onStopTalkLast();
        void onCancelTalk();
    }
}
