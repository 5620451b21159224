/*
 * Connects to Google Play Billing only when needed and reports product lists, purchase outcomes,
 * acknowledgements and consumptions as MessageResult objects, with code 0 for success and -1 for
 * failure. A purchase goes from startStorePurchase through connect to queryPurchase. If the user
 * already owns the requested product, that purchase is reported at once. Otherwise
 * queryProductInfoByProductId fetches the product details and launches the billing flow, whose
 * outcome later arrives in onPurchasesUpdated. Both paths end in purchaseFinished. The pending
 * order's params and callback sit in shared fields that the asynchronous callbacks read, so a new
 * startStorePurchase replaces them for any flow still running. Two static helpers open the store
 * listing and the in-app review flow.
 */
package com.sybedor.game.social;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kp.cloud.game.utils.Logger;

/**
 * connect registers this instance as the client's purchase listener, so results from every billing
 * flow it launches arrive in onPurchasesUpdated here.
 */
public class GoogleBilling implements PurchasesUpdatedListener {
    private static final String TAG = "GoogleBilling";

    /**
     * These are the values of mConnState. CONN_LOADING makes connect return early while an attempt
     * is running, and only disconnect sets CONN_CLOSED.
     */
    public static final int CONN_NONE = 0;
    public static final int CONN_LOADING = 1;
    public static final int CONN_SUCCESS = 2;
    public static final int CONN_FAILURE = 3;
    public static final int CONN_CLOSED = 4;

    /**
     * The status of order payment record.
     */
    private static final int STATUS_FAILED = 0;
    /**
     * The status of order payment record.
     */
    private static final int STATUS_PURCHASED = 1;
    /**
     * The status of order payment record.
     */
    private static final int STATUS_PENDING = 2;
    /**
     * The status of order payment record.
     */
    private static final int STATUS_CANCELLED = 3;

    private static final int MAX_CONNECT_COUNT = 10;
    /**
     * It is written by connect, by its setup callbacks and by disconnect. The only value ever read
     * is CONN_LOADING, both in connect and in the disconnect callback.
     */
    private int mConnState = CONN_NONE;
    /**
     * connect rebuilds this client whenever it is null or not ready. Acknowledge and consume use
     * it only if isReady() is already true.
     */
    BillingClient mBillingClient;
    Activity mActivity;
    /**
     * These hold the callback and params of the latest startStorePurchase. The purchase callbacks
     * read these fields, so every result goes to whichever order was started last.
     */
    ResultListener mPayListener;
    PayParams mPayParams;

    /**
     * build throws IllegalArgumentException when the activity is null. Otherwise it gives the same
     * object as calling the constructor directly.
     */
    public static class Builder {
        private Activity activity;
        private ResultListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public GoogleBilling build() {
            if (activity == null) {
                throw new IllegalArgumentException("Activity must be set");
            }

            return new GoogleBilling(activity);
        }

        public static Builder newBuilder(Activity activity) {
            return new Builder(activity);
        }
    }

    /**
     * No connection is made here. The billing client is created lazily by the first call that goes
     * through connect.
     */
    public GoogleBilling(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Neither method is called when connect returns early because an attempt is still loading.
     */
    private interface ConnectionListener {
        void connectSuccess();
        void connectFailure(String message);
    }

    /**
     * A client that is already ready is reused and success is reported synchronously. Otherwise a
     * fresh client is built and the result is reported asynchronously from the setup callbacks.
     */
    private void connect(final ConnectionListener listener) {
        // A call made while an earlier attempt is loading is dropped. Its listener never runs, so
        // a getProducts or startStorePurchase made then never receives a result.
        if (mConnState == CONN_LOADING) {
            return;
        }
        if (mBillingClient != null && mBillingClient.isReady()) {
            mConnState = CONN_SUCCESS;
            if (listener != null) {
                listener.connectSuccess();
            }
        } else {
            mConnState = CONN_LOADING;
            // enablePendingPurchases lets purchases in the PENDING state reach onPurchasesUpdated,
            // where purchaseFinished maps them to STATUS_PENDING.
            mBillingClient = BillingClient.newBuilder(mActivity)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                    // Any response code other than OK counts as a failure and leaves mConnState at
                    // CONN_FAILURE.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                        // The BillingClient is ready.
                        mConnState = CONN_SUCCESS;
                        if (listener != null) {
                            listener.connectSuccess();
                        }
                    } else {
                        mConnState = CONN_FAILURE;
                        if (listener != null) {
                            // The message has the form debugMessage(code): a debug message "x"
                            // with code 3 gives "x(3)". The callers in this class ignore it and
                            // report a fixed text instead.
                            listener.connectFailure(String.format("%s(%d)",
                                    billingResult.getDebugMessage(), billingResult.getResponseCode()));
                        }
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    // Only a drop during the first attempt is reported to the listener. A drop
                    // after success just marks the state as failed. The next connect then rebuilds
                    // the client, because isReady() is false.
                    if (mConnState == CONN_LOADING) {
                        mConnState = CONN_FAILURE;
                        if (listener != null) {
                            listener.connectFailure("Billing Service Disconnected");
                        }
                    }
                    mConnState = CONN_FAILURE;
                }
            });
        }
    }

    /**
     * The state is set to closed even when no client exists. A later connect still works, because
     * an ended client is not ready and gets replaced.
     */
    public void disconnect() {
        Logger.info(TAG, "disconnect");
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
        mConnState = CONN_CLOSED;
    }

    /**
     * Each outcome of this class reaches its caller through this interface. Code 0 means success
     * and -1 means failure, and any data is in the receive map.
     */
    public interface ResultListener {
        void onResult(MessageResult result);
    }

    /**
     * The listener must be non-null. It receives either the product list or -1 with "Billing
     * connect failure".
     */
    public void getProducts(final List<ProductParams> params, final ResultListener listener) {
        connect(new ConnectionListener() {
            @Override
            public void connectSuccess() {
                queryProducts(params, listener);
            }
            @Override
            public void connectFailure(String message) {
                Logger.error(TAG, "GoogleBilling -> getProducts -> Billing connect failure");
                listener.onResult(MessageResult.newBuilder(-1, "Billing connect failure").build());
            }
        });
    }

    /**
     * One query product is built per entry with the caller's id and type, and all of them go out
     * in a single details request.
     */
    private void queryProducts(List<ProductParams> subList, final ResultListener listener) {
        try {
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            for (int i = 0; i < subList.size(); i++) {
                ProductParams productParams = subList.get(i);
                productList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productParams.getProductId())
                        .setProductType(productParams.getProductType())
                        .build());
            }
            QueryProductDetailsParams productsQueryParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();

            mBillingClient.queryProductDetailsAsync(productsQueryParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(com.android.billingclient.api.BillingResult billingResult, List<ProductDetails> list) {
                    // Success is judged by a non-empty list, not by the response code. A null or
                    // empty list reports debugMessage(code) as -1. Ids the store does not return
                    // are simply absent from the result.
                    if (list != null && list.size() > 0) {
                        List<Map<String, Object>> products = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            ProductDetails product = list.get(i);
                            String pricing = "";
                            // A subscription shows the formatted price of the first pricing phase
                            // of its first offer. A one-time product shows its offer price. price
                            // stays an empty string when neither exists.
                            if (BillingClient.ProductType.SUBS.equals(product.getProductType())) {
                                if (product.getSubscriptionOfferDetails() != null && product.getSubscriptionOfferDetails().size() > 0
                                        && product.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().size() > 0)
                                    pricing = product.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                            } else {
                                if (product.getOneTimePurchaseOfferDetails() != null) {
                                    pricing = product.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                }
                            }

                            Map<String, Object> info = new HashMap<>();
                            info.put("product_id", product.getProductId());
                            info.put("title", product.getTitle());
                            info.put("price", pricing);
                            products.add(info);
                        }

                        // The receive map holds the key products, which maps to a list of maps
                        // with the keys product_id, title and price.
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("products", products);
                        listener.onResult(MessageResult.newBuilder(0, "").setReceive(resultMap).build());
                    } else {
                        String debugMessage = billingResult.getDebugMessage();
                        int responseCode = billingResult.getResponseCode();
                        listener.onResult(MessageResult.newBuilder(-1,
                                String.format("%s(%d)", debugMessage, responseCode)).build());
                    }
                }
            });
        } catch (Exception e) {
            // This catches exceptions thrown while the query is built or sent, before any callback
            // runs, and reports them as -1 with the exception message.
            Logger.error(TAG, "Google billingClient.getProducts exception: " + e.getMessage());
            listener.onResult(MessageResult.newBuilder(-1, e.getMessage()).build());
        }
    }

    @Override
    public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List<Purchase> list) {
        Logger.info(TAG, "PurchasesUpdatedListener -> " + billingResult.getDebugMessage() + "(" + billingResult.getResponseCode()
                + ") " + (list != null ? list.size() : 0));
        List<Purchase> matchPurchaseList = null;

        if (list != null && list.size() > 0) {
            matchPurchaseList = new ArrayList<>();
            for (Purchase purchase : list) {
                if (purchase.getProducts().contains(mPayParams.getProductId())) {
                    matchPurchaseList.add(purchase);
                }
            }
        }

        // A match is reported through purchaseFinished as a new order, so old_order is false.
        if (matchPurchaseList != null && matchPurchaseList.size() > 0) {
            Purchase firstPurchase = matchPurchaseList.get(0);
            Logger.info(TAG, "PurchasesUpdatedListener -> purchase[0] -> " + firstPurchase);
            Logger.info(TAG, "PurchasesUpdatedListener -> purchase.purchaseState -> " + firstPurchase.getPurchaseState());
            purchaseFinished(firstPurchase, false);
        } else {
            // Any null or empty list, and any list with no matching product, gives -1 with
            // STATUS_FAILED and the caller's own order id.
            Logger.error(TAG, "!!!!!!! isNullOrEmpty");
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("status", GoogleBilling.STATUS_FAILED);
            resultMap.put("order_id", mPayParams.getOrderId());
            resultMap.put("old_order", false);
            if (mPayListener != null) {
                mPayListener.onResult(MessageResult.newBuilder(-1,
                                String.format("%s(%d)", billingResult.getDebugMessage(), billingResult.getResponseCode()))
                        .setReceive(resultMap).build());
            }
        }
    }

    /**
     * params and callback are stored before connecting, so every later callback of this flow
     * reports to this callback.
     */
    public void startStorePurchase(final PayParams params, final ResultListener callback) {
        Logger.info(TAG, "GoogleBilling -> startStorePurchase -> " + params.getProductId() + " - " + params.getOrderId());
        mPayListener = callback;
        mPayParams = params;

        connect(new ConnectionListener() {
            @Override
            public void connectSuccess() {
                queryPurchase(params);
            }
            @Override
            public void connectFailure(String message) {
                Logger.error(TAG, "GoogleBilling -> startStorePurchase -> Billing connect failure");
                // On a connection failure the callback is called directly and no status map is
                // attached.
                callback.onResult(MessageResult.newBuilder(-1, "Billing connect failure").build());
            }
        });
    }

    /**
     * Purchases the user already owns are listed for the product type before any new billing flow
     * is started.
     */
    private void queryPurchase(PayParams params) {
        try {
            final PayParams payParams = params;
            Logger.info(TAG, "queryPurchase -> " + payParams.getOrderId());
            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(payParams.getProductType())
                    .build();
            // The callback scans the returned purchases and either reports an owned one or goes on
            // to start a new purchase.
            mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(com.android.billingclient.api.BillingResult billingResult, List<Purchase> matchPurchaseList) {
                    Logger.info(TAG, "queryPurchase -> billingResult -> " + billingResult);
                    try {
                        // The first owned purchase whose products include the requested product id
                        // is reported and skips the billing flow for this order.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && matchPurchaseList != null) {
                            for (Purchase purchase : matchPurchaseList) {
                                if (purchase.getProducts().contains(payParams.getProductId())) {
                                    Logger.info(TAG, "queryPurchase -> matchPurchase -> " + purchase);
                                    purchaseFinished(purchase, true);
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // After this error is reported, execution continues to the product-details
                        // query below.
                        Logger.error(TAG, "Google billingClient.queryPurchasesAsync exception: " + e.getMessage());
                        mPayListener.onResult(MessageResult.newBuilder(-1, e.getMessage()).build());
                    }
                    // This is reached when the query failed, returned no list or held no matching
                    // purchase. The order then goes on to a new billing flow.
                    queryProductInfoByProductId(payParams);
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, "Google billingClient.queryPurchase exception: " + e.getMessage());
            mPayListener.onResult(MessageResult.newBuilder(-1, e.getMessage()).build());
        }
    }

    /**
     * The store's purchase state is mapped to this class's status codes, and the result is
     * reported with code 0 even when the status is pending, cancelled or failed. Callers must
     * therefore read status.
     */
    private void purchaseFinished(Purchase purchase, boolean isOldOrder) {
        if (purchase == null) {
            return;
        }

        // oldOrderId is filled only for purchases found by queryPurchase. It is only logged and
        // never added to the result map.
        String oldOrderId = "";
        if (isOldOrder && purchase.getAccountIdentifiers() != null) {
            oldOrderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        }

        // STATUS_CANCELLED is the default for any state value not listed below. UNSPECIFIED_STATE
        // maps to STATUS_FAILED.
        int status = GoogleBilling.STATUS_CANCELLED;
        switch (purchase.getPurchaseState()) {
            case Purchase.PurchaseState.PENDING: {
                status = GoogleBilling.STATUS_PENDING;
                break;
            }
            case Purchase.PurchaseState.PURCHASED: {
                status = GoogleBilling.STATUS_PURCHASED;
                break;
            }
            case Purchase.PurchaseState.UNSPECIFIED_STATE: {
                status = GoogleBilling.STATUS_FAILED;
                break;
            }
        }

        Logger.info(TAG, "queryPurchase -> matchPurchaseList[0].purchaseState -> " + purchase.getPurchaseState());
        Logger.info(TAG, "queryPurchase -> " + purchase.getOrderId()
                + " -> isOldOrder: " + isOldOrder + " -> oldOrderId: " + oldOrderId + " -> IsAcknowledged: " + purchase.isAcknowledged() );
        Logger.info(TAG, "----channelToken---- \n " + purchase.getPurchaseToken());

        // purchase_time is the purchase time in milliseconds, written as a decimal string: 12345
        // becomes "12345".
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("status", status);
        resultMap.put("order_id", purchase.getOrderId());
        resultMap.put("old_order", isOldOrder);
        resultMap.put("token", purchase.getPurchaseToken());
        resultMap.put("signature", purchase.getSignature());
        resultMap.put("is_acknowledged", purchase.isAcknowledged());
        resultMap.put("purchase_time", "" + purchase.getPurchaseTime());
        resultMap.put("original_json", purchase.getOriginalJson());
        // order_id here is the store's order id, while the failure path in onPurchasesUpdated
        // reports the caller's order id under the same key.
        mPayListener.onResult(MessageResult.newBuilder(0, "success").setReceive(resultMap).build());
    }

    /**
     * Details are fetched for the single requested product and then the purchase screen is
     * launched. The outcome arrives later in onPurchasesUpdated, not here.
     */
    private void queryProductInfoByProductId(PayParams params) {
        try {
            final PayParams payParams = params;
            Logger.info(TAG, "getProductInfoByProductId -> " + payParams.getOrderId() + " -> " + payParams.getProductId() + " -> " + payParams.getProductType());
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(payParams.getProductId())
                    .setProductType(payParams.getProductType())
                    .build();

            QueryProductDetailsParams productsQueryParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(Arrays.asList(product))
                            .build();
            mBillingClient.queryProductDetailsAsync(productsQueryParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(com.android.billingclient.api.BillingResult billingResult, List<ProductDetails> list) {
                    Logger.info(TAG, "queryProductDetailsAsync -> " + billingResult.getResponseCode() + " -> " + (list != null ? list.size() : 0));
                    // Unlike queryProducts, this needs an OK response code as well as a non-empty
                    // list.
                    if (billingResult.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.OK
                            && list != null && list.size() > 0)
                    {
                        // Only the first returned details object is used, because the query asked
                        // for one product.
                        ProductDetails productDetails = list.get(0);
                        Logger.info(TAG, "queryProductDetailsAsync -> only one  -> " + productDetails.toString());
                        // A subscription uses the first offer's token. For a one-time product the
                        // token stays an empty string.
                        String offerToken = "";
                        if (productDetails.getSubscriptionOfferDetails() != null
                                && productDetails.getSubscriptionOfferDetails().size() > 0)
                            offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();

                        BillingFlowParams.ProductDetailsParams productDetailsParams =
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetails)
                                        .setOfferToken(offerToken)
                                        .build();

                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                        productDetailsParamsList.add(productDetailsParams);

                        // The caller's order id and profile id are attached to the flow as the
                        // account and profile identifiers. purchaseFinished reads the profile
                        // identifier back from the purchase for old orders.
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .setObfuscatedAccountId(payParams.getOrderId())
                                .setObfuscatedProfileId(payParams.getProfileId())
                                .build();
                        // Results from the purchase screen are delivered to onPurchasesUpdated on
                        // this object.
                        mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
                    } else {
                        // A failed details query reports debugMessage(code) as -1 with no status
                        // map.
                        mPayListener.onResult(MessageResult.newBuilder(-1,
                                        String.format("%s(%d)", billingResult.getDebugMessage(), billingResult.getResponseCode()))
                                .build());
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, "Google billingClient.queryProductInfoByProductId exception: " + e.getMessage());
            mPayListener.onResult(MessageResult.newBuilder(-1, e.getMessage()).build());
        }
    }

    /**
     * No connection is made here. It needs a client made ready by an earlier getProducts or
     * startStorePurchase, or it reports -1 at once.
     */
    public void payAcknowledgeChannelOrder(String channelToken, final ResultListener listener) {
        Logger.info(TAG, "acknowledgeChannelOrder -> " + channelToken);

        if (mBillingClient == null || !mBillingClient.isReady()) {
            Logger.error(TAG, "GoogleBilling -> acknowledgeChannelOrder -> Billing connect failure");
            listener.onResult(MessageResult.newBuilder(-1, "Billing connect failure").build());
            return;
        }

        try {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(channelToken)
                    .build();

            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(com.android.billingclient.api.BillingResult billingResult) {
                    // On success the receive map holds response_code and debug_message.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("response_code", billingResult.getResponseCode());
                        resultMap.put("debug_message", billingResult.getDebugMessage());
                        listener.onResult(MessageResult.newBuilder(0, "success").setReceive(resultMap).build());
                    } else {
                        Logger.error(TAG, String.format("acknowledgeChannelOrder -> error -> %s(%s)",
                                billingResult.getDebugMessage(),
                                billingResult.getResponseCode()));
                        listener.onResult(MessageResult.newBuilder(-1,
                                String.format("%s(%d)", billingResult.getDebugMessage(), billingResult.getResponseCode()))
                                .build());
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, "GoogleBilling acknowledgeChannelOrder exception: " + e.getMessage());
            listener.onResult(MessageResult.newBuilder(-1, e.getMessage()).build());
        }
    }

    /**
     * This follows the same readiness rule and result shape as the acknowledge call, but consumes
     * by purchase token. Consuming lets a one-time product be bought again.
     */
    public void payConsumeChannelOrder(String purchaseToken, final ResultListener listener) {
        Logger.info(TAG, "consumeChannelOrder -> " + purchaseToken);

        if (mBillingClient == null || !mBillingClient.isReady()) {
            Logger.error(TAG, "GoogleBilling -> consumeChannelOrder -> Billing connect failure");
            listener.onResult(MessageResult.newBuilder(-1, "Billing connect failure").build());
            return;
        }

        try {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build();

            mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(com.android.billingclient.api.BillingResult billingResult, String s) {
                    // On success the receive map holds the response code and debug message, just
                    // as acknowledgement does.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("response_code", billingResult.getResponseCode());
                        resultMap.put("debug_message", billingResult.getDebugMessage());
                        listener.onResult(MessageResult.newBuilder(0, "success").setReceive(resultMap).build());
                    } else {
                        Logger.error(TAG, String.format("consumeChannelOrder -> error -> %s(%s)",
                                billingResult.getDebugMessage(),
                                billingResult.getResponseCode()));
                        listener.onResult(MessageResult.newBuilder(-1,
                                String.format("%s(%d)", billingResult.getDebugMessage(), billingResult.getResponseCode()))
                                .build());
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, "GoogleBilling consumeChannelOrder exception: " + e.getMessage());
            listener.onResult(MessageResult.newBuilder(-1, e.getMessage()).build());
        }
    }

    /**
     * The Play Store app is tried first, then any handler for the web listing URL. Success is
     * reported with an empty map as soon as either one starts.
     */
    public static void showAppDetail(Activity activity, ResultListener listener) {

        try {
            String packageName = activity.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            // setPackage limits the market URI to the Play Store app. resolveActivity returns null
            // when that app is missing, so the web fallback below runs.
            intent.setPackage("com.android.vending");
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
                listener.onResult(MessageResult.newBuilder(0, "success").setReceive(new HashMap<>()).build());
                return;
            }

            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
                listener.onResult(MessageResult.newBuilder(0, "success").setReceive(new HashMap<>()).build());
                return;
            }

            Logger.info(TAG, "GoogleMarket Intent not found");
        } catch (ActivityNotFoundException anfe) {
            Logger.info(TAG, "GoogleMarket Intent not found");
        }
        // This runs only when neither intent resolved or startActivity threw.
        listener.onResult(MessageResult.newBuilder(-1, "GoogleMarket Intent not found").build());
    }

    /**
     * Review info is requested first and then the review flow is launched.
     */
    public static void showAppReview(final Activity activity, final ResultListener listener) {
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                // Success is reported whenever the launch task completes, whether or not a review
                // dialog was actually shown.
                if (task.isSuccessful()) {
                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            Logger.info(TAG, "GoogleMarket review finished. " + task);
                            listener.onResult(MessageResult.newBuilder(0, "success").build());
                        }
                    });
                } else {
                    // When the request fails, the exception message, if present, replaces the
                    // default error text.
                    Exception exception = task.getException();
                    String errorMsg = "Show app review failure";
                    if (exception != null) {
                        Logger.error(TAG, exception.getMessage());
                        errorMsg = exception.getMessage();
                    }

                    listener.onResult(MessageResult.newBuilder(-1, errorMsg).build());
                }
            }
        });
    }


}
