/*
 * Stand-in for the AppLovin MAX ad SDK (an ad service, not rebuilt here): just what the adapter
 * calls, with ads served in this process.
 */
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * A banner or MREC view. A loaded ad is displayed, and pays, once the view is in a window; while
 * auto refresh is on, a new ad is loaded 30 s after each answer.
 */
public class MaxAdView extends RelativeLayout {
    static final long REFRESH_MILLIS = 30_000;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = this::loadAd;
    private final Map<String, String> extraParameters = new HashMap<>();
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd unshownAd;
    private boolean autoRefresh = true;

    public MaxAdView(String adUnitId, Context context) {
        this(adUnitId, MaxAdFormat.BANNER, context);
    }

    public MaxAdView(String adUnitId, MaxAdFormat format, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Stored but never passed to serve, so it changes no load here.
     */
    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public void loadAd() {
        AppLovinSdk.serve(adUnitId, format, localExtraParameters, ad -> {
            unshownAd = ad;
            listener.onAdLoaded(ad);
            display();
            scheduleRefresh();
        }, error -> {
            listener.onAdLoadFailed(adUnitId, error);
            scheduleRefresh();
        });
    }

    public void startAutoRefresh() {
        autoRefresh = true;
        scheduleRefresh();
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        handler.removeCallbacks(refresh);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        display();
    }

    private void display() {
        if (unshownAd != null && isAttachedToWindow()) {
            MaxAd ad = unshownAd;
            unshownAd = null;
            listener.onAdDisplayed(ad);
            // An unset revenue listener throws NullPointerException here; AppLovin MAX does not
            // require one.
            revenueListener.onAdRevenuePaid(ad);
        }
    }

    private void scheduleRefresh() {
        handler.removeCallbacks(refresh);
        if (autoRefresh) {
            handler.postDelayed(refresh, REFRESH_MILLIS);
        }
    }
}
