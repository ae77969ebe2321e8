/*
 * Wraps an AcknowledgePurchaseResponseListener and passes each acknowledge result to it unchanged.
 */
package com.drarania.purchase.listener;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;

/**
 * Hands every callback to the wrapped AcknowledgePurchaseResponseListener.
 */
public class AcknowledgePurchaseResponseListenerProxy implements AcknowledgePurchaseResponseListener {

    private final AcknowledgePurchaseResponseListener listener;

    public AcknowledgePurchaseResponseListenerProxy(AcknowledgePurchaseResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        // The wrapped listener is fixed at construction; a null one fails only when a result
        // arrives.
        listener.onAcknowledgePurchaseResponse(billingResult);
    }
}
