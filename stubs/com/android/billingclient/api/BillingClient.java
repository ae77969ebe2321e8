/*
 * Stand-in for Google Play Billing (v4 API), which no registry serves. It is a plain store kept in
 * this process: products are added as SkuDetails JSON, purchases live in memory, and every answer
 * comes on the main looper. It answers unpaid: a flow ends USER_CANCELED unless a test's own call
 * to payNextFlow() made the next one pay.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    /** Owned purchases by token. */
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private static final List<BillingClient> clients = new ArrayList<>();
    private static int setupResponseCode = BillingResponseCode.OK;
    private static boolean payNextFlow;
    private static int orderCount;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private BillingClientStateListener stateListener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
        clients.add(this);
    }

    /** Adds a product that the store sells. */
    public static void addSkuDetails(String json) {
        try {
            SkuDetails skuDetails = new SkuDetails(json);
            products.put(skuDetails.getSku(), skuDetails);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The code that later connections answer with; OK unless a test sets another. */
    public static void setSetupResponseCode(int code) {
        setupResponseCode = code;
    }

    /** Makes the next purchase flow pay. */
    public static void payNextFlow() {
        payNextFlow = true;
    }

    /** Drops every connection, as the service does when it goes away. */
    public static void disconnectAll() {
        for (BillingClient client : clients) {
            if (client.connected) {
                client.connected = false;
                post(client.stateListener::onBillingServiceDisconnected);
            }
        }
    }

    /** Empties the store. */
    public static void reset() {
        products.clear();
        owned.clear();
        clients.clear();
        setupResponseCode = BillingResponseCode.OK;
        payNextFlow = false;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        stateListener = listener;
        int code = setupResponseCode;
        post(() -> {
            connected = code == BillingResponseCode.OK;
            listener.onBillingSetupFinished(result(code));
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        boolean pay = payNextFlow;
        payNextFlow = false;
        post(() -> {
            if (!pay) {
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                return;
            }
            if (params.subscriptionUpdateParams != null) {
                owned.remove(params.subscriptionUpdateParams.oldSkuPurchaseToken);
            }
            JSONObject json = new JSONObject();
            try {
                json.put("orderId", "GPA." + (++orderCount))
                        .put("productId", params.skuDetails.getSku())
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("acknowledged", false);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            owned.put(json.optString("purchaseToken"), json);
            purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK),
                    Collections.singletonList(purchase(json)));
        });
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        // Answers even while not connected; Play Billing answers SERVICE_DISCONNECTED when the
        // client is not ready.
        post(() -> {
            JSONObject json = owned.get(params.purchaseToken);
            if (json == null) {
                listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED));
                return;
            }
            try {
                json.put("acknowledged", true);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
        });
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        // Also answers while not connected, unlike Play Billing, which gives SERVICE_DISCONNECTED.
        post(() -> listener.onConsumeResponse(result(owned.remove(params.purchaseToken) != null
                ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
        }
        List<Purchase> list = new ArrayList<>();
        for (JSONObject json : owned.values()) {
            if (products.get(json.optString("productId")).getType().equals(skuType)) {
                list.add(purchase(json));
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), list);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        // Also answers while not connected, unlike Play Billing, which gives SERVICE_DISCONNECTED.
        post(() -> {
            List<SkuDetails> list = new ArrayList<>();
            for (String sku : params.skus) {
                SkuDetails skuDetails = products.get(sku);
                if (skuDetails != null && skuDetails.getType().equals(params.type)) {
                    list.add(skuDetails);
                }
            }
            listener.onSkuDetailsResponse(result(BillingResponseCode.OK), list);
        });
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static Purchase purchase(JSONObject json) {
        try {
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Does nothing here, and build() still works without it; in Play Billing, build() throws
         * IllegalArgumentException unless pending purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
