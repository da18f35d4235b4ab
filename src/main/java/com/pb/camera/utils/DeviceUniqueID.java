/*
 * Returns LinkSDK.UUID, calling LinkSDK.init with the context first only when that value is empty.
 */
package com.pb.camera.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 本机的设备编号（登录、注册时上传），由 LinkSDK 生成并保存
 */
public class DeviceUniqueID {

    public static String id(Context context) {
        if (TextUtils.isEmpty(LinkSDK.UUID)) {
            LinkSDK.init(context);
        }
        return LinkSDK.UUID;
    }
}
