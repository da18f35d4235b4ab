/*
 * Argument guards that throw IllegalArgumentException with a fixed message when a check fails, so
 * the caller stops at the bad value.
 */
package com.pb.camera.utils;

/**
 * 参数检查：不满足时抛出 IllegalArgumentException，程序停在这里
 */
public class Assert {

    public static void notNull(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("must not be null");
        }
    }

    public static void isTrue(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException("must be true");
        }
    }

    /**
     * not null, empty or whitespace
     */
    public static void notNEWS(String text) {
        // trim removes leading and trailing whitespace, so "", "   " and "\t" all fail.
        if (text == null || text.trim().length() == 0) {
            throw new IllegalArgumentException("must not be null, empty or whitespace");
        }
    }
}
