/*
 * Holds the process-wide test-mode flag in a static field, false until setTestMode is called.
 */
package com.minovex.adsdk.common;

/**
 * The ad SDK's switches that every adapter reads.
 */
public class BaseMinovexAd {

    private static boolean testMode;

    public static boolean isTestMode() {
        return testMode;
    }

    public static void setTestMode(boolean testMode) {
        BaseMinovexAd.testMode = testMode;
    }
}
