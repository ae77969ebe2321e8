/*
 * Static switch for debug logging: log writes to Logcat under the tag PurchaseManager only while
 * showLog is true, which init sets from InitParameter.
 */
package com.drarania.purchase;

import android.util.Log;

class PurchaseLogUtil {

    /**
     * 是否显示日志
     */
    public static boolean showLog;


    /**
     * 打印日志
     */
    public static void log(String message) {
        if (showLog) {
            Log.d("PurchaseManager", message);
        }
    }

    public static void setShowLog(boolean isShow) {
        showLog = isShow;
    }
}
