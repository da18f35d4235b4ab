/*
 * Builds a device id string. With an ANDROID_ID it returns a name-based (version 3) UUID of its
 * UTF-8 bytes, so the same id gives the same result on each call. When ANDROID_ID is null or
 * empty, each call returns a new random UUID.
 */
package com.pb.camera.utils;

import android.content.Context;

import java.util.UUID;

/**
 * 由 ANDROID_ID 生成本机 UUID；没有 ANDROID_ID 时随机生成（LinkSDK 会保存结果）
 */
public class DriveUUIDUtil {

    public static String getDriverUUID(Context context) throws Exception {
        String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        if (android.text.TextUtils.isEmpty(androidId)) {
            return UUID.randomUUID().toString();
        }
        return UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8")).toString();
    }
}
