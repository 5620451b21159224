// Stand-in for Play Billing's ProductDetailsResponseListener (part of the billing stand-in, see BillingClient).
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, java.util.List<ProductDetails> list);
}
