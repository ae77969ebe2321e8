/*
 * Stand-in for Google Play Billing (v4 API), which no registry serves: a plain store, see BillingClient.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
