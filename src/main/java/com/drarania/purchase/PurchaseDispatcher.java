/*
 * Singleton entry point that owns one Client and an in-memory cache of SkuDetails keyed by SKU id.
 * init builds the Client; on its first successful connection it queries details for the configured
 * SKU lists, which fills the cache, and then tells the caller. buy, the price getters and
 * querySkuDetails read that cache, so a buy for a SKU whose details have not been fetched fails at
 * once with SERVICE_UNAVAILABLE. The purchase queries acknowledge any unacknowledged purchase they
 * find before returning the list.
 */
package com.drarania.purchase;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PurchaseDispatcher {

    /**
     * Null until init runs; consumeAsync, querySkuDetails and the purchase queries check it first.
     */
    private Client client;
    /**
     * Filled only from skuDetails responses in querySkuDetails, keyed by SKU id; entries are
     * overwritten but never removed.
     */
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();

    /**
     * get PurchaseDispatcher instance
     *
     * @return PurchaseDispatcher instance
     */
    public static PurchaseDispatcher get() {
        return Holder.singleton;
    }

    void buy(BuyParams buyParams) {
        // Details must already be cached; without them the caller's callback, if set, gets
        // SERVICE_UNAVAILABLE and no flow starts.
        SkuDetails skuDetails = skuDetailsMap.get(buyParams.sku);
        if (skuDetails == null) {
            if (buyParams.buyCallback != null) {
                buyParams.buyCallback.onFail(Error.SERVICE_UNAVAILABLE);
            }
            return;
        }
        BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails);
        // Both the old SKU and its token must be non-empty to build a subscription replacement;
        // only the token is sent.
        if (!TextUtils.isEmpty(buyParams.oldSku) && !TextUtils.isEmpty(buyParams.oldSkuPurchaseToken)) { //订阅升级
            BillingFlowParams.SubscriptionUpdateParams.Builder upgradeParamsBuilder = BillingFlowParams.SubscriptionUpdateParams.newBuilder();
            // The old subscription is replaced immediately with no proration.
            upgradeParamsBuilder.setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_WITHOUT_PRORATION)
                    .setOldSkuPurchaseToken(buyParams.oldSkuPurchaseToken);
            billingFlowParamsBuilder.setSubscriptionUpdateParams(upgradeParamsBuilder.build());
        }
        // Wrapping the callback lets a null caller callback pass through Client without checks.
        client.buy(buyParams.activity, skuDetails, billingFlowParamsBuilder.build(), new BuyCallback() {
            @Override
            public void onFail(Error error) {
                if (buyParams.buyCallback != null) {
                    buyParams.buyCallback.onFail(error);
                }
            }

            @Override
            public void onSuccess(Purchase purchase) {
                if (buyParams.buyCallback != null) {
                    buyParams.buyCallback.onSuccess(purchase);
                }
            }
        });
    }

    void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        if (null == client) {
            // Without a client, the listener gets a DEVELOPER_ERROR result and an empty token
            // synchronously.
            BillingResult billingResult = BillingResult.newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.DEVELOPER_ERROR)
                    .setDebugMessage("client is null").build();
            if (null != listener) {
                listener.onConsumeResponse(billingResult, "");
            }
            return;
        }
        client.consumeAsync(purchaseToken, listener);
    }

    /**
     * 根据 skuId 获取 商品价格（微单位）
     *
     * @param skuId
     * @return
     */
    public long getPriceAmountMicrosBySkuId(String skuId) {
        // Prices are in micros, e.g. 1990000 means 1.99 in the SKU's currency; an uncached SKU
        // returns 0.
        SkuDetails skuDetails = skuDetailsMap.get(skuId);
        if (skuDetails == null) {
            return 0;
        }
        return skuDetails.getPriceAmountMicros();
    }

    /**
     * 根据 skuId 获取 商品的价格
     *
     * @param skuId
     * @return
     */
    String getPriceBySkuId(String skuId) {
        SkuDetails skuDetails = skuDetailsMap.get(skuId);
        if (skuDetails == null) {
            // Null means the SKU has no cached details.
            return null;
        }
        return skuDetails.getPrice();
    }

    /**
     * 根据 skuId 获取 商品的币种（CNY等）
     *
     * @param skuId
     * @return
     */
    public String getPriceCurrencyCodeBySkuId(String skuId) {
        SkuDetails skuDetails = skuDetailsMap.get(skuId);
        if (skuDetails == null) {
            return null;
        }
        return skuDetails.getPriceCurrencyCode();
    }

    /**
     * get skuDetails by skuId
     *
     * @param skuId
     * @return
     */
    public SkuDetails getSkuDetailsBySkuId(String skuId) {
        return skuDetailsMap.get(skuId);
    }

    /**
     * get skuDetails map
     *
     * @return
     */
    public Map<String, SkuDetails> getSkuDetailsMap() {
        // Returns the live map, so callers see later cache updates.
        return skuDetailsMap;
    }

    /**
     * 是否结算服务连接成功
     *
     * @return
     */
    boolean icConnectionSuccess() {
        // False before init as well as while the billing connection is not OK.
        return null != client && client.isConnectionSuccess();
    }

    /**
     * Init PurchaseDispatcher
     */
    void init(final InitParameter initParameter) {
        PurchaseLogUtil.setShowLog(initParameter.isShowLog());
        // Each init call replaces the Client with a new one.
        client = new Client(initParameter.getContext(), new ConnectedCallback() {
            // These flags let onFail and onSuccess each reach the caller at most once for this
            // Client, though Client reports every setup result.
            boolean isCallbackFail;
            boolean isCallbackSuccess;

            @Override
            public void onFail(Error error) {
                if (isCallbackFail) { //回调过 直接返回
                    return;
                }
                if (initParameter.getConnectedCallback() != null) {
                    initParameter.getConnectedCallback().onFail(error);
                }
                isCallbackFail = true;
            }

            @Override
            public void onSuccess() {
                if (isCallbackSuccess) { //回调过 直接返回
                    return;
                }
                // The SKU queries start before the caller hears of the connection, but their
                // results arrive later, so the cache may still be empty inside the caller's
                // onSuccess.
                innerUpdateSkuDetails(initParameter.getInAppSkuList(), initParameter.getSubsSkuList());
                if (initParameter.getConnectedCallback() != null) {
                    initParameter.getConnectedCallback().onSuccess();
                }

                isCallbackSuccess = true;
            }
        });
    }

    void innerUpdateSkuDetails(final List<String> inAppSkuIdList, final List<String> subsSkuIdList) {
        PurchaseLogUtil.log("innerUpdateSkuDetails ");
        // This listener only logs; caching happens inside querySkuDetails.
        SkuDetailsResponseListener listener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
                PurchaseLogUtil.log("querySkuDetails onSkuDetailsResponse code:" + billingResult.getResponseCode()
                        + "  " + billingResult.getDebugMessage());
                if (list == null) {
                    return;
                }
                PurchaseLogUtil.log("querySkuDetails onSkuDetailsResponse list :" + list);
            }
        };

        // can not to query all skuDetails from current application
        if (null != inAppSkuIdList && inAppSkuIdList.size() > 0) {
            querySkuDetails(BillingClient.SkuType.INAPP, inAppSkuIdList, listener);
        }
        if (null != subsSkuIdList && subsSkuIdList.size() > 0) {
            querySkuDetails(BillingClient.SkuType.SUBS, subsSkuIdList, listener);
        }
    }

    @Nullable
    List<Purchase> queryAllPurchases() {
        // query the purchase items
        if (client != null && client.isConnectionSuccess()) {
            // Both types are queried; the merged list is returned only when both succeed,
            // otherwise null.
            Purchase.PurchasesResult inAppResult = client.queryPurchases(BillingClient.SkuType.INAPP);
            Purchase.PurchasesResult subsResult = client.queryPurchases(BillingClient.SkuType.SUBS);
            //查询成功
            if (inAppResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && subsResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                ArrayList<Purchase> tmpList = new ArrayList<>();
                List<Purchase> inAppPurchasesList = inAppResult.getPurchasesList();
                if (inAppPurchasesList != null) {
                    tmpList.addAll(inAppPurchasesList);
                }
                List<Purchase> subsPurchasesList = subsResult.getPurchasesList();
                if (subsPurchasesList != null) {
                    tmpList.addAll(subsPurchasesList);
                }

                //确认未确认的订单
                for (Purchase purchase : tmpList) {
                    if (!purchase.isAcknowledged()) {
                        client.acknowledgePurchase(purchase.getPurchaseToken());
                    }
                }
                PurchaseLogUtil.log("queryAllPurchases success purchase size:" + tmpList.size());
                return tmpList;
            } else {
                PurchaseLogUtil.log("queryAllPurchases fail inApp code :" + inAppResult.getResponseCode()
                        + " " + inAppResult.getBillingResult().getDebugMessage() + " subs code:" + subsResult.getResponseCode()
                        + " " + subsResult.getBillingResult().getDebugMessage());
            }
        }
        // Null means not connected or a query failed, unlike an empty list, which means nothing is
        // owned.
        return null;
    }

    @Nullable
    List<Purchase> queryPurchases(@BillingClient.SkuType final String skuType) {
        // query the purchase items
        if (client != null && client.isConnectionSuccess()) {
            Purchase.PurchasesResult result = client.queryPurchases(skuType);
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                //确认未确认的订单
                List<Purchase> purchasesList = result.getPurchasesList();
                // A null list from a successful query becomes an empty list so the caller still
                // gets a list.
                if (null == purchasesList) {
                    purchasesList = new ArrayList<>();
                }
                for (Purchase purchase : purchasesList) {
                    if (!purchase.isAcknowledged()) {
                        client.acknowledgePurchase(purchase.getPurchaseToken());
                    }
                }
                PurchaseLogUtil.log("query " + skuType + " purchases  success purchase size:" + purchasesList.size());
                return purchasesList;
            } else {
                PurchaseLogUtil.log("queryAllPurchases fail " + skuType + " code :" + result.getResponseCode()
                        + " " + result.getBillingResult().getDebugMessage());
            }
        }
        return null;
    }

    void querySkuDetails(@BillingClient.SkuType String skuType, final List<String> skuIdList,
                         final SkuDetailsResponseListener skuDetailsResponseListener) {
        // Collects cached details for the requested ids: asking for [a, b] with only a cached
        // gives size 1, not 2, so a request goes out for both.
        ArrayList<SkuDetails> tmpList = new ArrayList<>();
        Set<Map.Entry<String, SkuDetails>> entries = skuDetailsMap.entrySet();
        for (Map.Entry<String, SkuDetails> entry : entries) {
            for (String skuId : skuIdList) {
                if (entry.getKey().equals(skuId)) {
                    tmpList.add(entry.getValue());
                }
            }
        }
        if (tmpList.size() == skuIdList.size()) { //已查询，并且都查询到，不再向 google服务器发送请求
            PurchaseLogUtil.log("querySkuDetails use memory cache");
            BillingResult billingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
            if (skuDetailsResponseListener != null) {
                skuDetailsResponseListener.onSkuDetailsResponse(billingResult, tmpList);
            }
            return;
        }
        // Any partial cache hits are passed along with the error.
        if (null == client) { //客户端未初始化
            BillingResult billingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.DEVELOPER_ERROR)
                    .setDebugMessage("client is null").build();
            if (null != skuDetailsResponseListener) {
                skuDetailsResponseListener.onSkuDetailsResponse(billingResult, tmpList);
            }
            return;
        }
        // All requested ids are sent, including ones already cached.
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setType(skuType)
                .setSkusList(skuIdList)
                .build();
        client.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                PurchaseLogUtil.log("querySkuDetails onSkuDetailsResponse: " + billingResult.getResponseCode() +
                        "  " + billingResult.getDebugMessage() + " thread: " +
                        Thread.currentThread().getName());
                // The caller is told before the cache is updated, so reading the cache inside that
                // callback still shows old values.
                if (null != skuDetailsResponseListener) {
                    skuDetailsResponseListener.onSkuDetailsResponse(billingResult, skuDetailsList);
                }
                if (skuDetailsList == null) {
                    return;
                }
                for (SkuDetails skuDetails : skuDetailsList) {
                    // Each result overwrites the cached entry for its SKU.
                    skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                }
            }
        });
    }

    /**
     * Private so the Holder instance is the only one.
     */
    private PurchaseDispatcher() {
    }

    /**
     * buy 方法参数
     */
    public static class BuyParams {
        private final Activity activity;
        private final String sku;
        private BuyCallback buyCallback;
        private String oldOrderId;
        /**
         * Only checked for emptiness in buy; its value is not sent.
         */
        private String oldSku;
        //purchase token which no longer being active(升级订阅需要携带)
        private String oldSkuPurchaseToken;

        /**
         * @param activity
         * @param sku
         */
        public BuyParams(Activity activity, String sku) {
            this.activity = activity;
            this.sku = sku;
        }

        /**
         * @param buyCallback
         * @Note buy 回调方法
         */
        public BuyParams setBuyCallback(BuyCallback buyCallback) {
            this.buyCallback = buyCallback;
            return this;
        }

        /**
         * @param oldSku              升级的原来订阅商品 sku
         * @param oldSkuPurchaseToken 升级的原来订阅商品 token
         * @param oldOrderId          历史订单 id
         * @Note 升级订阅，以前的 sku 信息
         */
        public BuyParams setOldSku(String oldSku, String oldSkuPurchaseToken, String oldOrderId) {
            this.oldSku = oldSku;
            this.oldSkuPurchaseToken = oldSkuPurchaseToken;
            this.oldOrderId = oldOrderId;
            return this;
        }
    }

    /**
     * Class initialization creates the singleton lazily and thread-safely on the first get().
     */
    private static class Holder {
        private static final PurchaseDispatcher singleton = new PurchaseDispatcher();
    }
}
