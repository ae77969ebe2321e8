/*
 * Drives PurchaseManager end to end against the test BillingClient, which gets three SKU detail
 * records before each test after StartState clears all statics. Manager callbacks land in
 * Recorder, which appends readable strings to events and successful purchases to bought, so most
 * tests compare one ordered list. Work the manager posts runs only when the main looper is idled,
 * so tests idle, or move the fake clock with idleFor, to make callbacks and retries happen. A buy
 * fails as user_canceled unless payNextFlow came first, which buyPaid wraps.
 */
package com.drarania.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.drarania.StartState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

    static final String GEMS = "{\"productId\":\"gems\",\"type\":\"inapp\",\"price\":\"$0.99\","
            + "\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}";
    static final String VIP = "{\"productId\":\"vip\",\"type\":\"subs\",\"price\":\"€4.99\","
            + "\"price_amount_micros\":4990000,\"price_currency_code\":\"EUR\"}";
    static final String VIP_PLUS = "{\"productId\":\"vip_plus\",\"type\":\"subs\",\"price\":\"€9.99\","
            + "\"price_amount_micros\":9990000,\"price_currency_code\":\"EUR\"}";

    /**
     * Ordered log such as "connected" or "fail:2:service_unavailable"; tests compare it whole, so
     * any extra callback fails them.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Every purchase handed to onSuccess, in order; buyPaid returns its last entry.
     */
    private final List<Purchase> bought = new ArrayList<>();
    private Activity activity;

    /** Records what the library reports, as a caller's callbacks would see it. */
    private final class Recorder implements ConnectedCallback, BuyCallback {
        @Override
        public void onFail(Error error) {
            events.add("fail:" + error.getCode() + ":" + error.getMsg());
        }

        @Override
        public void onSuccess() {
            events.add("connected");
        }

        /**
         * Appends to bought first, then adds a "bought:" event only if the token is found among
         * all owned purchases, so a purchase missing from the store leaves no event.
         */
        @Override
        public void onSuccess(Purchase purchase) {
            bought.add(purchase);
            // What the store holds at the moment the caller hears of the purchase.
            for (Purchase owned : PurchaseManager.queryAllPurchases()) {
                if (owned.getPurchaseToken().equals(purchase.getPurchaseToken())) {
                    events.add("bought:" + owned.getSkus().get(0) + ":acknowledged=" + owned.isAcknowledged());
                }
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        StartState.reset();
        BillingClient.addSkuDetails(GEMS);
        BillingClient.addSkuDetails(VIP);
        BillingClient.addSkuDetails(VIP_PLUS);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void init() {
        PurchaseManager.init(new InitParameter.Builder(activity)
                .setInAppSkuList(Arrays.asList("gems"))
                .setSubsSkuList(Arrays.asList("vip", "vip_plus"))
                .setConnectedCallback(new Recorder())
                .build());
        // Connection and SKU queries complete only when the main looper runs, so init returns with
        // those callbacks already done.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Precondition: the buy must succeed; after a failure this returns an older purchase, or
     * throws IndexOutOfBoundsException if bought is empty.
     */
    private Purchase buyPaid(PurchaseDispatcher.BuyParams params) {
        // Without this the flow ends with code 1, user_canceled, as
        // buyReportsUnknownSkuAndUnpaidFlow shows.
        BillingClient.payNextFlow();
        PurchaseManager.buy(params.setBuyCallback(new Recorder()));
        idle();
        return bought.get(bought.size() - 1);
    }

    @Test
    public void initConnectsOnceAndLoadsPrices() {
        init();
        assertEquals(Arrays.asList("connected"), events);
        assertTrue(PurchaseManager.icConnectionSuccess());
        assertEquals("$0.99", PurchaseManager.getPriceBySkuId("gems"));
        // The micros come straight from price_amount_micros; the map holds one entry per ID in
        // both lists, 1 + 2 = 3.
        assertEquals(4990000, PurchaseManager.getPriceAmountMicrosBySkuId("vip"));
        assertEquals("EUR", PurchaseManager.getPriceCurrencyCodeBySkuId("vip_plus"));
        assertEquals(3, PurchaseManager.getSkuDetailsMap().size());
    }

    @Test
    public void querySkuDetailsFailsBeforeInitThenAsksBillingThenUsesCache() {
        List<String> answers = new ArrayList<>();
        // Before init the answer is immediate, with code 5 and an empty list.
        PurchaseManager.querySkuDetails("inapp", Arrays.asList("gems"),
                (result, list) -> answers.add(result.getResponseCode() + ":" + list.size()));
        assertEquals(Arrays.asList("5:0"), answers);

        init();
        // Emptying the cache forces the next query to go to billing.
        PurchaseManager.getSkuDetailsMap().clear();
        PurchaseManager.querySkuDetails("inapp", Arrays.asList("gems"),
                (result, list) -> answers.add(result.getResponseCode() + ":" + list.size()));
        // Still one answer: the billing reply is posted and arrives only on idle.
        assertEquals(1, answers.size());
        idle();
        assertEquals("0:1", answers.get(1));
        // Now cached: answered at once, with billing gone.
        BillingClient.reset();
        PurchaseManager.querySkuDetails("inapp", Arrays.asList("gems"),
                (result, list) -> answers.add(result.getResponseCode() + ":" + list.get(0).getSku()));
        assertEquals("0:gems", answers.get(2));
    }

    @Test
    public void buyReportsUnknownSkuAndUnpaidFlow() {
        init();
        // An ID with no loaded details fails with code 2; gems has details but, without
        // payNextFlow, its flow fails with code 1.
        PurchaseManager.buy(new PurchaseDispatcher.BuyParams(activity, "nothing").setBuyCallback(new Recorder()));
        PurchaseManager.buy(new PurchaseDispatcher.BuyParams(activity, "gems").setBuyCallback(new Recorder()));
        idle();
        assertEquals(Arrays.asList("connected", "fail:2:service_unavailable", "fail:1:user_canceled"), events);
    }

    @Test
    public void paidInAppIsAcknowledgedBeforeSuccessAndSubscriptionAfter() {
        init();
        buyPaid(new PurchaseDispatcher.BuyParams(activity, "gems"));
        buyPaid(new PurchaseDispatcher.BuyParams(activity, "vip"));
        // gems already shows acknowledged=true inside onSuccess, vip still false; the query below
        // sees vip acknowledged, so subscriptions are acknowledged after the callback.
        assertEquals(Arrays.asList("connected", "bought:gems:acknowledged=true", "bought:vip:acknowledged=false"), events);
        assertTrue(PurchaseManager.queryPurchases("subs").get(0).isAcknowledged());
    }

    @Test
    public void upgradeReplacesThePurchaseOfTheOldToken() {
        init();
        Purchase vip = buyPaid(new PurchaseDispatcher.BuyParams(activity, "vip"));
        Purchase plus = buyPaid(new PurchaseDispatcher.BuyParams(activity, "vip_plus")
                .setOldSku("vip", vip.getPurchaseToken(), vip.getOrderId()));
        List<Purchase> subs = PurchaseManager.queryPurchases("subs");
        // One subscription, with the new token: the upgrade replaced the old purchase rather than
        // adding one beside it.
        assertEquals(1, subs.size());
        assertEquals(plus.getPurchaseToken(), subs.get(0).getPurchaseToken());
    }

    @Test
    public void consumeFailsBeforeInitThenRemovesThePurchase() {
        List<String> answers = new ArrayList<>();
        // Before init the callback gets code 5 and an empty token, which gives "5:".
        PurchaseManager.consumeAsync("token", (result, token) -> answers.add(result.getResponseCode() + ":" + token));
        // Both queries return null before init, not empty lists.
        assertNull(PurchaseManager.queryPurchases("inapp"));
        assertNull(PurchaseManager.queryAllPurchases());

        init();
        Purchase gems = buyPaid(new PurchaseDispatcher.BuyParams(activity, "gems"));
        buyPaid(new PurchaseDispatcher.BuyParams(activity, "vip"));
        assertEquals(2, PurchaseManager.queryAllPurchases().size());
        // Consuming the gems token removes only that purchase; vip stays owned.
        PurchaseManager.consumeAsync(gems.getPurchaseToken(), (result, token) -> answers.add(result.getResponseCode() + ":" + token));
        idle();
        assertEquals(Arrays.asList("5:", "0:" + gems.getPurchaseToken()), answers);
        assertTrue(PurchaseManager.queryPurchases("inapp").isEmpty());
        assertEquals("vip", PurchaseManager.queryAllPurchases().get(0).getSkus().get(0));
    }

    @Test
    public void failedSetupIsRetriedAfterTwoMinutesUnlessBillingIsUnavailable() {
        // A code with no name of its own is reported with the message unknown, as the events below
        // show.
        BillingClient.setSetupResponseCode(99);
        init();
        // OK now affects only the retry, since the first setup already failed during init's idle.
        BillingClient.setSetupResponseCode(BillingClient.BillingResponseCode.OK);
        // Time counts from the failed setup: no retry at 119 s, a connected retry at 120 s, so the
        // delay is exactly two minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertFalse(PurchaseManager.icConnectionSuccess());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(PurchaseManager.icConnectionSuccess());
        assertEquals(Arrays.asList("fail:99:unknown", "connected"), events);

        events.clear();
        // BILLING_UNAVAILABLE, code 3, stops retrying: ten minutes pass with no new setup and a
        // single fail event.
        BillingClient.setSetupResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
        init();
        BillingClient.setSetupResponseCode(BillingClient.BillingResponseCode.OK);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertFalse(PurchaseManager.icConnectionSuccess());
        assertEquals(Arrays.asList("fail:3:billing_unavailable"), events);
    }

    @Test
    public void disconnectIsRetriedAfterThirtySecondsAndReportedOnce() {
        init();
        // The dropped connection is reported through onFail with code 0 and message disconnected.
        BillingClient.disconnectAll();
        idle();
        assertFalse(PurchaseManager.icConnectionSuccess());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(PurchaseManager.icConnectionSuccess());
        // A second drop reconnects within 30 s as well but adds no second fail event.
        BillingClient.disconnectAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(PurchaseManager.icConnectionSuccess());
        assertEquals(Arrays.asList("connected", "fail:0:disconnected"), events);
    }
}
