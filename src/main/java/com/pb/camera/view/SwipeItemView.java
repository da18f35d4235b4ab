package com.pb.camera.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pb.camera.R;

/**
 * A list row that slides left to reveal its buttons (R.id.delete, and R.id.rename when shown).
 * The row does not read touches itself: CustomSwipeListView hands them to onRequireTouchEvent.
 */
public class SwipeItemView extends LinearLayout {

    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    public static final int SLIDE_STATUS_ON = 2;

    private static final int TYPE_RENAME_AND_DELETE = 1;
    private static final int ANIMATION_DURATION = 200;

    public interface OnSlideListener {
        /**
         * status is SLIDE_STATUS_OFF (0), SLIDE_STATUS_START_SCROLL (1) or SLIDE_STATUS_ON (2).
         */
        void onSlide(View view, int status);
    }

    private FrameLayout mViewContent;
    private LinearLayout mHolder;
    private OnSlideListener mOnSlideListener;
    private int mTouchSlop;
    private float mDownX, mDownY;
    private int mDownScrollX;
    /**
     * Whether the current gesture has been decided: horizontal (mSliding) or vertical (left to the
     * list).
     */
    private boolean mDecided;
    private boolean mSliding;
    private int mStatus = SLIDE_STATUS_OFF;
    private ObjectAnimator mAnimator;

    public SwipeItemView(Context context) {
        this(context, 0);
    }

    /**
     * type 1 shows the rename button beside delete; any other type shows delete alone.
     */
    public SwipeItemView(Context context, int type) {
        super(context);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.swipe_item_view, this);
        mViewContent = (FrameLayout) findViewById(R.id.swipe_item_content);
        mHolder = (LinearLayout) findViewById(R.id.swipe_item_holder);
        if (type == TYPE_RENAME_AND_DELETE) {
            findViewById(R.id.rename).setVisibility(VISIBLE);
        }
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContentView(View view) {
        mViewContent.removeAllViews();
        mViewContent.addView(view);
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    /**
     * Slides the row closed.
     */
    public void shrink() {
        if (getScrollX() != 0) {
            smoothScrollTo(0);
        }
        mStatus = SLIDE_STATUS_OFF;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The holder is as wide as its visible buttons, since the caller may show rename later.
        ViewGroup.LayoutParams params = mHolder.getLayoutParams();
        params.width = holderWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int holderWidth() {
        int width = 0;
        for (int i = 0; i < mHolder.getChildCount(); i++) {
            View child = mHolder.getChildAt(i);
            if (child.getVisibility() != GONE) {
                width += child.getLayoutParams().width;
            }
        }
        return width;
    }

    /**
     * Takes the touch events of a gesture that started on this row. Returns true while the row is
     * sliding, so the list leaves those events alone.
     */
    public boolean onRequireTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                mDownX = x;
                mDownY = y;
                mDownScrollX = getScrollX();
                mDecided = false;
                mSliding = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = x - mDownX;
                float dy = y - mDownY;
                if (!mDecided) {
                    if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) * 2) {
                        mDecided = true;
                        mSliding = true;
                        if (mOnSlideListener != null) {
                            mOnSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
                        }
                    } else if (Math.abs(dy) > mTouchSlop) {
                        mDecided = true;
                    }
                }
                if (mSliding) {
                    int scrollX = (int) (mDownScrollX - dx);
                    scrollTo(Math.max(0, Math.min(scrollX, holderWidth())), 0);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSliding) {
                    mSliding = false;
                    // Past half of the buttons the row opens, otherwise it closes.
                    mStatus = getScrollX() > holderWidth() / 2 ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF;
                    smoothScrollTo(mStatus == SLIDE_STATUS_ON ? holderWidth() : 0);
                    if (mOnSlideListener != null) {
                        mOnSlideListener.onSlide(this, mStatus);
                    }
                    return true;
                }
                return false;
        }
        return mSliding;
    }

    private void smoothScrollTo(int destX) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ObjectAnimator.ofInt(this, "scrollX", getScrollX(), destX);
        mAnimator.setDuration(ANIMATION_DURATION).start();
    }
}
