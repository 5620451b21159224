// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing), which is not
// served here and needs the Play Store. It talks to StandInStore, an app store on this device that
// holds a catalog and the purchases a test puts there; nothing can be paid through it, so a billing
// flow ends unpaid. Answers come on the main thread, as the real client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    /**
     * Only six codes are defined here, while Play Billing's list also has ERROR,
     * ITEM_ALREADY_OWNED and others.
     */
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_DISCONNECTED = -1;
        int BILLING_UNAVAILABLE = 3;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null || !pendingPurchases) {
                throw new IllegalArgumentException("a listener and enablePendingPurchases() are required");
            }
            return new BillingClient(context, listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener updatedListener;
    private volatile boolean ready;
    private volatile boolean ended;

    /**
     * The context is dropped and nothing binds to a billing service, so
     * onBillingServiceDisconnected is never called.
     */
    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.updatedListener = listener;
    }

    public boolean isReady() {
        return ready && !ended;
    }

    public void startConnection(BillingClientStateListener listener) {
        // Always answers OK on the next main-loop turn unless endConnection came first, while the
        // real client can report the store unavailable.
        main.post(() -> {
            if (ended) {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Client is already closed"));
                return;
            }
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ended = true;
        ready = false;
    }

    private BillingResult notReady() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        main.post(() -> {
            if (!isReady()) {
                listener.onProductDetailsResponse(notReady(), new ArrayList<>());
                return;
            }
            List<ProductDetails> found = new ArrayList<>();
            for (QueryProductDetailsParams.Product p : params.products) {
                ProductDetails d = StandInStore.product(p.productId, p.productType);
                if (d != null) {
                    found.add(d);
                }
            }
            listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        main.post(() -> {
            if (!isReady()) {
                listener.onQueryPurchasesResponse(notReady(), new ArrayList<>());
                return;
            }
            listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""),
                    StandInStore.purchases(params.productType));
        });
    }

    /** The purchase screen opens, but this store takes no payment: the flow ends unpaid. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return notReady();
        }
        // No screen is shown and the activity and params are ignored: a ready client returns OK
        // and posts BILLING_UNAVAILABLE with a null list, while Play Billing opens its purchase
        // screen.
        main.post(() -> updatedListener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "No payment method on this store"), null));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        main.post(() -> listener.onAcknowledgePurchaseResponse(!isReady() ? notReady()
                : StandInStore.acknowledge(params.purchaseToken) ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned")));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        main.post(() -> listener.onConsumeResponse(!isReady() ? notReady()
                : StandInStore.consume(params.purchaseToken) ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"), params.purchaseToken));
    }
}
