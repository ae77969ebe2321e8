package com.drarania.purchase;

import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;
import java.util.Map;

/**
 * Static entry point for billing: every call goes to the shared PurchaseDispatcher instance and
 * keeps no state of its own.
 */
public class PurchaseManager {

    /**
     * 调起支付的方法
     *
     * @param buyParams 购买相关参数
     * @see PurchaseDispatcher.BuyParams
     */
    public static void buy(PurchaseDispatcher.BuyParams buyParams) {
        PurchaseDispatcher.get().buy(buyParams);
    }

    /**
     * 消耗商品
     *
     * @param purchaseToken 凭证
     * @param listener      消费结果的监听
     */
    public static void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        PurchaseDispatcher.get().consumeAsync(purchaseToken, listener);
    }

    /**
     * SkuDetails 返回的商品相关信息
     *
     * @param skuId 商品id
     * @return 商品价格，单位：micro(e-6)
     */
    public static long getPriceAmountMicrosBySkuId(String skuId) {
        // The amount is in millionths of the currency unit, so a price of 1.99 comes back as
        // 1990000.
        return PurchaseDispatcher.get().getPriceAmountMicrosBySkuId(skuId);

    }

    /**
     * @param skuId 商品id
     * @return 价格，带币种符合的价格显示格式，举个列子：$1.99
     */
    public static String getPriceBySkuId(String skuId) {
        return PurchaseDispatcher.get().getPriceBySkuId(skuId);
    }

    /**
     * @param skuId 商品id
     * @return 币种名称，举个列子：USD
     */
    public static String getPriceCurrencyCodeBySkuId(String skuId) {
        return PurchaseDispatcher.get().getPriceCurrencyCodeBySkuId(skuId);
    }

    /**
     * 商品信息
     *
     * <p>
     * Key: skuId；Value: {@link  SkuDetails}
     * </p>
     */
    public static Map<String, SkuDetails> getSkuDetailsMap() {
        return PurchaseDispatcher.get().getSkuDetailsMap();
    }

    /**
     * 谷歌初始化完成
     */
    public static boolean icConnectionSuccess() {
        return PurchaseDispatcher.get().icConnectionSuccess();
    }

    /**
     * 支付初始化
     *
     * @param initParameter 初始化相关参数
     * @see InitParameter
     */
    public static void init(InitParameter initParameter) {
        PurchaseDispatcher.get().init(initParameter);
    }

    /**
     * Returns purchases of every SKU type in one list, unlike queryPurchases, which takes one
     * type.
     */
    public static List<Purchase> queryAllPurchases() {
        return PurchaseDispatcher.get().queryAllPurchases();
    }

    /**
     * 查询购买凭证
     *
     * @param skuType 商品类型
     */
    public static List<Purchase> queryPurchases(String skuType) {
        return PurchaseDispatcher.get().queryPurchases(skuType);
    }

    /**
     * 请求SkuDetails
     */
    public static void querySkuDetails(final String skuType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        PurchaseDispatcher.get().querySkuDetails(skuType, skuList, listener);
    }
}
