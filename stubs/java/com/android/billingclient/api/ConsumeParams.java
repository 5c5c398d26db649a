/*
 * Carries a token; build allows none, unlike Play Billing, which throws.
 */
package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's consume params (see BillingClient).
 */
public final class ConsumeParams {
    final String purchaseToken;

    ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            return new ConsumeParams(purchaseToken);
        }
    }
}
