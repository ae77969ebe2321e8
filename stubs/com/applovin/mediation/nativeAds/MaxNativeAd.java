/*
 * Stand-in for the AppLovin MAX ad SDK (an ad service, not rebuilt here): just what the adapter
 * calls, with ads served in this process.
 */
package com.applovin.mediation.nativeAds;

/**
 * Holds only the four texts, while the real native ad also carries icon, media and options views.
 */
public class MaxNativeAd {
    final String title;
    final String body;
    final String advertiser;
    final String callToAction;

    public MaxNativeAd(String title, String body, String advertiser, String callToAction) {
        this.title = title;
        this.body = body;
        this.advertiser = advertiser;
        this.callToAction = callToAction;
    }
}
