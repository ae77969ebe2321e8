/*
 * Wraps a ConsumeResponseListener and passes each consume result and its purchase token to it
 * unchanged.
 */
package com.drarania.purchase.listener;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

/**
 * Hands every callback to the wrapped ConsumeResponseListener.
 */
public class ConsumeResponseListenerProxy implements ConsumeResponseListener {

    private final ConsumeResponseListener listener;

    public ConsumeResponseListenerProxy(ConsumeResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
        // The wrapped listener is fixed at construction; a null one fails only here.
        listener.onConsumeResponse(billingResult, purchaseToken);
    }
}
