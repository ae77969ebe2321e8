/*
 * Mediation platforms, each with the lowercase name getName returns, such as applovinmax for
 * APPLOVINMAX.
 */
package com.minovex.adsdk.common;

/**
 * The mediation platforms that adapters serve.
 */
public enum Platform {
    APPLOVINMAX("applovinmax");

    private final String name;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
