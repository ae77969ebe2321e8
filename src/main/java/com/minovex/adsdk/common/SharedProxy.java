/*
 * Reads and writes strings in the private preferences file named by NAME, opened through the
 * application context. Each getAdSdkSharedProxy call builds a new wrapper, but they all share that
 * file, so a value set through one is read through another.
 */
package com.minovex.adsdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad SDK's shared values, kept in the app's SharedPreferences so that they outlive this object.
 */
public class SharedProxy {

    private static final String NAME = "adsdk_shared";

    private final SharedPreferences preferences;

    private SharedProxy(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SharedProxy getAdSdkSharedProxy(Context context) {
        return new SharedProxy(context);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        // apply writes to disk in the background, but the new value is visible to getString at
        // once.
        preferences.edit().putString(key, value).apply();
    }
}
