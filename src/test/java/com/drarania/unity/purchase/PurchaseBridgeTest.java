/*
 * Tests PurchaseBridge, which wraps PurchaseManager for Unity and answers by messages that
 * UnityPlayer.messages records as strings such as "IAPHandler.OnInitSucceed()". Each test starts
 * from StartState with gems and vip known to billing; vip_plus is added only where a test needs it
 * missing first. Messages appear only after the main looper is idled, and backoff retries only
 * after idleFor moves the clock.
 */
package com.drarania.unity.purchase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.drarania.StartState;
import com.drarania.purchase.PurchaseManager;
import com.drarania.unity.push.PushPermissionCallback;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PurchaseBridgeTest {

    /**
     * No micros fields; the detail queries must return these exact strings, so any change to them
     * changes the expected arrays.
     */
    static final String GEMS = "{\"productId\":\"gems\",\"type\":\"inapp\",\"price\":\"$0.99\"}";
    static final String VIP = "{\"productId\":\"vip\",\"type\":\"subs\",\"price\":\"€4.99\"}";
    static final String VIP_PLUS = "{\"productId\":\"vip_plus\",\"type\":\"subs\",\"price\":\"€9.99\"}";

    @Before
    public void setUp() throws Exception {
        StartState.reset();
        BillingClient.addSkuDetails(GEMS);
        BillingClient.addSkuDetails(VIP);
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void init(String[] inApp, String[] subs) {
        // IAPHandler is the object every init message is addressed to; purchase messages go to the
        // object named in each call.
        PurchaseBridge.init(false, "union-1", "IAPHandler", inApp, subs);
        idle();
    }

    private static String paid(String oldSku, String sku) throws Exception {
        BillingClient.payNextFlow();
        PurchaseBridge.purchase(oldSku, sku, "Shop");
        idle();
        String last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        // The last message must be the success, e.g. Shop.OnSuccess({...}): dropping the
        // 15-character prefix and the closing parenthesis leaves the purchase JSON, so a failed
        // buy breaks the parse.
        return new JSONObject(last.substring("Shop.OnSuccess(".length(), last.length() - 1)).getString("purchaseToken");
    }

    @Test
    public void initAnnouncesSuccessThenTheDetailsOfBothLists() {
        init(new String[]{"gems"}, new String[]{"vip"});
        assertEquals(Arrays.asList("IAPHandler.OnInitSucceed()", "IAPHandler.OnSkuDetailsUpdate()"), UnityPlayer.messages);
        assertArrayEquals(new String[]{GEMS}, PurchaseBridge.queryInAppSkuDetails());
        assertArrayEquals(new String[]{VIP}, PurchaseBridge.querySubSkuDetails());
    }

    @Test
    public void initWithNoIdsStillAnnouncesTheDetails() {
        init(new String[0], new String[0]);
        // With nothing to query the details update comes before OnInitSucceed, the reverse of the
        // usual order, and the in-app query returns null rather than an empty array.
        assertEquals(Arrays.asList("IAPHandler.OnSkuDetailsUpdate()", "IAPHandler.OnInitSucceed()"), UnityPlayer.messages);
        assertNull(PurchaseBridge.queryInAppSkuDetails());
    }

    @Test
    public void failedInitSendsTheCode() {
        BillingClient.setSetupResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
        init(new String[]{"gems"}, new String[0]);
        // The failed setup code, 3 here, is the message argument.
        assertEquals(Arrays.asList("IAPHandler.OnInitFailed(3)"), UnityPlayer.messages);
    }

    @Test
    public void missingSubscriptionDetailsAreRetriedWithBackoff() {
        // vip_plus has no details in billing yet, so the details update is held back while the
        // bridge retries.
        init(new String[]{"gems"}, new String[]{"vip_plus"});
        assertEquals(Arrays.asList("IAPHandler.OnInitSucceed()"), UnityPlayer.messages);
        idleFor(2000);
        BillingClient.addSkuDetails(VIP_PLUS);
        // The retry that runs within the first 2000 ms still finds nothing; the next falls 6000 ms
        // after init, so at 5999 ms there is one message and at 6000 ms the update arrives.
        idleFor(3999);
        assertEquals(1, UnityPlayer.messages.size());
        idleFor(1);
        assertEquals("IAPHandler.OnSkuDetailsUpdate()", UnityPlayer.messages.get(1));
        assertArrayEquals(new String[]{VIP_PLUS}, PurchaseBridge.querySubSkuDetails());
    }

    @Test
    public void purchaseSendsFailCodesAndSuccessAndUpgradesWithTheCachedToken() throws Exception {
        init(new String[]{"gems"}, new String[]{"vip"});
        BillingClient.addSkuDetails(VIP_PLUS);
        // Puts vip_plus into the manager's cache, which the bridge's init did not query, so it can
        // be bought below instead of failing with code 2; no callback is needed.
        PurchaseManager.querySkuDetails("subs", Arrays.asList("vip_plus"), null);
        idle();
        UnityPlayer.messages.clear();
        // Same codes as PurchaseManager: 2 for an unknown ID, 1 for a flow that was not paid.
        PurchaseBridge.purchase("nothing", "Shop");
        PurchaseBridge.purchase("gems", "Shop");
        idle();
        assertEquals(Arrays.asList("Shop.OnFail(2)", "Shop.OnFail(1)"), UnityPlayer.messages);

        // An empty old SKU means a plain purchase; getPurchase then finds it by SKU in the
        // bridge's cache.
        String vip = paid("", "vip");
        assertEquals(vip, PurchaseBridge.getPurchase("vip").getPurchaseToken());
        // Only the old SKU is given and the bridge supplies its token; afterwards the single
        // cached purchase carries the new token.
        String plus = paid("vip", "vip_plus");
        Purchase[] all = PurchaseBridge.queryAllPurchase();
        assertEquals(1, all.length);
        assertEquals(plus, all[0].getPurchaseToken());
    }

    @Test
    public void consumeDropsFromTheCacheOnlyOnOkAndRestoreReloadsIt() throws Exception {
        init(new String[]{"gems"}, new String[]{"vip"});
        String gems = paid("", "gems");
        String vip = paid("", "vip");
        // Consumed behind the bridge's back: the bridge's own consume of it then fails.
        PurchaseManager.consumeAsync(gems, (result, token) -> { });
        idle();
        BillingClient.disconnectAll();
        idle();
        // gems fails since it is already consumed and stays cached; vip succeeds and is dropped,
        // leaving one entry.
        PurchaseBridge.consumePurchase(gems);
        PurchaseBridge.consumePurchase(vip);
        idle();
        Purchase[] cached = PurchaseBridge.queryAllPurchase();
        assertEquals(1, cached.length);
        assertEquals(gems, cached[0].getPurchaseToken());

        // Thirty seconds lets the manager's reconnect retry run before restore.
        idleFor(30_000);
        PurchaseBridge.restore();
        BillingClient.disconnectAll();
        idle();
        // restore reloads from the store, where both purchases are now consumed, so the stale gems
        // entry goes too.
        assertEquals(0, PurchaseBridge.queryAllPurchase().length);
        assertNull(PurchaseBridge.getPurchase("gems"));
    }

    @Test
    public void pushPermissionResultsReachUnityOnTheMainThread() {
        PushPermissionCallback callback = new PushPermissionCallback();
        // The callback posts to the main looper, so nothing reaches Unity before idle; an error
        // without a message gives empty parentheses.
        callback.onResult(1);
        callback.onError(new IllegalStateException("denied"));
        callback.onError(new IllegalStateException());
        assertEquals(0, UnityPlayer.messages.size());
        idle();
        assertEquals(Arrays.asList("PushUnityObject.ReceivePermissionResult(1)",
                "PushUnityObject.ReceivePermissionError(denied)", "PushUnityObject.ReceivePermissionError()"),
                UnityPlayer.messages);
    }
}
