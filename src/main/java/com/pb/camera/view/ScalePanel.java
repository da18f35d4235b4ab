package com.pb.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.pb.camera.bean.TVideoFile;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The playback time ruler. The red middle line marks the panel's time (getCalendar); dragging or
 * flinging the ruler sideways changes it, crossing midnight changes the day, and the end of the
 * movement reports the time reached. Recorded spans (setTimeData) are drawn as blue bands and
 * events (setEventTimes) as red marks.
 */
public class ScalePanel extends View {

    public interface OnValueChangeListener {
        /**
         * value is the time of day at the middle line in hours, e.g. 13.5f for 13:30.
         */
        void onValueChange(float value);

        /**
         * The movement ended; calendar is a copy of the time reached.
         */
        void onValueChangeEnd(Calendar calendar);

        void onDayChanged(Calendar calendar);
    }

    public interface RecodeViewTime {
        /**
         * The date at the middle line, "yyyy-MM-dd".
         */
        void onReceiveDate(String date);

        /**
         * The time at the middle line, "HH:mm:ss".
         */
        void onReceiveTime(String time);
    }

    public interface OnRedrawFinsishListener {
        /**
         * The panel has settled after a change: the pending redraw is done and no drag or fling is
         * running, so setCalendar will be accepted.
         */
        void onRedrawFinish();
    }

    private static final int MSG_FLING = 1;
    private static final int MSG_REDRAW_FINISH = 2;
    private static final int FLING_FRAME_MS = 16;
    private static final long MINUTE = 60 * 1000L;
    /**
     * Ruler scale: one minute is this many dp, so an hour is 120 dp.
     */
    private static final float DP_PER_MINUTE = 2f;

    private Calendar mCalendar = Calendar.getInstance();
    private List<TVideoFile> mTimeData;
    private long[] mEventTimes;

    private OnValueChangeListener mValueChangeListener;
    private RecodeViewTime mRecodeViewTime;
    private OnRedrawFinsishListener mOnRedrawFinsishListener;

    private float mPxPerMinute;
    private float mLastX;
    private boolean mTouching;
    private volatile boolean mFlinging;
    private int mLastFlingX;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mMinFlingVelocity;

    private Paint mLinePaint;
    private Paint mTextPaint;
    private Paint mRecordPaint;
    private Paint mEventPaint;
    private Paint mMiddlePaint;

    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_FLING) {
                if (mScroller.computeScrollOffset()) {
                    moveByPixels(mScroller.getCurrX() - mLastFlingX);
                    mLastFlingX = mScroller.getCurrX();
                    sendEmptyMessageDelayed(MSG_FLING, FLING_FRAME_MS);
                } else {
                    finishChange();
                }
            } else if (msg.what == MSG_REDRAW_FINISH) {
                if (mOnRedrawFinsishListener != null && !isMoving()) {
                    mOnRedrawFinsishListener.onRedrawFinish();
                }
            }
        }
    };

    public ScalePanel(Context context) {
        super(context);
        init(context);
    }

    public ScalePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScalePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        mPxPerMinute = DP_PER_MINUTE * density;
        mScroller = new Scroller(context);
        mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(Color.parseColor("#FF999999"));
        mLinePaint.setStrokeWidth(density);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.parseColor("#FF666666"));
        mTextPaint.setTextSize(11 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mRecordPaint = new Paint();
        mRecordPaint.setColor(Color.parseColor("#663F9FE0"));
        mEventPaint = new Paint();
        mEventPaint.setColor(Color.parseColor("#FFFF6633"));
        mEventPaint.setStrokeWidth(2 * density);
        mMiddlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMiddlePaint.setColor(Color.parseColor("#FFFF3B30"));
        mMiddlePaint.setStrokeWidth(2 * density);
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        mValueChangeListener = listener;
    }

    /**
     * Registers the listener told the date and time at the middle line whenever they change.
     */
    public void getRecodeViewTime(RecodeViewTime recodeViewTime) {
        mRecodeViewTime = recodeViewTime;
    }

    public void setmOnRedrawFinsishListener(OnRedrawFinsishListener listener) {
        mOnRedrawFinsishListener = listener;
    }

    /**
     * The recorded spans to draw. May be called from any thread.
     */
    public void setTimeData(List<TVideoFile> timeData) {
        mTimeData = timeData;
        redraw();
    }

    /**
     * Event times in absolute milliseconds. May be called from any thread.
     */
    public void setEventTimes(long[] eventTimes) {
        mEventTimes = eventTimes;
        redraw();
    }

    /**
     * The panel's own calendar, not a copy.
     */
    public Calendar getCalendar() {
        return mCalendar;
    }

    /**
     * Moves the middle line to a copy of calendar. Refused (false) while the user drags or the
     * ruler flings; the panel's own movement wins, and onRedrawFinish follows when it ends.
     */
    public boolean setCalendar(Calendar calendar) {
        if (isMoving()) {
            return false;
        }
        mCalendar = (Calendar) calendar.clone();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyTime();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyTime();
                }
            });
        }
        redraw();
        return true;
    }

    /**
     * Stops a running fling and drops the pending end and redraw notices. May be called from any
     * thread.
     */
    public void removeAllMessage() {
        mHandler.removeCallbacksAndMessages(null);
        mFlinging = false;
    }

    private boolean isMoving() {
        return mTouching || mFlinging;
    }

    private void redraw() {
        postInvalidate();
        mHandler.removeMessages(MSG_REDRAW_FINISH);
        mHandler.sendEmptyMessage(MSG_REDRAW_FINISH);
    }

    private void notifyTime() {
        if (mRecodeViewTime != null) {
            mRecodeViewTime.onReceiveDate(mDateFormat.format(mCalendar.getTime()));
            mRecodeViewTime.onReceiveTime(mTimeFormat.format(mCalendar.getTime()));
        }
    }

    /**
     * Moving the ruler right by px pixels moves the time back.
     */
    private void moveByPixels(float px) {
        int oldDay = mCalendar.get(Calendar.DAY_OF_YEAR);
        int oldYear = mCalendar.get(Calendar.YEAR);
        mCalendar.setTimeInMillis(mCalendar.getTimeInMillis() - (long) (px / mPxPerMinute * MINUTE));
        if (mValueChangeListener != null) {
            if (oldDay != mCalendar.get(Calendar.DAY_OF_YEAR) || oldYear != mCalendar.get(Calendar.YEAR)) {
                mValueChangeListener.onDayChanged((Calendar) mCalendar.clone());
            }
            mValueChangeListener.onValueChange(mCalendar.get(Calendar.HOUR_OF_DAY)
                    + mCalendar.get(Calendar.MINUTE) / 60f + mCalendar.get(Calendar.SECOND) / 3600f);
        }
        notifyTime();
        invalidate();
    }

    private void finishChange() {
        mFlinging = false;
        if (mValueChangeListener != null) {
            mValueChangeListener.onValueChangeEnd((Calendar) mCalendar.clone());
        }
        redraw();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mHandler.removeMessages(MSG_FLING);
                mScroller.forceFinished(true);
                mFlinging = false;
                mTouching = true;
                mLastX = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                moveByPixels(event.getX() - mLastX);
                mLastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouching = false;
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) mVelocityTracker.getXVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(velocity) > mMinFlingVelocity) {
                    mFlinging = true;
                    mLastFlingX = 0;
                    mScroller.fling(0, 0, velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                    mHandler.sendEmptyMessage(MSG_FLING);
                } else {
                    finishChange();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float middle = width / 2f;
        long center = mCalendar.getTimeInMillis();
        long halfRange = (long) (middle / mPxPerMinute * MINUTE);

        // Recorded spans as bands over the lower half.
        List<TVideoFile> timeData = mTimeData;
        if (timeData != null) {
            for (TVideoFile file : timeData) {
                if (file.startTime == null || file.endTime == null) {
                    continue;
                }
                float left = xOf(file.startTime.getTimeInMillis(), center, middle);
                float right = xOf(file.endTime.getTimeInMillis(), center, middle);
                if (right >= 0 && left <= width) {
                    canvas.drawRect(Math.max(left, 0), height / 2f, Math.min(right, width), height, mRecordPaint);
                }
            }
        }

        // Ticks every 10 minutes along the bottom; hours get a longer tick and a label.
        canvas.drawLine(0, height - 1, width, height - 1, mLinePaint);
        Calendar tick = (Calendar) mCalendar.clone();
        tick.setTimeInMillis(center - halfRange);
        tick.set(Calendar.MINUTE, tick.get(Calendar.MINUTE) / 10 * 10);
        tick.set(Calendar.SECOND, 0);
        tick.set(Calendar.MILLISECOND, 0);
        while (tick.getTimeInMillis() <= center + halfRange + 10 * MINUTE) {
            float x = xOf(tick.getTimeInMillis(), center, middle);
            if (tick.get(Calendar.MINUTE) == 0) {
                canvas.drawLine(x, height * 0.6f, x, height, mLinePaint);
                canvas.drawText(String.format(Locale.getDefault(), "%02d:00", tick.get(Calendar.HOUR_OF_DAY)),
                        x, height * 0.55f, mTextPaint);
            } else {
                canvas.drawLine(x, height * 0.8f, x, height, mLinePaint);
            }
            tick.add(Calendar.MINUTE, 10);
        }

        // Events as marks along the top.
        long[] eventTimes = mEventTimes;
        if (eventTimes != null) {
            for (long eventTime : eventTimes) {
                float x = xOf(eventTime, center, middle);
                if (x >= 0 && x <= width) {
                    canvas.drawLine(x, 0, x, height * 0.3f, mEventPaint);
                }
            }
        }

        canvas.drawLine(middle, 0, middle, height, mMiddlePaint);
    }

    private float xOf(long millis, long center, float middle) {
        return middle + (millis - center) / (float) MINUTE * mPxPerMinute;
    }
}
