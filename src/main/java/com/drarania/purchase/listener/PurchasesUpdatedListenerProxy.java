/*
 * Wraps a PurchasesUpdatedListener and forwards each purchase update to it unchanged.
 */
package com.drarania.purchase.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Hands every callback to the wrapped PurchasesUpdatedListener.
 */
public class PurchasesUpdatedListenerProxy implements PurchasesUpdatedListener {

    private final PurchasesUpdatedListener listener;

    public PurchasesUpdatedListenerProxy(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // The purchase list may be null, as the annotation allows, and is passed through without a
        // check.
        listener.onPurchasesUpdated(billingResult, purchases);
    }
}
