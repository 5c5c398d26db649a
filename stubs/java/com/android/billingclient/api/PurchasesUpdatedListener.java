package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's listener of a billing flow's end (see BillingClient).
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
