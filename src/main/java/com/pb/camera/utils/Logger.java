/*
 * Thin static wrappers over android.util.Log at the debug, error, verbose and warning levels. Each
 * passes the message through String.valueOf, so a null message is logged as the text "null".
 */
package com.pb.camera.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Exception e) {
        Log.w(tag, String.valueOf(msg), e);
    }
}
