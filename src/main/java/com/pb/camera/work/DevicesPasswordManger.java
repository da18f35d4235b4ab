/*
 * Lazily created singleton that keeps a thread-safe map from string keys to device passwords,
 * alongside a shared default password string.
 */
package com.pb.camera.work;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 设备密码管理类
 */
public class DevicesPasswordManger {

    private DevicesPasswordManger() {

    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized DevicesPasswordManger getDevicesPasswordManger() {
        if (mDevicesPasswordManger == null) {
            mDevicesPasswordManger = new DevicesPasswordManger();
        }
        return mDevicesPasswordManger;
    }

    public static String initial_password = "12345678";// 初始密码
    public static DevicesPasswordManger mDevicesPasswordManger;
    public ConcurrentMap<String, String> mPasswordMap = new ConcurrentHashMap<String, String>();
}
