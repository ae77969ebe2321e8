/*
 * Ad kinds whose lowercased names build the Amazon slot keys in datas.
 */
package com.minovex.adsdk.common;

/**
 * The kinds of ad that take an Amazon bid.
 */
public enum AdType {
    BANNER, INTERSTITIAL, REWARDED
}
