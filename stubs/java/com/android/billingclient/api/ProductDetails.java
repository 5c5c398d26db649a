/*
 * Holds one price and wraps it on each call into a one-time offer or a single-phase subscription
 * offer, by product type.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play Billing's product details (see BillingClient): one price, as a one-time offer
 * for an in-app product or as a subscription's single offer and pricing phase.
 */
public final class ProductDetails {

    public static final class OneTimePurchaseOfferDetails {
        final PricingPhase price;

        OneTimePurchaseOfferDetails(PricingPhase price) {
            this.price = price;
        }

        public long getPriceAmountMicros() {
            return price.micros;
        }

        public String getPriceCurrencyCode() {
            return price.currency;
        }

        public String getFormattedPrice() {
            return price.formatted;
        }
    }

    public static final class PricingPhase {
        final long micros;
        final String currency;
        final String formatted;

        PricingPhase(long micros, String currency, String formatted) {
            this.micros = micros;
            this.currency = currency;
            this.formatted = formatted;
        }

        public long getPriceAmountMicros() {
            return micros;
        }

        public String getPriceCurrencyCode() {
            return currency;
        }

        public String getFormattedPrice() {
            return formatted;
        }
    }

    public static final class PricingPhases {
        final List<PricingPhase> phases;

        PricingPhases(List<PricingPhase> phases) {
            this.phases = phases;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return phases;
        }
    }

    public static final class SubscriptionOfferDetails {
        final String offerToken;
        final PricingPhases phases;

        SubscriptionOfferDetails(String offerToken, PricingPhases phases) {
            this.offerToken = offerToken;
            this.phases = phases;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return phases;
        }
    }

    private final String productId;
    private final String productType;
    private final PricingPhase price;

    ProductDetails(String productId, String productType, long micros, String currency, String formatted) {
        this.productId = productId;
        this.productType = productType;
        this.price = new PricingPhase(micros, currency, formatted);
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Returns the product id, where Play Billing gives the name set in the Play Console.
     */
    public String getName() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails(price) : null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        // The offer token is made up as "offer-" plus the product id, e.g. "offer-vip" for id vip.
        return BillingClient.ProductType.SUBS.equals(productType) ? Collections.singletonList(new SubscriptionOfferDetails(
                "offer-" + productId, new PricingPhases(Collections.singletonList(price)))) : null;
    }
}
