/*
 * Builds one OkHttpClient when the class loads and hands out that same holder through getHelper,
 * so every caller shares the client.
 */
package com.pb.camera.work;

import okhttp3.OkHttpClient;

/**
 * 持有应用唯一的 OkHttpClient
 */
public class HttpUtilsHelper {
    private static final HttpUtilsHelper helper = new HttpUtilsHelper();

    public final OkHttpClient client = new OkHttpClient();

    private HttpUtilsHelper() {
    }

    public static HttpUtilsHelper getHelper() {
        return helper;
    }
}
