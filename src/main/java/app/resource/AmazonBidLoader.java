/*
 * Starts AppLovin's SDK, registering with Amazon first when datas carries an app key, and turns a
 * slot named in datas into an Amazon bid request sized for the ad kind. buildBidId reads the slot,
 * and the per-kind load methods pick a DTBAdSize and pass it to load. load answers through
 * BidCallback: onBidReady at once when no slot was named, otherwise Amazon's success or failure.
 */
package app.resource;

import android.app.Application;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.IInitListener;

import java.util.Locale;
import java.util.Map;

/**
 * Starts MAX and Amazon's bidding, and fetches an Amazon bid before a MAX request. datas names the
 * app key as amazon_app_key and each kind's slot as amazon_banner_slot, amazon_interstitial_slot and
 * amazon_rewarded_slot.
 */
public class AmazonBidLoader {

    /**
     * The bid's outcome: a response or an error from Amazon, or onBidReady when no bid is asked.
     */
    public interface BidCallback {
        void onSuccess(@NonNull DTBAdResponse response);

        void onFailure(@NonNull AdError error);

        void onBidReady();
    }

    public static void init(Application application, Map<String, Object> datas, IInitListener callback) {
        // A null datas or a missing key skips Amazon registration; MAX is initialised either way
        // and the listener hears when it finishes.
        Object appKey = datas == null ? null : datas.get("amazon_app_key");
        if (appKey != null) {
            AdRegistration.getInstance(appKey.toString(), application);
        }
        AppLovinSdk.getInstance(application).initializeSdk(callback::onInitFinished);
    }

    /** The Amazon slot of that kind of ad, or null when datas names none. */
    public static String buildBidId(AdType type, Map<String, Object> datas) {
        Object slot = datas == null ? null : datas.get("amazon_" + type.name().toLowerCase(Locale.ROOT) + "_slot");
        return slot == null ? null : slot.toString();
    }

    public static void loadBannerBid(String bidId, BannerSize size, BidCallback callback) {
        // HEIGHT_LARGE asks for a 300x250 bid; every other size asks for 320x50.
        load(bidId, size == BannerSize.HEIGHT_LARGE ? new DTBAdSize(300, 250, bidId) : new DTBAdSize(320, 50, bidId), callback);
    }

    public static void loadInterstitialBid(String bidId, BidCallback callback) {
        load(bidId, new DTBAdSize.DTBInterstitialAdSize(bidId), callback);
    }

    public static void loadRewardedBid(String bidId, BidCallback callback) {
        // Rewarded bids use the same interstitial size object as interstitial bids.
        load(bidId, new DTBAdSize.DTBInterstitialAdSize(bidId), callback);
    }

    private static void load(String bidId, DTBAdSize size, BidCallback callback) {
        // With no slot, no request is made and onBidReady is called synchronously on the caller's
        // thread.
        if (bidId == null) {
            callback.onBidReady();
            return;
        }
        DTBAdRequest request = new DTBAdRequest();
        request.setSizes(size);
        // Amazon's result is forwarded to the caller's callback unchanged.
        request.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(DTBAdResponse response) {
                callback.onSuccess(response);
            }
        });
    }
}
