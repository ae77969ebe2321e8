/*
 * Wraps a BillingClientStateListener and forwards both the setup result and the disconnect notice
 * to it unchanged.
 */
package com.drarania.purchase.listener;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingClientStateListener;

/**
 * Hands every callback to the wrapped BillingClientStateListener.
 */
public class BillingClientStateListenerProxy implements BillingClientStateListener {

    private final BillingClientStateListener listener;

    public BillingClientStateListenerProxy(BillingClientStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBillingServiceDisconnected() {
        // The wrapped listener is fixed at construction; a null one fails only when the first
        // callback arrives.
        listener.onBillingServiceDisconnected();
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        listener.onBillingSetupFinished(billingResult);
    }
}
