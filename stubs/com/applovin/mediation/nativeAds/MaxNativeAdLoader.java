/*
 * Stand-in for the AppLovin MAX ad SDK (an ad service, not rebuilt here): just what the adapter
 * calls, with ads served in this process.
 */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads native ads of one unit. A loaded ad that is not rendered or destroyed expires after 4 hours.
 */
public class MaxNativeAdLoader {
    static final long EXPIRY_MILLIS = 4 * 60 * 60 * 1000L;

    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<MaxAd, Runnable> expiries = new HashMap<>();
    private final Map<String, String> extraParameters = new HashMap<>();
    private MaxAdRevenueListener revenueListener;
    private MaxNativeAdListener nativeAdListener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setNativeAdListener(MaxNativeAdListener nativeAdListener) {
        this.nativeAdListener = nativeAdListener;
    }

    /**
     * Values are stored but never sent, because loadAd always passes an empty map, whereas the
     * real loader sends extra parameters with the request.
     */
    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void loadAd() {
        AppLovinSdk.serve(adUnitId, MaxAdFormat.NATIVE, new HashMap<>(), ad -> {
            Runnable expire = () -> {
                expiries.remove(ad);
                nativeAdListener.onNativeAdExpired(ad);
            };
            expiries.put(ad, expire);
            handler.postDelayed(expire, EXPIRY_MILLIS);
            nativeAdListener.onNativeAdLoaded(null, ad);
        }, error -> nativeAdListener.onNativeAdLoadFailed(adUnitId, error));
    }

    /** Fills the view's text views from the ad; the shown ad no longer expires, and pays. */
    public boolean render(MaxNativeAdView view, MaxAd ad) {
        destroy(ad);
        MaxNativeAd nativeAd = ad.getNativeAd();
        setText(view.titleTextView, nativeAd.title);
        setText(view.bodyTextView, nativeAd.body);
        setText(view.advertiserTextView, nativeAd.advertiser);
        setText(view.callToActionButton, nativeAd.callToAction);
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
        return true;
    }

    /**
     * Only cancels the pending expiry; the real destroy also releases the ad.
     */
    public void destroy(MaxAd ad) {
        Runnable expire = expiries.remove(ad);
        if (expire != null) {
            handler.removeCallbacks(expire);
        }
    }

    private static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }
}
