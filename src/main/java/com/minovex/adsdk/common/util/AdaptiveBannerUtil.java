/*
 * Holds one process-wide flag in a static field; it stays false until setDisableAdaptiveBanner
 * changes it.
 */
package com.minovex.adsdk.common.util;

/**
 * Whether banners keep the standard height instead of adapting to the screen.
 */
public class AdaptiveBannerUtil {

    private static boolean disableAdaptiveBanner;

    public static boolean isDisableAdaptiveBanner() {
        return disableAdaptiveBanner;
    }

    public static void setDisableAdaptiveBanner(boolean disable) {
        disableAdaptiveBanner = disable;
    }
}
