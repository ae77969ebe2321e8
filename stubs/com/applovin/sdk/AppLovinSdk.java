/*
 * Stand-in for the AppLovin MAX ad SDK (an ad service, not rebuilt here): just what the adapter
 * calls. serve() is the ad service itself: it answers each load on the main looper with an ad made
 * from the request, or with an error for an empty ad unit id.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxErrorCode;
import com.applovin.mediation.nativeAds.MaxNativeAd;

import java.util.Map;
import java.util.function.Consumer;

public class AppLovinSdk {

    private static AppLovinSdk instance;

    public interface SdkInitializationListener {
        /**
         * Takes no argument here; the real callback receives the SDK configuration.
         */
        void onSdkInitialized();
    }

    public static AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void initializeSdk(SdkInitializationListener listener) {
        // Always reports success on the next main-looper turn, with no setup done.
        new Handler(Looper.getMainLooper()).post(listener::onSdkInitialized);
    }

    /**
     * Only logs; the real SDK opens the mediation debugger screen.
     */
    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "mediation debugger shown");
    }

    /**
     * Serves one ad: an Amazon bid attached to the request wins it for APS at a higher price.
     */
    public static void serve(String adUnitId, MaxAdFormat format, Map<String, Object> localExtraParameters,
            Consumer<MaxAd> onLoaded, Consumer<MaxError> onFailed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                onFailed.accept(new MaxError(MaxErrorCode.UNSPECIFIED, "ad unit id is empty"));
                return;
            }
            boolean amazon = localExtraParameters.containsKey("amazon_ad_response");
            String network = amazon ? "APS" : "AppLovin";
            String placement = network.toLowerCase() + "_" + adUnitId;
            MaxNativeAd nativeAd = format == MaxAdFormat.NATIVE
                    ? new MaxNativeAd("Ad of " + adUnitId, "Served by " + network + " for " + placement, network, "Install")
                    : null;
            onLoaded.accept(new MaxAd(adUnitId, format, network, placement, amazon ? 0.002 : 0.001, nativeAd));
        });
    }
}
