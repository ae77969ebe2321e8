/*
 * Stand-in for Google Play Billing (v4 API), which no registry serves: a plain store, see BillingClient.
 */
package com.android.billingclient.api;

public final class BillingFlowParams {
    SkuDetails skuDetails;
    SubscriptionUpdateParams subscriptionUpdateParams;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams subscriptionUpdateParams) {
            params.subscriptionUpdateParams = subscriptionUpdateParams;
            return this;
        }

        /**
         * A missing SkuDetails is accepted here; Play Billing's build() throws.
         */
        public BillingFlowParams build() {
            return params;
        }
    }

    public @interface ProrationMode {
        int IMMEDIATE_WITHOUT_PRORATION = 3;
    }

    public static final class SubscriptionUpdateParams {
        String oldSkuPurchaseToken;
        int prorationMode;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final SubscriptionUpdateParams params = new SubscriptionUpdateParams();

            public Builder setOldSkuPurchaseToken(String oldSkuPurchaseToken) {
                params.oldSkuPurchaseToken = oldSkuPurchaseToken;
                return this;
            }

            public Builder setReplaceSkusProrationMode(int prorationMode) {
                params.prorationMode = prorationMode;
                return this;
            }

            public SubscriptionUpdateParams build() {
                return params;
            }
        }
    }
}
