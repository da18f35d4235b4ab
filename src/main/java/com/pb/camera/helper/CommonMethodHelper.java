/*
 * Static helper that computes an MD5 hash of text by delegating to Encryption.MD5.
 */
package com.pb.camera.helper;

import com.pb.camera.utils.Encryption;

/**
 * 通用方法
 */
public class CommonMethodHelper {

    public static String MD5(String text) {
        return Encryption.MD5(text);
    }
}
