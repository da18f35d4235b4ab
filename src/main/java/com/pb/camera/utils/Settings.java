/*
 * String preferences stored in the private "settings" file. Each getInstance call builds a new
 * wrapper, but all of them read and write the same SharedPreferences.
 */
package com.pb.camera.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置，保存在 SharedPreferences "settings"
 */
public class Settings {
    private final SharedPreferences preferences;

    private Settings(Context context) {
        // Uses the application context, so the wrapper does not hold on to the caller's context.
        preferences = context.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static Settings getInstance(Context context) {
        return new Settings(context);
    }

    public String get(String key, String def) {
        return preferences.getString(key, def);
    }

    public String get(String key) {
        return get(key, null);
    }

    public void set(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get sees the new value.
        preferences.edit().putString(key, value).apply();
    }
}
