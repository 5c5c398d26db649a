package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's pending purchases switch (see BillingClient; pending purchases are
 * always delivered).
 */
public final class PendingPurchasesParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
