/*
 * Carries the products and the account and profile ids copied into the purchase's JSON; the
 * BillingClient stub reads only the first product and never its offer token.
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's billing flow params (see BillingClient).
 */
public final class BillingFlowParams {

    public static final class ProductDetailsParams {
        final ProductDetails details;
        final String offerToken;

        ProductDetailsParams(ProductDetails details, String offerToken) {
            this.details = details;
            this.offerToken = offerToken;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails details;
            private String offerToken;

            public Builder setProductDetails(ProductDetails details) {
                this.details = details;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                this.offerToken = offerToken;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(details, offerToken);
            }
        }
    }

    final List<ProductDetailsParams> details;
    final String accountId;
    final String profileId;

    BillingFlowParams(List<ProductDetailsParams> details, String accountId, String profileId) {
        this.details = details;
        this.accountId = accountId;
        this.profileId = profileId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<ProductDetailsParams> details;
        private String accountId;
        private String profileId;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> details) {
            this.details = details;
            return this;
        }

        public Builder setObfuscatedAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String profileId) {
            this.profileId = profileId;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(details, accountId, profileId);
        }
    }
}
