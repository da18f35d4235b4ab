package com.pb.camera.h264;

import android.app.Application;

/**
 * 应用程序类
 */
public class MyApplication extends Application {
}
