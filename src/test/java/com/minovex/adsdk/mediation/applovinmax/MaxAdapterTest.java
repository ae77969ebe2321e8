/*
 * Runs MaxAdapter under Robolectric and checks the ordered events it reports through its listener.
 * Each event is logged as "event unit requestId", with its detail array kept at the same index, so
 * tests pick details by event position and read the info map from the last detail. A request ID
 * comes from startAdRequest before the request call; loads, shows, Amazon bids and banner
 * refreshes run as main-looper tasks, so tests idle or advance the clock to step through them.
 */
package com.minovex.adsdk.mediation.applovinmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resource.R;
import app.resource.ResourceIds;

import com.amazon.device.ads.AdRegistration;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.AdaptiveBannerUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MaxAdapterTest {

    /** Each event as "event unit requestId", and its details. */
    final List<String> events = new ArrayList<>();
    /**
     * details.get(i) belongs to events.get(i); the listener grows both together.
     */
    final List<Object[]> details = new ArrayList<>();
    MaxAdapter adapter;
    Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new MaxAdapter();
        adapter.setApplication(RuntimeEnvironment.getApplication());
        adapter.setHomeActivity(activity);
        adapter.setListener((event, unit, requestId, eventDetails) -> {
            events.add(event + " " + unit + " " + requestId);
            details.add(eventDetails);
        });
    }

    static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Assumes the event's last detail is a Map; any other type throws ClassCastException.
     */
    Map<?, ?> info(int event) {
        Object[] row = details.get(event);
        return (Map<?, ?>) row[row.length - 1];
    }

    @Test
    public void initEndsInTheCallbackAndTheDebuggerOpens() {
        boolean[] done = {false};
        adapter.initSdk(RuntimeEnvironment.getApplication(), "key",
                Collections.singletonMap("amazon_app_key", "app-key"), () -> done[0] = true);
        // The done callback runs only once the main looper is idled.
        idle();
        assertTrue(done[0]);
        MaxAdapter.openMediationDebugger(activity);
        assertEquals("applovinmax", adapter.getPlatform());
        assertEquals("12.5.0.45600-v5-SNAPSHOT", adapter.getPlatformVersion());
        assertTrue(adapter.getAdShowActivitySet().contains("com.applovin.adview.AppLovinFullscreenActivity"));
    }

    @Test
    public void appOpenAdLoadsAndShowsUnderItsRequestId() {
        // Every later event of this unit carries this ID; a new startAdRequest gives a different
        // one.
        String id = adapter.startAdRequest("open-1");
        MaxAppOpenAd ad = adapter.requestAppOpenAd("open-1", null);
        // networkRequest is logged inside requestAppOpenAd itself; the load finishes only on idle.
        assertEquals(Arrays.asList("networkRequest open-1 " + id), events);
        assertFalse(adapter.isAdObjectReady(ad));
        idle();
        assertTrue(adapter.isAdObjectReady(ad));
        adapter.displayAppOpenAd("open-1", ad);
        idle();
        assertEquals(Arrays.asList("networkRequest open-1 " + id, "loadSuccess open-1 " + id, "callAdShow open-1 " + id,
                "showReceived open-1 " + id, "adAction open-1 " + id, "close open-1 " + id), events);
        // Index 1 is loadSuccess; its info gives the placement as applovin_ followed by the unit.
        assertEquals("applovin_open-1", info(1).get("placement"));
        // A shown ad is spent and no longer ready after close.
        assertFalse(adapter.isAdObjectReady(ad));
        assertNotEquals(id, adapter.startAdRequest("open-1"));
    }

    @Test
    public void interstitialAndRewardedTakeTheBidOutcomeAndShow() {
        adapter.initSdk(RuntimeEnvironment.getApplication(), "key",
                Collections.singletonMap("amazon_app_key", "app-key"), () -> { });
        // The Amazon stub bids only for added slots and only once an app key is registered, which
        // is why initSdk runs first.
        AdRegistration.addSlot("inter-slot");
        String interId = adapter.startAdRequest("inter-1");
        MaxInterstitialAd inter = adapter.requestInterAd("inter-1", Collections.singletonMap("amazon_interstitial_slot", "inter-slot"));
        String rewardId = adapter.startAdRequest("reward-1");
        MaxRewardedAd reward = adapter.requestRewardAd("reward-1", Collections.singletonMap("amazon_rewarded_slot", "unknown-slot"));
        idle();
        assertTrue(adapter.isAdObjectReady(inter));
        assertTrue(adapter.isAdObjectReady(reward));
        // Amazon's response won the interstitial; the refused bid still let the rewarded ad load.
        assertEquals("APS", info(events.indexOf("loadSuccess inter-1 " + interId)).get("network"));
        Map<?, ?> rewardInfo = info(events.indexOf("loadSuccess reward-1 " + rewardId));
        assertEquals("AppLovin", rewardInfo.get("network"));
        // Even with its bid refused, bid_id carries the slot name that was asked for.
        assertEquals("unknown-slot", rewardInfo.get("bid_id"));

        events.clear();
        adapter.displayInterAd("inter-1", inter);
        adapter.displayRewardAd("reward-1", reward);
        idle();
        // Both callAdShow events are logged by the display calls themselves; the rest run on idle,
        // the interstitial's sequence finishing before the rewarded one, which adds rewarded
        // before close.
        assertEquals(Arrays.asList("callAdShow inter-1 " + interId, "callAdShow reward-1 " + rewardId,
                "showReceived inter-1 " + interId, "adAction inter-1 " + interId, "close inter-1 " + interId,
                "showReceived reward-1 " + rewardId, "adAction reward-1 " + rewardId, "rewarded reward-1 " + rewardId,
                "close reward-1 " + rewardId), events);
    }

    @Test
    public void showWithoutLoadOrHomeActivityReportsShowErrors() {
        String id = adapter.startAdRequest("inter-2");
        MaxInterstitialAd inter = adapter.requestInterAd("inter-2", null);
        adapter.displayInterAd("inter-2", inter);
        idle();
        // Displayed before its load ran: the fourth event is the show error, with the AdError as
        // first detail.
        assertEquals("showError inter-2 " + id, events.get(3));
        assertTrue(details.get(3)[0].toString().contains("ad show fail, ad is not ready"));

        adapter.setHomeActivity(null);
        // With no home activity every request returns null and logs nothing, so the next event
        // lands at index 4.
        assertNull(adapter.requestInterAd("inter-3", null));
        assertNull(adapter.requestRewardAd("reward-3", null));
        assertNull(adapter.requestBannerAd("banner-3", BannerSize.HEIGHT_STANDARD, null));
        assertNull(adapter.requestNativeAd("native-3", null));
        // reward-1 never had startAdRequest on this adapter, so its request ID is logged as null
        // and the error is reported at once.
        adapter.displayRewardAd("reward-1", MaxRewardedAd.getInstance("reward-1", activity));
        assertEquals("showError reward-1 null", events.get(4));
        assertEquals(AdError.AdShowFail.extra("home activity is null").toString(), details.get(4)[0].toString());
    }

    @Test
    public void emptyUnitFailsToLoadAndNativeLoadIsKeptPerUnit() {
        String emptyId = adapter.startAdRequest("");
        // An empty unit gives "loadError" followed by two spaces; the error text carries -1 and
        // the reason.
        MaxInterstitialAd empty = adapter.requestInterAd("", null);
        String nativeId = adapter.startAdRequest("native-1");
        MaxNativeAdLoader loader = adapter.requestNativeAd("native-1", null);
        assertFalse(adapter.isAdObjectReady(loader));
        idle();
        assertEquals("loadError  " + emptyId, events.get(2));
        assertTrue(details.get(2)[0].toString().contains("load fail, -1 ad unit id is empty"));
        assertFalse(adapter.isAdObjectReady(empty));
        assertEquals("loadSuccess native-1 " + nativeId, events.get(3));
        assertTrue(adapter.isAdObjectReady(loader));
        // An object that is no ad of the adapter is reported not ready, with no exception.
        assertFalse(adapter.isAdObjectReady("not an ad"));
    }

    @Test
    public void bannerSizesFollowTheDisplayAndTheSetting() {
        float density = activity.getResources().getDisplayMetrics().density;
        // HEIGHT_LARGE is a fixed 300 x 250 dp box scaled by density, e.g. 600 x 500 px at density
        // 2.
        ViewGroup.LayoutParams mrec = adapter.requestBannerAd("mrec-1", BannerSize.HEIGHT_LARGE, null).getLayoutParams();
        assertEquals(Math.round(300 * density), mrec.width);
        assertEquals(Math.round(250 * density), mrec.height);
        ViewGroup.LayoutParams standard = adapter.requestBannerAd("banner-1", BannerSize.HEIGHT_STANDARD, null).getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, standard.width);
        int widthDp = Math.round(activity.getResources().getDisplayMetrics().widthPixels / density);
        // Adaptive height is widthDp * 50 / 320 in integer dp, clamped to 50..90: 320 dp gives 50,
        // 411 dp gives 64, 640 dp gives 100, cut to 90.
        assertEquals(Math.round(Math.max(50, Math.min(90, widthDp * 50 / 320)) * density), standard.height);
        // A static switch shared by all tests; finally restores it so later tests get adaptive
        // sizing.
        AdaptiveBannerUtil.setDisableAdaptiveBanner(true);
        try {
            assertEquals(Math.round(50 * density),
                    adapter.requestBannerAd("banner-2", BannerSize.HEIGHT_STANDARD, null).getLayoutParams().height);
        } finally {
            AdaptiveBannerUtil.setDisableAdaptiveBanner(false);
        }
    }

    @Test
    public void bannerLoadedDetachedWaitsForDisplayThenRefreshesUntilPaused() {
        MaxAdView banner = adapter.requestBannerAd("banner-4", BannerSize.HEIGHT_STANDARD, null);
        // A banner counts as ready as soon as it exists, before any load.
        assertTrue(adapter.isAdObjectReady(banner));
        // Not attached to a window, it loads once and does not refresh over 120 s.
        idleFor(120);
        // Without startAdRequest the banner gets a generated ID, unit_applovin_unit_n, where n
        // counts loads: 1, then 2 and 3 on refreshes.
        String first = "banner-4_applovin_banner-4_1";
        assertEquals(Arrays.asList("networkRequest banner-4 " + first, "loadSuccess banner-4 " + first), events);

        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // Showing in an attached container logs callAdShow, showReceived and adAction at once,
        // without idling.
        adapter.displayBanner("banner-4", banner, container);
        assertEquals(Arrays.asList("callAdShow banner-4 " + first, "showReceived banner-4 " + first, "adAction banner-4 " + first),
                events.subList(2, 5));
        // 30 s after display the banner refreshes; this adds events 5 to 9, with loadSuccess at 6
        // and adAction at 9.
        idleFor(30);
        String second = "banner-4_applovin_banner-4_2";
        assertEquals("loadSuccess banner-4 " + second, events.get(6));
        assertEquals("adAction banner-4 " + second, events.get(9));

        // While paused no refresh runs over 120 s, so the list stays at 10 events.
        adapter.pauseBannerRefresh(banner);
        idleFor(120);
        assertEquals(10, events.size());
        // After resume the next load comes 30 s later and succeeds at index 11.
        adapter.resumeBannerRefresh(banner);
        idleFor(30);
        assertEquals("loadSuccess banner-4 banner-4_applovin_banner-4_3", events.get(11));
    }

    @Test
    public void nativeAdIsRenderedIntoTheViewCachedForItsLayout() {
        String id = adapter.startAdRequest("native-2");
        MaxNativeAdLoader loader = adapter.requestNativeAd("native-2", null);
        adapter.startAdRequest("native-3");
        MaxNativeAdLoader other = adapter.requestNativeAd("native-3", null);
        idle();
        FrameLayout first = new FrameLayout(activity);
        FrameLayout second = new FrameLayout(activity);
        // loadedNativeAds maps each unit to its loaded native ad; the layout resource picks which
        // cached view gets filled.
        adapter.displayNativeAd("native-2", loader, adapter.loadedNativeAds.get("native-2"), first, R.layout.native_ad);
        // Indices 0 to 3 were the two requests and two loads; display then logs showReceived and
        // adAction before callAdShow.
        assertEquals(Arrays.asList("showReceived native-2 " + id, "adAction native-2 " + id, "callAdShow native-2 " + id),
                events.subList(4, 7));
        TextView title = first.findViewById(ResourceIds.title);
        assertEquals("Ad of native-2", title.getText().toString());
        adapter.displayNativeAd("native-3", other, adapter.loadedNativeAds.get("native-3"), second, R.layout.native_ad);
        // Same layout, so the same inflated view is reused: its title is rewritten and it moves
        // out of the first container, which ends empty.
        assertSame(title, second.findViewById(ResourceIds.title));
        assertEquals("Ad of native-3", title.getText().toString());
        assertEquals(0, first.getChildCount());
    }

    @Test
    public void expiredNativeAdIsReportedAsTimeoutAndNoLongerReady() {
        String id = adapter.startAdRequest("native-4");
        MaxNativeAdLoader loader = adapter.requestNativeAd("native-4", null);
        idle();
        assertTrue(adapter.isAdObjectReady(loader));
        // After four hours of idle time the loaded native ad has expired; it is reported as
        // loadError with the shared AdError.Timeout instance.
        idleFor(4 * 60 * 60);
        assertFalse(adapter.isAdObjectReady(loader));
        assertEquals("loadError native-4 " + id, events.get(2));
        assertSame(AdError.Timeout, details.get(2)[0]);
    }
}
