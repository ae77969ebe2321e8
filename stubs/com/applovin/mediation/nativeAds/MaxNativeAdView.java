/*
 * Stand-in for the AppLovin MAX ad SDK (an ad service, not rebuilt here): just what the adapter
 * calls, with ads served in this process.
 */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A native ad's view: the binder's layout, inflated into it, with its text views looked up.
 */
public class MaxNativeAdView extends FrameLayout {
    final TextView titleTextView;
    final TextView bodyTextView;
    final TextView advertiserTextView;
    final Button callToActionButton;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        LayoutInflater.from(context).inflate(binder.layoutResourceId, this, true);
        // Only the four text ids are looked up, leaving icon, media and options unbound, unlike
        // the real view.
        titleTextView = findViewById(binder.titleTextViewId);
        bodyTextView = findViewById(binder.bodyTextViewId);
        advertiserTextView = findViewById(binder.advertiserTextViewId);
        callToActionButton = findViewById(binder.callToActionButtonId);
    }
}
