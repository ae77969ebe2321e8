/*
 * Stand-in for the AppLovin MAX ad SDK (an ad service, not rebuilt here): just what the adapter
 * calls, with ads served in this process.
 */
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final String networkName;
    private final String networkPlacement;
    private final double revenue;
    private final MaxNativeAd nativeAd;

    public MaxAd(String adUnitId, MaxAdFormat format, String networkName, String networkPlacement,
            double revenue, MaxNativeAd nativeAd) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.networkName = networkName;
        this.networkPlacement = networkPlacement;
        this.revenue = revenue;
        this.nativeAd = nativeAd;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetworkPlacement() {
        return networkPlacement;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getRevenuePrecision() {
        // Always "exact" here; in AppLovin MAX the precision varies per ad.
        return "exact";
    }

    public MaxNativeAd getNativeAd() {
        return nativeAd;
    }

    @Override
    public String toString() {
        return "MaxAd{" + format + " " + adUnitId + " " + networkName + " " + networkPlacement + "}";
    }
}
