/*
 * Error values for the purchase flow, each pairing an integer code with a short message. The
 * constants use codes -3 to -1 for service conditions and 1 to 8 for purchase outcomes. Any other
 * code can be built with the factory methods. Instances cannot be changed after construction.
 */
package com.drarania.purchase;

/**
 * Defined the errors for purchase process
 *
 */
public class Error {

    public static final Error SERVICE_TIMEOUT = create(-3, "service_timeout");
    public static final Error FEATURE_NOT_SUPPORTED = create(-2, "feature_not_supported");
    public static final Error SERVICE_DISCONNECTED = create(-1, "service_disconnected");

    public static final Error USER_CANCELED = create(1, "user_canceled");
    public static final Error SERVICE_UNAVAILABLE = create(2, "service_unavailable");
    public static final Error BILLING_UNAVAILABLE = create(3, "billing_unavailable");

    public static final Error ITEM_UNAVAILABLE = create(4, "item_unavailable");
    public static final Error DEVELOPER_ERROR = create(5, "developer_error");
    public static final Error ERROR = create(6, "error");
    public static final Error ITEM_ALREADY_OWNED = create(7, "item_already_owned");
    public static final Error ITEM_NOT_OWNED = create(8, "item_not_owned");

    private final int code;
    private final String msg;

    /**
     * Each call builds a new instance and equals is not overridden, so create(1, "user_canceled")
     * is a different object from USER_CANCELED; compare with getCode instead.
     */
    public static Error create(int code, String message) {
        return new Error(code, message);
    }

    /**
     * Keeps the given code but always sets the message "unknown"; for example, createUnknown(42)
     * has code 42 and message "unknown".
     */
    public static Error createUnknown(int code) {
        return new Error(code, "unknown");
    }

    private Error(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }


    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
