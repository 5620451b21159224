// Stand-in for Play Billing's PurchasesUpdatedListener (part of the billing stand-in, see BillingClient).
package com.android.billingclient.api;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, java.util.List<Purchase> list);
}
