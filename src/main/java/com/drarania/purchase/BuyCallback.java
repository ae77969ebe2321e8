package com.drarania.purchase;

import com.android.billingclient.api.Purchase;

/**
 * buy 回调方法
 */
public interface BuyCallback {

    /**
     * 失败回调
     *
     * @param error
     */
    void onFail(Error error);

    /**
     * 成功回调
     *
     * @param purchase
     */
    void onSuccess(Purchase purchase);
}
