// Stand-in for the Play Store's side of billing (catalog and owned purchases); part of the billing
// stand-in. Empty until a test puts products or a purchase in it; it never takes a payment.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInStore {

    private static final Map<String, ProductDetails> catalog = new ConcurrentHashMap<>();
    private static final List<Purchase> owned = new CopyOnWriteArrayList<>();

    private StandInStore() {
    }

    /** Lists a product: a one-time product (inapp) or a subscription (subs) with one offer. */
    public static void addProduct(String productId, String productType, String title, String formattedPrice) {
        catalog.put(productType + "/" + productId, new ProductDetails(productId, productType, title, formattedPrice));
    }

    /** A purchase the account already owns (only a test sets one; this store cannot sell). */
    public static void addPurchase(Purchase purchase) {
        owned.add(purchase);
    }

    public static void clear() {
        catalog.clear();
        owned.clear();
    }

    static ProductDetails product(String productId, String productType) {
        return catalog.get(productType + "/" + productId);
    }

    static List<Purchase> purchases(String productType) {
        List<Purchase> out = new ArrayList<>();
        for (Purchase p : owned) {
            ProductDetails d = product(p.getProducts().isEmpty() ? "" : p.getProducts().get(0), productType);
            if (d != null) {
                out.add(p);
            }
        }
        return out;
    }

    static boolean acknowledge(String token) {
        for (Purchase p : owned) {
            if (p.getPurchaseToken().equals(token)) {
                p.acknowledged = true;
                return true;
            }
        }
        return false;
    }

    static boolean consume(String token) {
        return owned.removeIf(p -> p.getPurchaseToken().equals(token));
    }
}
