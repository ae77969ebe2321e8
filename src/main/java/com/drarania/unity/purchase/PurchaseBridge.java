/*
 * Connects a Unity game to the billing dispatcher. Unity calls these static methods, and most of
 * them move their work onto the current activity's UI thread. Results go back through
 * UnitySendMessage, either to the handler object named in init or to the callback object passed
 * with each purchase. init has to run first, because its success callback loads owned purchases
 * and starts the SKU detail queries. Owned purchases and the in-app and subscription details are
 * cached in static fields, each guarded by its own lock, so Unity can read them later through the
 * query methods.
 */
package com.drarania.unity.purchase;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.drarania.purchase.BuyCallback;
import com.drarania.purchase.ConnectedCallback;
import com.drarania.purchase.InitParameter;
import com.drarania.purchase.PurchaseDispatcher;
import com.drarania.purchase.PurchaseManager;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PurchaseBridge {

    private static final String TAG = "PurchaseBridge";

    /**
     * Cached owned purchases. It is replaced by init's success callback, getPurchase,
     * queryAllPurchase and restore, grows on each successful buy, and shrinks when consumePurchase
     * succeeds. It stays null until some query returns a non-null list, and while it is null a
     * successful buy adds nothing.
     */
    private static List<Purchase> sPurchaseList;

    /**
     * Details from the last query of each type that returned OK with a non-empty list. They stay
     * null before that, and the query methods then return null to Unity.
     */
    private static List<SkuDetails> sInAppSkuDetails;
    private static List<SkuDetails> sSubSkuDetails;

    /**
     * Ids supplied to init, wrapped by Arrays.asList and reused for every detail query and retry.
     */
    private static List<String> sInAppSkuIds;
    private static List<String> sSubSkuIds;

    /**
     * Every retry increments this and nothing here resets it, so delays keep growing across
     * separate failures until the cap is reached.
     */
    private static int sRetryAttempt = 0;
    /**
     * Name of the Unity object that receives OnInitFailed, OnInitSucceed and OnSkuDetailsUpdate.
     * It is set before PurchaseManager.init starts, so the callbacks can rely on it.
     */
    private static String sMainMessageHandler;

    /**
     * Runs on the main looper, so delayed retries post their query on the main thread like the
     * first query does.
     */
    private static final Handler sReLoadHandler = new Handler(Looper.getMainLooper());

    /**
     * One lock per cached field, so reading details does not block purchase updates.
     */
    private static final Object sInAppSkuLock = new Object();
    private static final Object sSubSkuLock = new Object();
    private static final Object sPurchaseLock = new Object();

    /**
     * Queries in-app details first and subscription details only after the in-app query succeeds.
     * OnSkuDetailsUpdate is sent once every non-empty id list has loaded. A non-OK code or an
     * empty result counts as a failure and schedules the whole chain again, including an in-app
     * query that had already succeeded.
     */
    private static void QuerySkuDetails() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sInAppSkuIds != null && !sInAppSkuIds.isEmpty()) {
                    Log.i(TAG, "QuerySkuDetails InAppSkuIds");
                    PurchaseManager.querySkuDetails("inapp", sInAppSkuIds, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                    skuDetailsList != null && !skuDetailsList.isEmpty()) {
                                synchronized (sInAppSkuLock) {
                                    sInAppSkuDetails = skuDetailsList;
                                }
                                Log.i(TAG, "QuerySkuDetails InAppSkuIds success");
                                // The subscription query is nested in the in-app callback so the
                                // single update message waits for both results.
                                if (sSubSkuIds != null && !sSubSkuIds.isEmpty()) {
                                    PurchaseManager.querySkuDetails("subs", sSubSkuIds, new SkuDetailsResponseListener() {
                                        @Override
                                        public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                                    skuDetailsList != null && !skuDetailsList.isEmpty()) {
                                                synchronized (sSubSkuLock) {
                                                    sSubSkuDetails = skuDetailsList;
                                                }
                                                UnityPlayer.UnitySendMessage(sMainMessageHandler, "OnSkuDetailsUpdate", "");
                                            } else {
                                                reQuerySkuDetails();
                                            }
                                        }
                                    });
                                } else {
                                    UnityPlayer.UnitySendMessage(sMainMessageHandler, "OnSkuDetailsUpdate", "");
                                }
                            } else {
                                reQuerySkuDetails();
                            }
                        }
                    });
                } else if (sSubSkuIds != null && !sSubSkuIds.isEmpty()) {
                    PurchaseManager.querySkuDetails("subs", sSubSkuIds, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                    skuDetailsList != null && !skuDetailsList.isEmpty()) {
                                synchronized (sSubSkuLock) {
                                    sSubSkuDetails = skuDetailsList;
                                }
                                UnityPlayer.UnitySendMessage(sMainMessageHandler, "OnSkuDetailsUpdate", "");
                            } else {
                                reQuerySkuDetails();
                            }
                        }
                    });
                } else {
                    Log.i(TAG, "QuerySkuDetails InAppSkuIds and SubSkuIds is empty");
                    UnityPlayer.UnitySendMessage(sMainMessageHandler, "OnSkuDetailsUpdate", "");
                }
            }
        });
    }

    /**
     * Consumes the purchase asynchronously. On OK it removes every cached purchase whose token
     * equals the token reported back. Nothing is sent to Unity either way; a failure is only
     * logged.
     */
    public static void consumePurchase(String purchaseToken) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "startConsumePurchase: " + purchaseToken);
                PurchaseManager.consumeAsync(purchaseToken, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String consumePurchaseToken) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            synchronized (sPurchaseLock) {
                                if (sPurchaseList != null) {
                                    for (int i = 0; i < sPurchaseList.size(); i++) {
                                        Purchase purchase = sPurchaseList.get(i);
                                        if (purchase.getPurchaseToken().equals(consumePurchaseToken)) {
                                            Log.i(TAG, "consumePurchase: " + consumePurchaseToken);
                                            sPurchaseList.remove(i);
                                            // Stepping back rechecks the element that shifted into
                                            // index i. Example: with [A, B, B] and token B,
                                            // removing index 1 sets i to 0, the loop moves to 1,
                                            // and the second B is removed too.
                                            i--;
                                        }
                                    }
                                    Log.i(TAG, "purchase count : " + sPurchaseList.size());
                                }
                            }
                            Log.i(TAG, "consumePurchaseSucceed: " + consumePurchaseToken);
                        } else {
                            Log.i(TAG, "consumePurchaseFailed: " + com.drarania.purchase.Error.create(billingResult.getResponseCode(), billingResult.getDebugMessage()));
                        }

                    }
                });
            }
        });
    }

    /**
     * Refreshes the cache from the dispatcher and keeps the old cache when the query returns null.
     * It then returns the first purchase whose SKU list contains sku, or null. With the empty
     * oldSkuId from the two-argument purchase, a match needs a purchase that lists an empty SKU.
     */
    public static Purchase getPurchase(String sku) {
        List<Purchase> purchases = PurchaseManager.queryAllPurchases();
        synchronized (sPurchaseLock) {
            if (purchases != null) {
                sPurchaseList = purchases;
            }

            if (sPurchaseList == null) {
                return null;
            }
            for (Purchase purchase : sPurchaseList) {
                if (purchase.getSkus().contains(sku)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    /**
     * Stores the ids and handler name on the UI thread, then starts the dispatcher. A failed
     * connection sends OnInitFailed with the error code. On success the purchase cache is filled
     * before the detail query is posted. OnInitSucceed can therefore reach Unity before the
     * details, which are announced later by OnSkuDetailsUpdate.
     */
    public static void init(boolean isShowLog, String unionId, String messageHandler, String[] inAppSkuIds, String[] subSkuIds) {
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              sInAppSkuIds = Arrays.asList(inAppSkuIds);
                              sSubSkuIds = Arrays.asList(subSkuIds);
                              sMainMessageHandler = messageHandler;
                              InitParameter initParameter = new InitParameter.Builder(UnityPlayer.currentActivity)
                                      .setProductionId(unionId)
                                      .setIsShowLog(isShowLog)
                                      .setInAppSkuList(sInAppSkuIds)
                                      .setSubsSkuList(sSubSkuIds)
                                      .setConnectedCallback(new ConnectedCallback() {
                                          @Override
                                          public void onFail(com.drarania.purchase.Error error) {
                                              Log.i(TAG, "init onFailed: " + error.getMsg());
                                              UnityPlayer.UnitySendMessage(sMainMessageHandler, "OnInitFailed", String.valueOf(error.getCode()));
                                          }

                                          @Override
                                          public void onSuccess() {
                                              Log.i(TAG, "init onSuccess");
                                              synchronized (sPurchaseLock) {
                                                  sPurchaseList = PurchaseManager.queryAllPurchases();
                                              }
                                              QuerySkuDetails();
                                              UnityPlayer.UnitySendMessage(sMainMessageHandler, "OnInitSucceed", "");
                                          }
                                      })
                                      .build();
                              PurchaseManager.init(initParameter);
                          }
                      }
        );
    }

    /**
     * A plain purchase with an empty old SKU, so no replacement is attached unless getPurchase
     * matches it.
     */
    public static void purchase(final String skuId, final String callback) {
        purchase("", skuId, callback);
    }

    /**
     * callback names the Unity object that receives OnFail with the error code, or OnSuccess with
     * the purchase's original JSON. If a purchase is found for oldSkuId, its token and order id
     * are attached as the SKU being replaced.
     */
    public static void purchase(final String oldSkuId, final String skuId, final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PurchaseDispatcher.BuyParams buyParams = new PurchaseDispatcher.BuyParams(UnityPlayer.currentActivity, skuId)
                        .setBuyCallback(new BuyCallback() {
                            @Override
                            public void onFail(com.drarania.purchase.Error error) {
                                Log.i(TAG, "buy onFail: " + error.getMsg());
                                UnityPlayer.UnitySendMessage(callback, "OnFail", String.valueOf(error.getCode()));
                            }

                            @Override
                            public void onSuccess(Purchase purchase) {
                                // The new purchase is added to the cache so consumePurchase can
                                // find its token before the next refresh.
                                synchronized (sPurchaseLock) {
                                    if (sPurchaseList != null) {
                                        sPurchaseList.add(purchase);
                                    }
                                }
                                Log.i(TAG, "buy onSuccess: " + purchase.toString());
                                UnityPlayer.UnitySendMessage(callback, "OnSuccess", purchase.getOriginalJson());
                            }
                        });
                // getPurchase also replaces the cache with a fresh query before it searches.
                Purchase oldPurchase = getPurchase(oldSkuId);
                if (oldPurchase != null) {
                    Log.i(TAG, "purchase: oldSku" + oldPurchase);
                    buyParams.setOldSku(oldSkuId, oldPurchase.getPurchaseToken(), oldPurchase.getOrderId());
                }
                PurchaseManager.buy(buyParams);
            }
        });
    }

    /**
     * Uses the same refresh-with-fallback as getPurchase. It returns null only when no list has
     * ever been obtained; otherwise it returns an array copy of the cache.
     */
    public static Purchase[] queryAllPurchase() {
        List<Purchase> purchases = PurchaseManager.queryAllPurchases();

        synchronized (sPurchaseLock) {
            if (purchases != null) {
                sPurchaseList = purchases;
            }
            if (sPurchaseList == null) {
                return null;
            }

            Purchase[] allPurchases = new Purchase[sPurchaseList.size()];
            return sPurchaseList.toArray(allPurchases);
        }
    }

    /**
     * Returns each cached in-app detail's original JSON in list order, or null before the first
     * successful in-app query.
     */
    public static String[] queryInAppSkuDetails() {
        synchronized (sInAppSkuLock) {
            if (sInAppSkuDetails == null) {
                return null;
            }
            String[] skuDetails = new String[sInAppSkuDetails.size()];

            for (int i = 0; i < sInAppSkuDetails.size(); i++) {
                skuDetails[i] = sInAppSkuDetails.get(i).getOriginalJson();
            }
            return skuDetails;
        }
    }

    /**
     * Returns each cached subscription detail's original JSON in list order, or null before the
     * first successful subscription query.
     */
    public static String[] querySubSkuDetails() {
        synchronized (sSubSkuLock) {
            if (sSubSkuDetails == null) {
                return null;
            }
            String[] skuDetails = new String[sSubSkuDetails.size()];

            for (int i = 0; i < sSubSkuDetails.size(); i++) {
                skuDetails[i] = sSubSkuDetails.get(i).getOriginalJson();
            }
            return skuDetails;
        }
    }

    // Retries with exponential backoff, capped at 2^8 seconds
    private static void reQuerySkuDetails() {
        sRetryAttempt++;
        // Example: the first retry waits 2 s and the second 4 s, and the eighth and every later
        // retry waits 256 s.
        long delayMilliseconds = TimeUnit.SECONDS
                .toMillis((long) Math.pow(2, Math.min(8, sRetryAttempt)));

        sReLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                QuerySkuDetails();
            }
        }, delayMilliseconds);
    }

    /**
     * Only refreshes the purchase cache; it returns nothing and sends no message. A null query
     * result leaves the old cache in place.
     */
    public static void restore() {
        List<Purchase> purchases = PurchaseManager.queryAllPurchases();

        if (purchases == null) {
            return;
        }

        synchronized (sPurchaseLock) {
            sPurchaseList = purchases;
        }
    }


    /**
     * Depends on UnityPlayer.currentActivity, so every UI-thread entry point needs a live activity
     * when it is called.
     */
    private static void runOnUiThread(Runnable run) {
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(run);
    }

}
