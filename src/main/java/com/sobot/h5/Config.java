/*
 * Builds, at class load, the path of a bbg folder on external storage and of its image cache
 * subfolder.
 */
package com.sobot.h5;

import android.os.Environment;

public class Config {
    public static final String SD_PATH = Environment.getExternalStorageDirectory() + "/bbg/";
    public static final String IMAGE_CACHE_DIR = SD_PATH + "cache/image/";
}
