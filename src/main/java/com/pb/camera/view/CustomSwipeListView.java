package com.pb.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose SwipeItemView rows slide sideways: a gesture that starts on a row is handed to
 * that row, and once the row takes it as a horizontal slide the list neither scrolls nor clicks.
 */
public class CustomSwipeListView extends ListView {

    /**
     * The row touched last, which is the one that may be slid open. Static, so adapters can close
     * it while binding.
     */
    public static SwipeItemView mFocusedItemView;

    private boolean mRowSliding;

    public CustomSwipeListView(Context context) {
        super(context);
    }

    public CustomSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSwipeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mRowSliding = false;
            SwipeItemView touched = null;
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (position != INVALID_POSITION) {
                View child = getChildAt(position - getFirstVisiblePosition());
                if (child instanceof SwipeItemView) {
                    touched = (SwipeItemView) child;
                }
            }
            // Touching anywhere but the open row closes it.
            if (mFocusedItemView != null && mFocusedItemView != touched) {
                mFocusedItemView.shrink();
            }
            mFocusedItemView = touched;
        }
        if (mFocusedItemView != null && mFocusedItemView.getParent() == this) {
            // The row gets the event in its own coordinates.
            MotionEvent rowEvent = MotionEvent.obtain(ev);
            rowEvent.offsetLocation(-mFocusedItemView.getLeft(), -mFocusedItemView.getTop());
            boolean sliding = mFocusedItemView.onRequireTouchEvent(rowEvent);
            rowEvent.recycle();
            if (sliding) {
                if (!mRowSliding) {
                    // Cancels the press, click or long click the list had started.
                    mRowSliding = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Let go of this list's row so the screen holding it can be freed.
        if (mFocusedItemView != null
                && (mFocusedItemView.getParent() == this || mFocusedItemView.getParent() == null)) {
            mFocusedItemView = null;
        }
    }
}
