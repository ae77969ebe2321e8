/*
 * Wraps a Play Billing client for one app. The constructor builds the client with pending
 * purchases enabled, routes purchase updates and connection state back to this object through
 * proxy listeners, and starts connecting at once. Each buy pushes its SKU and callback onto a
 * stack, and the next purchase update or launch failure pops the top entry and reports success or
 * a mapped Error to it, so results pair with the most recent pending buy. Connection results are
 * kept in billingConnectionCode and passed to the ConnectedCallback. Failed or dropped connections
 * schedule a reconnect through a main-looper Handler, which replaces any reconnect already queued.
 */
package com.drarania.purchase;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.drarania.purchase.listener.AcknowledgePurchaseResponseListenerProxy;
import com.drarania.purchase.listener.BillingClientStateListenerProxy;
import com.drarania.purchase.listener.ConsumeResponseListenerProxy;
import com.drarania.purchase.listener.PurchasesUpdatedListenerProxy;
import com.drarania.purchase.listener.SkuDetailsResponseListenerProxy;

import java.util.List;
import java.util.Stack;

/**
 * 用于调用 googleplay api
 */
public class Client implements BillingClientStateListener, PurchasesUpdatedListener {

    /**
     * Starts at -1000, which is not OK, so isConnectionSuccess returns false until setup finishes
     * with OK; a disconnect sets it to -999.
     */
    private int billingConnectionCode = -1000;
    private ConnectedCallback connectedCallback;
    private final BillingClient billingClient;

    /**
     * Maps Play Billing response codes to the library's predefined Error constants; callers turn
     * codes missing from it into Error.createUnknown.
     */
    private final SparseArray<Error> errorCodeSparseArray;
    /**
     * Pending buys, most recent on top; buy pushes, and onPurchasesUpdated and callbackFail pop,
     * so an entry is reported at most once.
     */
    private final Stack<InnerBuyParams> innerBuyParamsStack;

    public Client(final Context context, ConnectedCallback connectedCallback) {
        this.connectedCallback = connectedCallback;
        innerBuyParamsStack = new Stack<>();
        errorCodeSparseArray = new SparseArray<>();
        // Each listed Error is stored under its own code, so a lookup by response code returns the
        // shared constant.
        errorCodeSparseArray.put(Error.SERVICE_TIMEOUT.getCode(), Error.SERVICE_TIMEOUT);
        errorCodeSparseArray.put(Error.FEATURE_NOT_SUPPORTED.getCode(), Error.FEATURE_NOT_SUPPORTED);
        errorCodeSparseArray.put(Error.SERVICE_DISCONNECTED.getCode(), Error.SERVICE_DISCONNECTED);
        errorCodeSparseArray.put(Error.USER_CANCELED.getCode(), Error.USER_CANCELED);
        errorCodeSparseArray.put(Error.SERVICE_UNAVAILABLE.getCode(), Error.SERVICE_UNAVAILABLE);
        errorCodeSparseArray.put(Error.BILLING_UNAVAILABLE.getCode(), Error.BILLING_UNAVAILABLE);
        errorCodeSparseArray.put(Error.ITEM_UNAVAILABLE.getCode(), Error.ITEM_UNAVAILABLE);
        errorCodeSparseArray.put(Error.DEVELOPER_ERROR.getCode(), Error.DEVELOPER_ERROR);
        errorCodeSparseArray.put(Error.ERROR.getCode(), Error.ERROR);
        errorCodeSparseArray.put(Error.ITEM_ALREADY_OWNED.getCode(), Error.ITEM_ALREADY_OWNED);
        errorCodeSparseArray.put(Error.ITEM_NOT_OWNED.getCode(), Error.ITEM_NOT_OWNED);
        // Purchase results arrive in onPurchasesUpdated through the proxy wrapped around this
        // object.
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListenerProxy(this)).build();
        // The first connection result arrives in onBillingSetupFinished or
        // onBillingServiceDisconnected.
        billingClient.startConnection(new BillingClientStateListenerProxy(this));
    }

    /**
     * 确认订单 （消耗品不需消耗）
     * message BillingResult {
     * // The response code for this result.
     * optional ResponseCode responseCode = 1;
     * // The debug message for this result.
     * optional string debugMessage = 2;
     * }
     */
    public void acknowledgePurchase(String purchaseToken) {
        // No callback is passed, so the acknowledge result is only logged.
        acknowledgePurchase(purchaseToken, null);
    }

    /**
     * 启动购买流程，并获取支付结果
     * 如果计费启动成功，则关联的 {@link BuyCallback} {@code listener} 方法将被调用,否则将不会被调用
     */
    public void buy(Activity activity, SkuDetails skuDetails, BillingFlowParams billingFlowParams, BuyCallback buyCallback) {
        // The entry is pushed before launching the flow, because the purchase result it waits for
        // arrives later in onPurchasesUpdated.
        final InnerBuyParams innerBuyParams = new InnerBuyParams(skuDetails, buyCallback);
        innerBuyParamsStack.push(innerBuyParams);
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        PurchaseLogUtil.log("send buy code:" + billingResult.getResponseCode() + "  " + billingResult.getDebugMessage());
        // On a non-OK launch the top entry is failed here with the mapped error instead of waiting
        // for a purchase update.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            if (!innerBuyParamsStack.isEmpty()) { //防止回调重复，当 前事务被 remove 则证明 已经回调过 fail
                callbackFail(billingResult.getResponseCode());
            }
        }
    }

    /**
     * 用于以异步方式消耗购买。 此方法可用于消耗或再消耗之前拥有的物品。某些产品类型需要消费，以便将来购买
     *
     * @param purchaseToken
     * @param listener
     */
    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        // The purchase token is the only consume parameter; the result reaches the given listener
        // through a proxy.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListenerProxy(listener));
    }

    /**
     * 是否连接GooglePlay成功
     *
     * @return
     */
    public boolean isConnectionSuccess() {
        // True only while the latest setup result was OK; a disconnect changes the code to -999.
        return billingConnectionCode == BillingClient.BillingResponseCode.OK;
    }

    @Override
    public void onBillingServiceDisconnected() {
        // retryCount is logged and then incremented; onBillingSetupFinished resets it to 0.
        PurchaseLogUtil.log("onBillingServiceDisconnected try retry :" + (retryCount++));
        //callback not success
        connectedCallback.onFail(Error.create(billingConnectionCode, "disconnected"));
        // Schedules a reconnect in 30 seconds.
        retryConnection();
        // From here isConnectionSuccess is false until a later setup reports OK.
        billingConnectionCode = -999;
    }


    /**
     * Counts disconnects since the last setup result and is used only for logging.
     */
    private int retryCount = 0;
    /**
     * Milliseconds of the last success callback; it starts at 0, so the first OK setup always
     * calls onSuccess.
     */
    private long lastConnectionTime;

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        retryCount = 0;
        PurchaseLogUtil.log("connect to google play success onBillingSetupFinished:" + billingResult.getResponseCode());
        billingConnectionCode = billingResult.getResponseCode();
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Throttles onSuccess: a reconnect 4000 ms after the previous success gives 4000,
            // which is not above 10000, so no callback is made and lastConnectionTime stays
            // unchanged.
            long sinceLastSuccess = System.currentTimeMillis() - lastConnectionTime;
            long intervalTime = 10000;
            if (sinceLastSuccess > intervalTime) {
                connectedCallback.onSuccess();
                lastConnectionTime = System.currentTimeMillis();
            }
        } else {
            // Codes not in the map become Error.createUnknown.
            Error error = errorCodeSparseArray.get(billingConnectionCode);
            if (error == null) {
                error = Error.createUnknown(billingConnectionCode);
            }
            connectedCallback.onFail(error);
            // Any other failure retries after 2 minutes (120000 ms), replacing any queued retry.
            if (billingConnectionCode != BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) { //结算不可用不需重连
                retryConnection(1000 * 60 * 2);
            }
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        PurchaseLogUtil.log("onPurchasesUpdated code: " + billingResult.getResponseCode() +
                "  " + billingResult.getDebugMessage() + "thread: " + Thread.currentThread().getName());
        // On OK only the top pending buy is resolved; an update with no purchases or no pending
        // buy returns without popping anything.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchases == null || purchases.size() == 0) {
                return;
            }
            if (innerBuyParamsStack.isEmpty()) {
                return;
            }
            // The entry is popped before matching, so if no purchase contains its SKU it is
            // dropped with no callback.
            InnerBuyParams innerBuyParams = innerBuyParamsStack.pop();
            SkuDetails skuDetails = innerBuyParams.skuDetails;
            for (Purchase purchase : purchases) {
                //找到对应的 purchase
                if (purchase.getSkus().contains(skuDetails.getSku())) {
                    // For one-time products, success is reported when the acknowledge response
                    // arrives, whatever its code; already acknowledged ones are reported at once.
                    if (BillingClient.SkuType.INAPP.equals(skuDetails.getType())) { //如果是一次性商品
                        if (!purchase.isAcknowledged()) {
                            //发送确认请求至 google服务器，确认后再回调成功
                            acknowledgePurchase(purchase.getPurchaseToken(), result -> innerBuyParams.callbackSuccess(purchase));
                            return; //避免重复 callback
                        }
                        innerBuyParams.callbackSuccess(purchase);
                    } else { //如果是订阅类商品
                        // Subscriptions are acknowledged without waiting, and success is reported
                        // immediately.
                        if (!purchase.isAcknowledged()) {
                            acknowledgePurchase(purchase.getPurchaseToken());
                        }
                        //成功回调
                        innerBuyParams.callbackSuccess(purchase);
                    }
                    return; //避免重复 callback
                }
            }
            return;
        }
        // Any non-OK code, such as a user cancel, fails the top pending buy with its mapped Error.
        callbackFail(billingResult.getResponseCode());
    }

    /**
     * Returns the library's result for owned purchases of one SKU type directly rather than
     * through a listener.
     */
    Purchase.PurchasesResult queryPurchases(@BillingClient.SkuType final String skuType) {
        return billingClient.queryPurchases(skuType);
    }

    /**
     * The result reaches the given listener through a proxy.
     */
    void querySkuDetailsAsync(SkuDetailsParams skuDetailsParams, SkuDetailsResponseListener skuDetailsResponseListener) {
        billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListenerProxy(skuDetailsResponseListener));
    }

    /**
     * 回调失败方法
     *
     * @param billingResponseCode
     */
    private void callbackFail(int billingResponseCode) {
        // Codes not in the map become Error.createUnknown; the top pending buy, if any, is popped
        // so it gets a single failure.
        Error error = errorCodeSparseArray.get(billingResponseCode);
        if (error == null) {
            error = Error.createUnknown(billingResponseCode);
        }
        if (!innerBuyParamsStack.isEmpty()) {
            final InnerBuyParams innerBuyParams = innerBuyParamsStack.pop();
            innerBuyParams.callbackFail(error);
        }
    }

    /**
     * Default reconnect delay is 30 seconds.
     */
    private void retryConnection() {
        retryConnection(30 * 1000);
    }

    /**
     * Message code for a scheduled reconnect.
     */
    private static final int CONNECTION = 0x1;

    /**
     * Runs on the main looper, so delayed reconnects start on the main thread, and they pass this
     * object to startConnection directly rather than the proxy.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == CONNECTION) //do 服务连接
            {
                billingClient.startConnection(Client.this);
            }
        }
    };

    private void retryConnection(int spaceTime) {
        // Removing queued reconnects first keeps at most one pending, so the latest delay wins: a
        // 30 s retry queued before a 2 minute one is replaced by it.
        handler.removeMessages(CONNECTION);
        handler.sendEmptyMessageDelayed(CONNECTION, spaceTime);
    }


    /**
     * 确认订单 （消耗品不需消耗）
     *
     * @param purchaseToken
     */
    public void acknowledgePurchase(String purchaseToken, @Nullable AcknowledgeCallback callback) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        // The response is always logged and passed on only when a callback was given.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListenerProxy(new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                PurchaseLogUtil.log("onAcknowledgePurchaseResponse code: " + billingResult.getResponseCode() + "  " + billingResult.getDebugMessage()
                        + " thread: " + Thread.currentThread().getName());
                if (null != callback) {
                    callback.onResult(billingResult);
                }
            }
        }));
    }


    /**
     * 确认订单回调
     */
    public interface AcknowledgeCallback {
        /**
         * Receives the raw result of an acknowledge request.
         */
        void onResult(BillingResult result);
    }

    /**
     * Pairs the SKU being bought with the caller's callback; the SKU is matched against purchase
     * updates, and both callback methods do nothing for a null callback.
     */
    private static final class InnerBuyParams {
        SkuDetails skuDetails;
        BuyCallback buyCallback;

        public InnerBuyParams(SkuDetails skuDetails, BuyCallback buyCallback) {
            this.skuDetails = skuDetails;
            this.buyCallback = buyCallback;
        }

        public void callbackFail(Error error) {
            if (buyCallback != null) {
                buyCallback.onFail(error);
            }
        }

        public void callbackSuccess(Purchase purchase) {
            if (buyCallback != null) {
                buyCallback.onSuccess(purchase);
            }
        }
    }
}
