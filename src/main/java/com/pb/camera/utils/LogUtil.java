/*
 * Forwards error messages with their tag to Logger.e.
 */
package com.pb.camera.utils;

/**
 * 日志输出，同 Logger
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        Logger.e(tag, msg);
    }
}
