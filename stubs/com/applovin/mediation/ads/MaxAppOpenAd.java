/*
 * Stand-in for the AppLovin MAX ad SDK (an ad service, not rebuilt here): just what the adapter
 * calls, with ads served in this process.
 */
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdFormat;

public class MaxAppOpenAd extends FullscreenAd {

    public MaxAppOpenAd(String adUnitId, Context context) {
        super(adUnitId, MaxAdFormat.APP_OPEN);
    }

    public void showAd() {
        show();
    }
}
