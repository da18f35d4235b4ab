package com.pb.camera.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 拦截 Viewpager 的触摸事件 实现对侧滑事件的拦截
 */
public class InterceptViewPager extends ViewPager {

    private int startX;
    private int startY;
    public boolean isFromUser;
    private int mDownX;
    private int mDownY;
    private boolean mIsJustTouchDown;
    private MyClickListener myClickListener;

    public InterceptViewPager(Context context) {
        super(context);
    }

    public InterceptViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // getAction() is not masked, so secondary-pointer events fall to the default case.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isFromUser = true;
                startX = (int) ev.getX();
                startY = (int) ev.getY();
                mDownX = startX;
                mDownY = startY;
                mIsJustTouchDown = true;
                break;
            case MotionEvent.ACTION_MOVE:

                // More than 15 px of movement means this gesture is no longer a tap.
                if (Math.abs(ev.getX() - mDownX) > 15f || Math.abs(ev.getY() - mDownY) > 15f) {
                    mIsJustTouchDown = false;
                }

                // Mostly horizontal movement keeps the parent from stealing the swipe. On the
                // first page, a rightward move hands the gesture back to the parent.
                if (Math.abs(ev.getX() - startX) > Math.abs(ev.getY() - startY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (getCurrentItem() == 0) {
                    if (ev.getX() - startX > 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                // The start point moves with each event, so the direction deltas above are measured
                // from the previous move, not from the down event.
                startX = (int) ev.getX();
                startY = (int) ev.getY();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP and CANCEL both end the gesture. Only UP reports a tap on the current page
                // if no move passed the threshold, so a listener must be set by then.
                if (mIsJustTouchDown && ev.getAction() == MotionEvent.ACTION_UP) {
                    myClickListener.onClick(getCurrentItem());
                }
                isFromUser = false;

                break;
            default:
                break;
        }

        return super.onTouchEvent(ev);

    }

    public void setOnMyClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public interface MyClickListener {
        void onClick(int currentItem);
    }
}
