/*
 * Makes an activity's status bar area match the app's design on API 19 and later. On API 21 and
 * later, the color overload sets the window's status bar color directly. On API 19 to 20, and in
 * the drawable overload on every API from 19 up, it makes the status bar translucent and adds a
 * view of status-bar height to the content frame. The other overloads instead pad or resize a
 * given view once it is first laid out, all using getStatusBarHeight.
 */
package com.pb.camera.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

/**
 *
 * 兼容到Android4.4(API 19)
 */
public class StatusBarUtils {
    private static final int INVALID_VAL = -1;
    /**
     * ARGB black with alpha 0x20, about 12% opaque, used as the API 19 to 20 bar color when no
     * color is given.
     */
    private static final int COLOR_DEFAULT = Color.parseColor("#20000000");

    /**
     *
     * @param activity
     * @param statusColor  状态栏颜色值，为-1时表示透明
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void compat(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            /*android5.0以上*/
            if (statusColor != -1) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().setStatusBarColor(statusColor);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Translucency lets the content draw under the bar, and the added view gives that
            // strip a color, either statusColor or the default tint.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 默认状态栏背景色
            int color = COLOR_DEFAULT;
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
            if (statusColor != -1) {
                color = statusColor;
            }
            View statusBarView = new View(activity);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight(activity));
            statusBarView.setBackgroundColor(color);
            // The view is appended last to the content frame, so it draws above the existing
            // content at the top. Calling this again adds another view.
            contentView.addView(statusBarView, lp);
        }
    }

    public static void compat(Activity activity) {
        compat(activity, -1);
    }

    // 以drawable资源作为状态栏背景
    public static void compat(int  drawableId,Activity activity) {
        // Unlike the color overload, this also takes the translucent-plus-view path on API 21 and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
            View statusBarView = new View(activity);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight(activity));
            statusBarView.setBackgroundResource(drawableId);
            contentView.addView(statusBarView, lp);
        }
    }

    /**
     * 透明状态栏，并给rootView加上状态栏高度的顶部内边距
     */
    public static void compat(final Activity activity, final View rootView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //第一时间高度为0 第二次预绘制才有高度
            rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // setPadding replaces all four paddings, so any left, right or bottom padding
                    // the view had becomes 0.
                    rootView.setPadding(0,getStatusBarHeight(activity),0,0);
                    rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }
    }
    /**
     * 兼容到Android4.4以上
     */
    public static void compatViewWithPadding(final Activity activity,int viewId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //第一时间高度为0 第二次预绘制才有高度
            final View rootView = activity.findViewById(viewId);
            rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    rootView.setPadding(0,getStatusBarHeight(activity),0,0);
                    rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }
    }

    /**
     * 兼容到Android4.4以上
     */
    public static void compatViewWithHeigth(final Activity activity,int viewId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //第一时间高度为0 第二次预绘制才有高度
            final View rootView = activity.findViewById(viewId);
            rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ViewGroup.LayoutParams lp = rootView.getLayoutParams();
                    // The target view's height becomes exactly the status bar height, so it can
                    // act as a spacer or bar background.
                    lp.height = getStatusBarHeight(activity);
                    rootView.setLayoutParams(lp);
                    rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                    rootView.invalidate();
                    return true;
                }
            });
        }
    }



    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the system dimension is not found, so the height falls back
        // to 0 and any added bar view or padding collapses.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
