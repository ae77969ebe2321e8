/*
 * Error value with a numeric code, a message and an optional detail. The four constants are
 * shared, and extra never alters them: it returns a new error that copies the code and message.
 */
package com.minovex.adsdk.common.util;

/**
 * An ad's load or show error, as the ad SDK reports it.
 */
public class AdError {

    public static final AdError NoFill = new AdError(1001, "no fill", null);
    public static final AdError Timeout = new AdError(1002, "timeout", null);
    public static final AdError LoadFail = new AdError(1003, "load fail", null);
    public static final AdError AdShowFail = new AdError(2001, "ad show fail", null);

    private final int code;
    private final String message;
    private final String extra;

    private AdError(int code, String message, String extra) {
        this.code = code;
        this.message = message;
        this.extra = extra;
    }

    /** The same error, carrying that detail. */
    public AdError extra(String extra) {
        return new AdError(code, message, extra);
    }

    @Override
    public String toString() {
        // Example: LoadFail.extra("x") prints AdError{1003 load fail, x}; with no detail the comma
        // part is left out.
        return "AdError{" + code + " " + message + (extra == null ? "" : ", " + extra) + "}";
    }
}
