// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (part of the billing stand-in, see BillingClient).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
