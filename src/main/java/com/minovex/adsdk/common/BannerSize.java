/*
 * Banner heights; AmazonBidLoader bids 300x250 for HEIGHT_LARGE, 320x50 otherwise.
 */
package com.minovex.adsdk.common;

/**
 * A banner's height: the standard one, or HEIGHT_LARGE for a medium rectangle.
 */
public enum BannerSize {
    HEIGHT_STANDARD, HEIGHT_LARGE
}
