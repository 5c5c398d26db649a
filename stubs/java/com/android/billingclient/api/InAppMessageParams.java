/*
 * Ignores any category added; the built params carry nothing.
 */
package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's in-app messages params (see BillingClient).
 */
public final class InAppMessageParams {

    public static final class InAppMessageCategoryId {
        public static final int TRANSACTIONAL = 2;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder addInAppMessageCategoryToShow(int category) {
            return this;
        }

        public InAppMessageParams build() {
            return new InAppMessageParams();
        }
    }
}
