/*
 * Helpers for the MAX adapter: builds the info maps sent with ad events, maps MAX error codes to
 * the SDK's AdError, makes request ids and sets extra parameters on each MAX ad object. Banner
 * request ids come from a static count per unit and placement, so buildRequestId only reflects
 * loads that recordBannerLoad has already counted.
 */
package app.resource;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxErrorCode;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.minovex.adsdk.common.util.AdError;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

/**
 * The MAX adapter's helpers: event infos, errors, request ids and the setup of MAX's ad objects.
 */
public class AppLovinUtil {

    /** Banner loads so far, by unit and network placement. */
    private static final Map<String, Integer> bannerLoads = new HashMap<>();

    /** The ad's unit, format, network, placement and revenue, with the Amazon bid id. */
    public static Map<String, Object> createAdInfo(MaxAd ad, String bidId) {
        // createLoadInfo and createShowErrorInfo start from this map and add one key each.
        Map<String, Object> info = new HashMap<>();
        info.put("unit", ad.getAdUnitId());
        info.put("format", String.valueOf(ad.getFormat()));
        info.put("network", ad.getNetworkName());
        info.put("placement", ad.getNetworkPlacement());
        info.put("revenue", ad.getRevenue());
        // bid_id is null when the request had no Amazon slot.
        info.put("bid_id", bidId);
        return info;
    }

    /** The ad info with the revenue's precision. */
    public static Map<String, Object> createLoadInfo(MaxAd ad, String bidId) {
        Map<String, Object> info = createAdInfo(ad, bidId);
        info.put("precision", ad.getRevenuePrecision());
        return info;
    }

    /** The ad info with MAX's error. */
    public static Map<String, Object> createShowErrorInfo(MaxAd ad, String bidId, MaxError error) {
        Map<String, Object> info = createAdInfo(ad, bidId);
        info.put("error", error.getCode() + " " + error.getMessage());
        return info;
    }

    public static AdError toAdError(MaxError error) {
        // NO_FILL and NETWORK_TIMEOUT return the shared constants as they are.
        // FULLSCREEN_AD_NOT_READY becomes AdShowFail with MAX's message. Any other code becomes
        // LoadFail carrying "code message". extra returns a new error, so the constants never
        // change.
        switch (error.getCode()) {
            case MaxErrorCode.NO_FILL:
                return AdError.NoFill;
            case MaxErrorCode.NETWORK_TIMEOUT:
                return AdError.Timeout;
            case MaxErrorCode.FULLSCREEN_AD_NOT_READY:
                return AdError.AdShowFail.extra(error.getMessage());
            default:
                return AdError.LoadFail.extra(error.getCode() + " " + error.getMessage());
        }
    }

    /** The request id of the latest banner load of that unit and placement. */
    public static String buildRequestId(String adUnitId, String placement) {
        // Example: unit u and placement p give u_p_0 before any load and u_p_1 after one
        // recordBannerLoad; a null placement gives u_null.
        String key = adUnitId + "_" + placement;
        return key + "_" + bannerLoads.getOrDefault(key, 0);
    }

    public static void recordBannerLoad(String adUnitId, String placement) {
        // merge stores 1 for a new key and adds 1 to an existing count.
        bannerLoads.merge(adUnitId + "_" + placement, 1, Integer::sum);
    }

    public static String generateRequestId() {
        // A random UUID, so ids do not repeat across requests or units.
        return UUID.randomUUID().toString();
    }

    public static boolean isAutoRetryDisabled(Map<String, Object> datas) {
        // String.valueOf turns a null value into "null" and Boolean.TRUE into "true", so only a
        // value that prints exactly as lowercase true counts; a null datas gives false.
        return datas != null && "true".equals(String.valueOf(datas.get("disable_auto_retries")));
    }

    /** A banner stops refreshing at once when paused, not after the ad on screen. */
    public static void setupBannerView(Context context, MaxAdView adView) {
        adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
        // Every MAX object set up here is tagged with the package name of the given context.
        adView.setExtraParameter("app_package", context.getPackageName());
    }

    public static void setupAppOpenAd(Context context, MaxAppOpenAd ad) {
        ad.setExtraParameter("app_package", context.getPackageName());
    }

    public static void setupInterstitialAd(Context context, MaxInterstitialAd ad) {
        ad.setExtraParameter("app_package", context.getPackageName());
    }

    public static void setupRewardedAd(Context context, MaxRewardedAd ad) {
        ad.setExtraParameter("app_package", context.getPackageName());
    }

    public static void setupNativeLoader(Context context, MaxNativeAdLoader loader) {
        loader.setExtraParameter("app_package", context.getPackageName());
    }

    /** MAX's activities that show full-screen ads. */
    public static HashSet<String> getAdShowActivities() {
        // A new set on each call, so a caller may change it without affecting later calls.
        return new HashSet<>(Arrays.asList("com.applovin.adview.AppLovinFullscreenActivity",
                "com.applovin.mediation.MaxDebuggerActivity"));
    }
}
