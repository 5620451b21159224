/*
 * Queues game requests for store billing, sign-in, sharing, store pages and device info onto the
 * main thread. Billing, store-page and device requests are answered as JSON on a DataBus channel.
 * A caller passes an action name and a JSON string to execute, which maps the name to a message
 * code and posts it to this Handler. handleMessage then dispatches that code to one private method
 * per action. Each answering method parses the JSON into MessageParams, does its work and hands
 * the result to sendMessage, which builds the reply envelope and delivers it through sendToCloud
 * on the main thread. The billing field is shared across calls: a purchase creates it, acknowledge
 * and consume require it, and finish or a product query's reply tears it down.
 */
package com.sybedor.game.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.renranex.xsupport.databus.DataBus;
import com.sybedor.game.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 第三方服务帮助类
 */
public class SocialHelper extends Handler {

    private static final String TAG = "SocialHelper";

    /**
     * Maps each action name accepted by execute to the code handled in handleMessage. The values
     * must equal the MSG_ constants below, because execute posts the mapped value directly as
     * Message.what. MSG_SEND_TO_CLOUD is not mapped, so no action name can reach it from outside.
     */
    private static final Map<String, Integer> ACTION_MAP = new HashMap<>();

    static {
        ACTION_MAP.put("google_pay_get_products_info", 1); // 查询商品
        ACTION_MAP.put("google_pay", 2); // 发起支付
        ACTION_MAP.put("google_pay_acknowledge", 3); // 订单确认
        ACTION_MAP.put("google_pay_consume", 4); // 订单消耗
        ACTION_MAP.put("google_pay_finish", 5); // 支付完成
        ACTION_MAP.put("google_login", 6); // Google 登录
        ACTION_MAP.put("facebook_login", 7); // Facebook 登录
        ACTION_MAP.put("facebook_share", 8); // Facebook 分享
        ACTION_MAP.put("show_google_pay_app_detail", 9); // 展示GooglePlay应用的详情
        ACTION_MAP.put("show_google_pay_app_review", 10); // 展示GooglePlay应用的评价
        ACTION_MAP.put("get_micro_device_info", 11); // 获取设备信息
    }

    // 获取商品
    private static final int MSG_GET_PRODUCTS = 1;
    // 发起支付
    private static final int MSG_GOOGLE_PAY = 2;
    // 订单确认
    private static final int MSG_PAY_ACKNOWLEDGE = 3;
    // 订单消耗
    private static final int MSG_PAY_CONSUME = 4;
    // 支付完成
    private static final int MSG_PAY_FINISH = 5;
    // Google 登录
    private static final int MSG_GOOGLE_LOGIN = 6;
    // Facebook 登录
    private static final int MSG_FACEBOOK_LOGIN = 7;
    // Facebook 分享
    private static final int MSG_FACEBOOK_SHARE = 8;
    // 展示GooglePlay应用的详情
    private static final int MSG_SHOW_APP_DETAIL = 9;
    // 展示GooglePlay应用的评价
    private static final int MSG_SHOW_APP_REVIEW = 10;
    // 获取设备信息
    private static final int MSG_GET_DEVICE_INFO = 11;
    // 在主线程发送消息
    private static final int MSG_SEND_TO_CLOUD = 9001;


    /**
     * Lets a caller test an action name before calling execute, which otherwise drops unknown
     * names without any reply.
     */
    public static boolean contains(String action) {
        return ACTION_MAP.containsKey(action);
    }

    // 第三方服务调用
    public void execute(String action, String json) {
        // Unknown actions produce no message and therefore no JSON reply. Known ones are queued on
        // the main looper with the raw JSON as Message.obj, so execute returns before the work
        // runs.
        Integer code = ACTION_MAP.get(action);
        if (code != null) {
            Message.obtain(this, code, json).sendToTarget();
        }
    }

    private Activity mActivity;

    /**
     * Shared billing connection, created lazily by a product query or a purchase and cleared by
     * destroyBilling; acknowledge and consume only work while it is set.
     */
    private GoogleBilling billing;

    public SocialHelper(Activity activity) {
        // Binding to the main looper makes handleMessage, and so every action method, run on the
        // UI thread whichever thread called execute.
        super(Looper.getMainLooper());
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // obj is always a String: the caller's JSON for action codes, or the finished reply text
        // for MSG_SEND_TO_CLOUD.
        String json = (String) msg.obj;

        switch (msg.what) {
            case MSG_GET_PRODUCTS:
                getProduct(json);
                break;
            case MSG_GOOGLE_PAY:
                googlePayStart(json);
                break;
            case MSG_PAY_ACKNOWLEDGE:
                payAcknowledge(json);
                break;
            case MSG_PAY_CONSUME:
                payConsume(json);
                break;
            case MSG_PAY_FINISH:
                payFinish(json);
                break;
            case MSG_SHOW_APP_DETAIL:
                showAppDetail(json);
                break;
            case MSG_SHOW_APP_REVIEW:
                showAppReview(json);
                break;
            case MSG_GET_DEVICE_INFO:
                getDeviceInfo(json);
                break;
            case MSG_GOOGLE_LOGIN:
                googleLogin(json);
                break;
            case MSG_FACEBOOK_LOGIN:
                facebookLogin(json);
                break;
            case MSG_FACEBOOK_SHARE:
                facebookShare(json);
                break;
            case MSG_SEND_TO_CLOUD:
                sendToCloud(json);
                break;
        }
    }

    // 查询商品
    private void getProduct(String json) {
        // A query creates the connection if none exists and, once its reply is sent, disconnects
        // and clears it. This also closes a connection that a purchase left open.
        if (billing == null) {
            billing = new GoogleBilling(getActivity());
        }

        MessageParams param = MessageParams.newInstance(json);
        if (param == null) {
            sendMessage(null, MessageResult.newBuilder(-1, "Json parse error " + json).build());
            return;
        }

        List<ProductParams> products = new ArrayList<>();
        try {
            // If products is missing or not an array, optJSONArray returns null and array.length()
            // throws; the catch then answers with code -1 and that exception's message instead of
            // querying the store. For example,
            // {"products":[{"product_id":"a","product_type":"inapp"}]} yields one ProductParams,
            // and missing fields become empty strings.
            JSONArray array = param.send.optJSONArray("products");
            for (int i = 0; i < array.length(); i++) {
                JSONObject product = array.getJSONObject(i);
                String productId = product.optString("product_id");
                String productType = product.optString("product_type");
                products.add(ProductParams.newBuilder().setProductId(productId).setProductType(productType).build());
            }
        } catch (Exception e) {
            sendMessage(param, MessageResult.newBuilder(-1, e.getMessage()).build());
            return;
        }

        billing.getProducts(products, result -> {
            sendMessage(param, result);
            destroyBilling();
        });
    }

    // 发起支付
    private void googlePayStart(String json) {
        // Unlike a query, a purchase keeps the connection after replying. payAcknowledge and
        // payConsume need it to still exist, and payFinish releases it.
        if (billing == null) {
            billing = new GoogleBilling(getActivity());
        }

        MessageParams param = MessageParams.newInstance(json);
        if (param == null) {
            sendMessage(null, MessageResult.newBuilder(-1, "Json parse error " + json).build());
            return;
        }

        PayParams params;
        try {
            // optString gives an empty string for any missing field, so an incomplete request
            // still reaches startStorePurchase.
            String productId = param.send.optString("product_id");
            String productType = param.send.optString("product_type");
            String obfuscatedAccountId = param.send.optString("obfuscated_account_id");
            String obfuscatedProfileId = param.send.optString("obfuscated_profile_id");
            params = new PayParams();
            params.setProductId(productId);
            params.setProductType(productType);
            params.setOrderId(obfuscatedAccountId);
            params.setProfileId(obfuscatedProfileId);
        } catch (Exception e) {
            sendMessage(param, MessageResult.newBuilder(-1, e.getMessage()).build());
            return;
        }

        billing.startStorePurchase(params, result -> sendMessage(param, result));
    }

    // 支付确认
    private void payAcknowledge(String json) {
        MessageParams param = MessageParams.newInstance(json);
        if (param == null) {
            sendMessage(null, MessageResult.newBuilder(-1, "Json parse error " + json).build());
            return;
        }

        // Acknowledging relies on a connection left open by an earlier purchase or query. Without
        // one it answers code -1 at once rather than opening a new connection.
        if (billing == null) {
            sendMessage(param, MessageResult.newBuilder(-1, "Google billing is null").build());
            return;
        }

        String token;
        try {
            token = param.send.optString("token");
        } catch (Exception e) {
            sendMessage(param, MessageResult.newBuilder(-1, e.getMessage()).build());
            return;
        }

        billing.payAcknowledgeChannelOrder(token, result -> sendMessage(param, result));
    }

    // 订单消耗
    private void payConsume(String json) {
        MessageParams param = MessageParams.newInstance(json);
        if (param == null) {
            sendMessage(null, MessageResult.newBuilder(-1, "Json parse error " + json).build());
            return;
        }

        // Same precondition as acknowledge: the shared connection must already exist, or the reply
        // is code -1.
        if (billing == null) {
            sendMessage(param, MessageResult.newBuilder(-1, "Google billing is null").build());
            return;
        }

        String token;
        try {
            token = param.send.optString("token");
        } catch (Exception e) {
            sendMessage(param, MessageResult.newBuilder(-1, e.getMessage()).build());
            return;
        }

        billing.payConsumeChannelOrder(token, result -> sendMessage(param, result));
    }

    // 支付完成
    private void payFinish(String json) {
        MessageParams param = MessageParams.newInstance(json);
        if (param == null) {
            sendMessage(null, MessageResult.newBuilder(-1, "Json parse error " + json).build());
            return;
        }

        // Releases the shared connection and reports success with code 0 whether or not a
        // connection was open.
        destroyBilling();

        sendMessage(param, MessageResult.newBuilder(0, "success").build());
    }

    /**
     * A second call finds billing null and does nothing. Clearing the field makes the next query
     * or purchase build a fresh connection.
     */
    private void destroyBilling() {
        if (billing != null) {
            billing.disconnect();
            billing = null;
        }
    }

    private void showAppDetail(String json) {
        MessageParams param = MessageParams.newInstance(json);
        if (param == null) {
            sendMessage(null, MessageResult.newBuilder(-1, "Json parse error " + json).build());
            return;
        }

        // Store pages go through static helpers, so they neither need nor change the shared
        // billing field.
        GoogleBilling.showAppDetail(getActivity(), result -> sendMessage(param, result));
    }

    private void showAppReview(String json) {
        MessageParams param = MessageParams.newInstance(json);
        if (param == null) {
            sendMessage(null, MessageResult.newBuilder(-1, "Json parse error " + json).build());
            return;
        }

        GoogleBilling.showAppReview(getActivity(), result -> sendMessage(param, result));
    }

    private void getDeviceInfo(String json) {
        // The first pass, on the main thread, re-runs this method on a new thread. There
        // Looper.myLooper() differs from the main looper, so the second pass does the lookups.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // the advertising id client refuses the main thread; sendMessage hands the answer back to it
            new Thread(() -> getDeviceInfo(json)).start();
            return;
        }
        MessageParams param = MessageParams.newInstance(json);
        if (param == null) {
            sendMessage(null, MessageResult.newBuilder(-1, "Json parse error " + json).build());
            return;
        }

        // adId stays empty when ad tracking is limited or the lookup throws. The exception is only
        // logged, so the reply still carries code 0.
        String adId = "";
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(getActivity());
            if (!info.isLimitAdTrackingEnabled()) {
                adId = info.getId();
                // 如果 adId 为00000000-0000-0000-0000-000000000000， 也为空
                if (adId == null || "00000000-0000-0000-0000-000000000000".equals(adId)) {
                    adId = "";
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "adid error: " + e.getMessage());
        }

        // Reply fields under receive include the OS release, Build maker and model, the default
        // locale's language code and the time-zone ID. android_id falls back to an empty string if
        // the settings lookup throws.
        HashMap<String, Object> receive = new HashMap<>();
        receive.put("os_version", Build.VERSION.RELEASE);
        receive.put("manufacturer", Build.MANUFACTURER);
        receive.put("device_model", Build.MODEL);
        receive.put("device_brand", Build.BRAND);
        receive.put("ad_id", adId);
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.getMessage();
        }
        receive.put("android_id", androidId);
        receive.put("language", Locale.getDefault().getLanguage());
        receive.put("time_zone", TimeZone.getDefault().getID());

        sendMessage(param, MessageResult.newBuilder(0, "success").setReceive(receive).build());
    }

    private Activity getActivity() {
        return mActivity;
    }

    private void googleLogin(String json) {
        // Login and share pass the raw JSON unparsed to a dedicated activity in the data extra and
        // send no reply from this class.
        getActivity().startActivity(new Intent(getActivity(), LoginByGoogleActivity.class)
                .putExtra("data", json));
    }

    private void facebookLogin(String json) {
        getActivity().startActivity(new Intent(getActivity(), LoginByFacebookActivity.class)
                .putExtra("data", json));
    }

    private void facebookShare(String json) {
        getActivity().startActivity(new Intent(getActivity(), ShareByFacebookActivivty.class)
                .putExtra("data", json));
    }

    // 发送结果数据
    private void sendMessage(MessageParams params, MessageResult result) {
        // Builds the envelope {action, id, status:{code, msg}, receive:{...}}, echoing the
        // request's action and id. When params is null after a parse failure, both are empty
        // strings.
        JSONObject jsonObject = new JSONObject();
        try {
            String action = params != null ? params.action : "";
            String finishId = params != null ? params .id: "";
            jsonObject.put("action", action);
            jsonObject.put("id", finishId);
            // 状态信息
            JSONObject status = new JSONObject();
            status.put("code", result.getStatus().getCode());
            status.put("msg", result.getStatus().getMsg());
            jsonObject.put("status", status);
            jsonObject.put("receive", new JSONObject(result.getReceive()));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "sendMessage error: " + e.getMessage());
        }
        String response = jsonObject.toString();
        Logger.info(TAG, "sendMessage " + response);
        // Keeps DataBus delivery on the main thread. A reply built elsewhere, such as device info
        // from its worker thread, is posted back as MSG_SEND_TO_CLOUD and sent from handleMessage.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Message.obtain(this, MSG_SEND_TO_CLOUD, response).sendToTarget();
        } else {
            // 发送消息
            sendToCloud(response);
        }
    }

    /**
     * Publishes the reply string on the thirdMsgSend channel. Its only callers, handleMessage and
     * the else branch of sendMessage, both run on the main thread.
     */
    private void sendToCloud(String msg) {
        // 通过 DataBus 发送消息
        DataBus.get().with("thirdMsgSend", String.class).setValue(msg);
    }
}
