/*
 * Static helpers for converting dp to pixels and for reading the window size stored on the App
 * instance.
 */
package com.pb.camera.more.utils;

import android.app.Activity;
import android.content.Context;

import com.pb.camera.application.App;

/**
 * 尺寸换算与窗口大小（窗口大小同 App.getWindowWidht/getWindowHeigth）
 */
public class UIUtils {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values to nearest: 3 dp at density 1.5 is
        // 4.5 + 0.5 = 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getWindowWidth(Activity activity) {
        // The activity's Application must be an App; any other type makes the cast throw
        // ClassCastException.
        return ((App) activity.getApplication()).getWindowWidht();
    }

    public static int getWindowHegiht(Activity activity) {
        return ((App) activity.getApplication()).getWindowHeigth();
    }
}
