/*
 * Stand-in for Google Play Billing (v4 API), which no registry serves: a plain store, see BillingClient.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
