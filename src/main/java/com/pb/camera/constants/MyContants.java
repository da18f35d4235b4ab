/*
 * Holds app-wide values: preference keys and file names, image and firmware-query hosts, default
 * strings, and a builder for the localized labels of the camera information list.
 */
package com.pb.camera.constants;

import android.content.Context;

import com.pb.camera.R;

import java.util.ArrayList;
import java.util.List;

public class MyContants {
    /**
     * Several fields here are static but not final, so any code can reassign them at runtime.
     */
    public static boolean RECODING_FULL_TIME = true;
    public static boolean RECODING_INTERVAL = false;
    public static String BRIGHTNESS = "brightness";
    public static String SATURATION =  "saturation";
    public static String CONTRAST = "contrast";
    public static String SHARPNESS = "sharpness";
    public static final String SP_DEVICE_NAME = "spDeviceName";

    //wifi 配置文件
    public static final String WIFI_CONFIG_SP_FILE = "wifiSet";

    public static final String IMAGE_HTTP_HEAD = "http://images.example:8083/";
    // Host of the banner and news pictures (BannerCarrouselAdapter, NewsView)
    public static String IMAGE_SERVER = "images.example:8083";

    /**
     * Returns a raw List of five localized labels. The order follows these add calls: model,
     * version, manufacturer, usable storage and total storage.
     */
    public static List getCamerInfoKeys(Context context) {
        List keys = new ArrayList();
        keys.add(context.getString(R.string.model));
        keys.add(context.getString(R.string.version));
        keys.add(context.getString(R.string.manfacturer));
        keys.add(context.getString(R.string.valid_storage_space));
        keys.add(context.getString(R.string.all_storage_space));

        return keys;
    }

    public static final String UPDATE_CAM_INFO_URL = "http://203.0.113.10/api/v?pd=IPCam+";
    // Host of the legacy firmware query (ControlTask.checkUpdate)
    public static String CAM_INFO_SERVER = "203.0.113.10";

    /**
     * Kept as a string rather than a number, so it is compared with equals against a string
     * status.
     */
    public static final String OFF_LINE_STATUS = "0";

    public static final String DEFAULT_AP_PASSWORD = "12345678";
    public static final String ORIGINAL_CAMERA_PASSWOR = "12345678";

    public static final String CAMERA_TYPE = "5";
}
