/*
 * Keeps a static show-log flag, false by default, next to an info-level writer; i writes to
 * Android's log whatever the flag says.
 */
package com.minovex.adsdk.common.util;

import android.util.Log;

/**
 * The ad SDK's log. isShowLog tells callers whether to build detailed messages.
 */
public class LogUtil {

    private static boolean showLog;

    public static boolean isShowLog() {
        return showLog;
    }

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
