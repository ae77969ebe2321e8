/*
 * Wraps a SkuDetailsResponseListener and forwards each SKU details response to it unchanged.
 */
package com.drarania.purchase.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Hands every callback to the wrapped SkuDetailsResponseListener.
 */
public class SkuDetailsResponseListenerProxy implements SkuDetailsResponseListener {

    private final SkuDetailsResponseListener listener;

    public SkuDetailsResponseListenerProxy(SkuDetailsResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
        // The details list may be null, as the annotation allows, and reaches the wrapped listener
        // without a check.
        listener.onSkuDetailsResponse(billingResult, skuDetailsList);
    }
}
