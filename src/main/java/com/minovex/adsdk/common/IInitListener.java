/*
 * Single callback that AmazonBidLoader.init hands to MAX's initialisation.
 */
package com.minovex.adsdk.common;

/**
 * Told when a platform's initialisation has ended.
 */
public interface IInitListener {
    void onInitFinished();
}
