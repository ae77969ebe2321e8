/*
 * Drives the host side of the program end to end under Robolectric. One activity is built and
 * handed in turn to the purchase library, the Unity bridge with its push callback, the UID2 plugin
 * and the MAX adapter, and each section prints what it gets back. Work the libraries post to the
 * main thread only runs when runMainLooper idles the looper, so every section calls it after
 * starting asynchronous work and before printing results. The sections share the one activity and
 * any static state the libraries keep, so their order in run is the order the output appears in.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resource.R;
import app.resource.ResourceIds;

import com.amazon.device.ads.AdRegistration;
import com.android.billingclient.api.BillingClient;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.android.billingclient.api.Purchase;
import com.drarania.purchase.BuyCallback;
import com.drarania.purchase.ConnectedCallback;
import com.drarania.purchase.Error;
import com.drarania.purchase.InitParameter;
import com.drarania.purchase.PurchaseDispatcher;
import com.drarania.purchase.PurchaseManager;
import com.drarania.unity.purchase.PurchaseBridge;
import com.drarania.unity.push.PushPermissionCallback;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.SharedProxy;
import com.minovex.adsdk.mediation.applovinmax.MaxAdapter;
import com.minovex.adsdk.uid2plugin.UID2;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part, run under Robolectric: mvn test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * Runs every task queued on Robolectric's paused main looper; without it, callbacks posted to
     * the main thread would still be waiting when the next line prints.
     */
    private static void runMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The anonymous callback captures the sku, so each printed line names the purchase it belongs
     * to even when several buys are in flight.
     */
    private static BuyCallback printBuy(String sku) {
        return new BuyCallback() {
            @Override
            public void onFail(Error error) {
                System.out.println("buy " + sku + ": onFail " + error.getCode() + " " + error.getMsg());
            }

            @Override
            public void onSuccess(Purchase purchase) {
                System.out.println("buy " + sku + ": onSuccess " + purchase.getOriginalJson());
            }
        };
    }

    @Test
    public void run() {
        // setup() takes the activity through create, start, resume and visible, so later code gets
        // a fully started activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        purchaseLibrary(activity);
        unity(activity);
        uid2(activity);
        adSdkCore(activity);
    }

    private void purchaseLibrary(Activity activity) {
        System.out.println("== purchase library");
        // SKU descriptions are registered with BillingClient before PurchaseManager.init, whose
        // SKU lists name the same product ids. price_amount_micros is the price in millionths:
        // 990000 micros is 0.99 in the given currency, matching the price text.
        BillingClient.addSkuDetails("{\"productId\":\"gem_pack_small\",\"type\":\"inapp\",\"price\":\"$0.99\","
                + "\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}");
        BillingClient.addSkuDetails("{\"productId\":\"gem_pack_large\",\"type\":\"inapp\",\"price\":\"$4.99\","
                + "\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\"}");
        BillingClient.addSkuDetails("{\"productId\":\"vip_monthly\",\"type\":\"subs\",\"price\":\"€2.49\","
                + "\"price_amount_micros\":2490000,\"price_currency_code\":\"EUR\"}");
        // The gem packs go in the in-app list and vip_monthly in the subscription list, the same
        // split as the type field of each JSON entry.
        List<String> inApp = Arrays.asList("gem_pack_small", "gem_pack_large");
        List<String> subs = Arrays.asList("vip_monthly");
        PurchaseManager.init(new InitParameter.Builder(activity)
                .setInAppSkuList(inApp)
                .setSubsSkuList(subs)
                .setConnectedCallback(new ConnectedCallback() {
                    @Override
                    public void onFail(Error error) {
                        System.out.println("init: onFail " + error.getCode() + " " + error.getMsg());
                    }

                    @Override
                    public void onSuccess() {
                        System.out.println("init: onSuccess");
                    }
                })
                .build());
        // Lets init's connection and its callback finish before any price is read.
        runMainLooper();
        for (String sku : Arrays.asList("gem_pack_small", "gem_pack_large", "vip_monthly")) {
            // Prints the text price, the micros amount and the currency code side by side, e.g.
            // vip_monthly with 2490000 micros and EUR.
            System.out.println(sku + ": " + PurchaseManager.getPriceBySkuId(sku) + " = "
                    + PurchaseManager.getPriceAmountMicrosBySkuId(sku) + " micros "
                    + PurchaseManager.getPriceCurrencyCodeBySkuId(sku));
        }
        // A product id that no SKU description names is bought first, next to a known one, so the
        // output shows which printBuy branch each takes.
        PurchaseManager.buy(new PurchaseDispatcher.BuyParams(activity, "unknown_sku").setBuyCallback(printBuy("unknown_sku")));
        PurchaseManager.buy(new PurchaseDispatcher.BuyParams(activity, "gem_pack_small").setBuyCallback(printBuy("gem_pack_small")));
        runMainLooper();
        // Consumes a token that no purchase carries; the listener prints the token it is handed
        // and the billing result's response code.
        PurchaseManager.consumeAsync("no-such-token", (result, token) ->
                System.out.println("consume " + token + ": code " + result.getResponseCode()));
        runMainLooper();
        // Queried only after the looper has run the buy's and the consume's queued callbacks.
        System.out.println("queryAllPurchases: " + PurchaseManager.queryAllPurchases());
    }

    private void unity(Activity activity) {
        System.out.println("== Unity bridge and push callback");
        // The Unity player's static current activity is set to the test activity before any bridge
        // call.
        UnityPlayer.currentActivity = activity;
        // The two arrays mirror the in-app and subscription product lists used in the purchase
        // library section.
        PurchaseBridge.init(true, "union-1", "IAPHandler",
                new String[]{"gem_pack_small", "gem_pack_large"}, new String[]{"vip_monthly"});
        runMainLooper();
        System.out.println("queryInAppSkuDetails: " + Arrays.toString(PurchaseBridge.queryInAppSkuDetails()));
        System.out.println("querySubSkuDetails: " + Arrays.toString(PurchaseBridge.querySubSkuDetails()));
        // Again an unknown product and a known one, each with ShopUI as the second argument.
        PurchaseBridge.purchase("unknown_sku", "ShopUI");
        PurchaseBridge.purchase("gem_pack_large", "ShopUI");
        runMainLooper();
        // Read after the looper has run, for the product that was just bought.
        System.out.println("getPurchase(gem_pack_large): " + PurchaseBridge.getPurchase("gem_pack_large"));
        System.out.println("queryAllPurchase: " + Arrays.toString(PurchaseBridge.queryAllPurchase()));
        PurchaseBridge.restore();
        PushPermissionCallback push = new PushPermissionCallback();
        // Both outcomes of the push permission callback are exercised: a result of 1, then an
        // error carrying a SecurityException.
        push.onResult(1);
        push.onError(new SecurityException("notification permission denied"));
        runMainLooper();
        // UnityPlayer.messages is read only after the looper has run, so messages sent from queued
        // callbacks are included.
        for (String message : UnityPlayer.messages) {
            System.out.println("Unity received: " + message);
        }
    }

    private void uid2(Activity activity) {
        System.out.println("== UID2");
        UID2.init(activity);
        // The first address is passed twice in a row, then a different one, so the output shows
        // whether a repeated address yields the same token and what the uid2_token preference
        // holds after each call; getString gives null while nothing is stored.
        for (String email : Arrays.asList("player.one@example.com", "player.one@example.com", "player.two@example.com")) {
            UID2.generateIdentity(activity, email);
            System.out.println("generateIdentity " + email + ": token " + UID2.getAdvertisingToken()
                    + ", saved uid2_token " + SharedProxy.getAdSdkSharedProxy(activity).getString("uid2_token", null));
        }
    }

    private void adSdkCore(Activity activity) {
        System.out.println("== MAX adapter");
        // The adapter gets its application, home activity and listener before initSdk; emit drops
        // events while no listener is set, so any event raised earlier would never print.
        MaxAdapter adapter = new MaxAdapter();
        adapter.setApplication(activity.getApplication());
        adapter.setHomeActivity(activity);
        // details is the varargs array of each event; deepToString prints every entry, such as a
        // flag, info map or AdError, on one line.
        adapter.setListener((event, unit, requestId, details) ->
                System.out.println("event " + event + " unit=" + unit + " request=" + requestId + " " + Arrays.deepToString(details)));
        Map<String, Object> init = new HashMap<>();
        // amazon_app_key is the entry AmazonBidLoader.init reads to register with Amazon.
        init.put("amazon_app_key", "example-app-key");
        adapter.initSdk(activity.getApplication(), "max-sdk-key", init,
                () -> System.out.println("initSdk: finished, platform " + adapter.getPlatform() + " " + adapter.getPlatformVersion()));
        // Lets the initialisation callback run before any ad is requested.
        runMainLooper();
        Map<String, Object> amazon = new HashMap<>();
        // Each slot is registered with AdRegistration and stored under the key buildBidId derives,
        // e.g. INTERSTITIAL gives amazon_interstitial_slot mapped to slot-interstitial.
        for (String slot : Arrays.asList("banner", "interstitial", "rewarded")) {
            AdRegistration.addSlot("slot-" + slot);
            amazon.put("amazon_" + slot + "_slot", "slot-" + slot);
        }
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);
        // Insertion order is kept so readiness checks and display follow the order the ads were
        // requested in.
        Map<String, Object> ads = new LinkedHashMap<>();
        // Every format is requested twice: first with null datas, where buildBidId finds no slot,
        // then with the Amazon slot map; the suffix 1 or 2 keeps the unit names of the two passes
        // apart.
        for (Map<String, Object> datas : Arrays.asList(null, amazon)) {
            String n = datas == null ? "1" : "2";
            adapter.startAdRequest("open-" + n);
            ads.put("open-" + n, adapter.requestAppOpenAd("open-" + n, datas));
            // One banner per BannerSize value, named from the enum constant, e.g.
            // banner-HEIGHT_LARGE-2 for the large banner of the second pass.
            for (BannerSize size : BannerSize.values()) {
                ads.put("banner-" + size + "-" + n, adapter.requestBannerAd("banner-" + size + "-" + n, size, datas));
            }
            adapter.startAdRequest("inter-" + n);
            ads.put("inter-" + n, adapter.requestInterAd("inter-" + n, datas));
            adapter.startAdRequest("reward-" + n);
            ads.put("reward-" + n, adapter.requestRewardAd("reward-" + n, datas));
        }
        // Native ads are requested only with null datas; handleNativeAdLoaded keeps loaded native
        // ads under the unit name, which the display loop looks up.
        for (String unit : Arrays.asList("native-1", "native-2")) {
            adapter.startAdRequest(unit);
            ads.put(unit, adapter.requestNativeAd(unit, null));
        }
        // An empty unit id is requested too; startAdRequest stores its id under the empty key like
        // any other.
        adapter.startAdRequest("");
        ads.put("(empty unit)", adapter.requestInterAd("", null));
        runMainLooper();
        // Readiness is checked once the looper has run the loads' callbacks.
        for (Map.Entry<String, Object> ad : ads.entrySet()) {
            System.out.println("isAdObjectReady " + ad.getKey() + ": " + adapter.isAdObjectReady(ad.getValue()));
        }
        for (Map.Entry<String, Object> entry : ads.entrySet()) {
            String unit = entry.getKey();
            Object ad = entry.getValue();
            // Each kept object is dispatched by its MAX type to the matching display method.
            if (ad instanceof MaxAppOpenAd) {
                adapter.displayAppOpenAd(unit, (MaxAppOpenAd) ad);
            } else if (ad instanceof MaxAdView) {
                // Banners and native ads each get their own container inside the content view, so
                // they are attached to the activity's window when shown.
                FrameLayout container = new FrameLayout(activity);
                screen.addView(container);
                adapter.displayBanner(unit, (MaxAdView) ad, container);
            } else if (ad instanceof MaxInterstitialAd) {
                adapter.displayInterAd(unit, (MaxInterstitialAd) ad);
            } else if (ad instanceof MaxRewardedAd) {
                adapter.displayRewardAd(unit, (MaxRewardedAd) ad);
            } else if (ad instanceof MaxNativeAdLoader) {
                FrameLayout container = new FrameLayout(activity);
                screen.addView(container);
                // The native ad stored for this unit is passed as it is; it is null if no load for
                // the unit reached handleNativeAdLoaded.
                adapter.displayNativeAd(unit, (MaxNativeAdLoader) ad, adapter.loadedNativeAds.get(unit), container, R.layout.native_ad);
                System.out.println("native " + unit + " shows: title '" + text(container, ResourceIds.title)
                        + "', body '" + text(container, ResourceIds.body) + "', advertiser '" + text(container, ResourceIds.advertiser)
                        + "', button '" + text(container, ResourceIds.callToAction) + "'");
            }
            // Runs each display's queued callbacks before the next ad is shown, keeping their
            // output next to that ad's lines.
            runMainLooper();
        }
    }

    /**
     * Reads the text of the view with that id inside the container; a missing id makes getText
     * throw NullPointerException, and a view that is not a TextView throws ClassCastException.
     */
    private static String text(ViewGroup container, int id) {
        return ((TextView) container.findViewById(id)).getText().toString();
    }
}
