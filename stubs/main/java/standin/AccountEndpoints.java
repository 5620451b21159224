// Stand-in for the mini CP plug-in's account and pay servers (SMS codes, phone login with
// registration, third-party user check, signed auth login, pay orders, the user protocol and privacy
// pages); part of StandInServer. The SMS code the server makes is read back with smsCode(phone), as
// the phone would receive it. Payment is a billing service: orders stay unpaid unless markPaid is called.
package standin;

import static standin.StandInServer.obj;

import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.UnaryOperator;

public class AccountEndpoints {

    public static final int CODE_OK = 0, CODE_BAD_PHONE = 20001, CODE_BAD_SMS_CODE = 20002,
            CODE_UNKNOWN_USER = 20003, CODE_BAD_SIGN = 20004, CODE_BAD_ORDER = 20005;
    private static final long SMS_CODE_LIFE_MS = 5 * 60 * 1000;

    private static final class SmsCode {
        final String phone, code;
        final long expires;
        boolean used;

        SmsCode(String phone, String code, long expires) {
            this.phone = phone;
            this.code = code;
            this.expires = expires;
        }
    }

    public static final class User {
        public final String guid, phone;
        final String token;

        User(String phone) {
            guid = UUID.randomUUID().toString().replace("-", "");
            token = UUID.randomUUID().toString();
            this.phone = phone;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();       // smsCodeId -> code sent
    private final Map<String, String> lastCodeByPhone = new HashMap<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> usersByUid = new HashMap<>();        // third-party uninqueId -> user
    private final Map<String, String> authKeys = new HashMap<>();         // ak -> secret
    private final Map<String, JSONObject> orders = new HashMap<>();      // orderNo -> order
    private int orderSeq;

    AccountEndpoints(StandInServer server) {
        server.route("/api/account/sms/send", handler(this::sendSmsCode));
        server.route("/api/account/login/phone", handler(this::phoneLogin));
        server.route("/api/account/user/check", handler(this::checkUser));
        server.route("/api/account/login/auth", handler(this::authLogin));
        server.route("/api/pay/order/create", handler(this::createOrder));
        server.route("/api/pay/order/query", handler(this::queryOrder));
        server.serveFile("/h5/user_protocol.html", page("User protocol"), "text/html; charset=UTF-8");
        server.serveFile("/h5/private_policy.html", page("Privacy policy"), "text/html; charset=UTF-8");
    }

    /** The last SMS code sent to this phone, or null. */
    public synchronized String smsCode(String phone) { return lastCodeByPhone.get(phone); }

    public synchronized User user(String phone) { return usersByPhone.get(phone); }

    /** Lets a CP sign auth logins with this access key and secret. */
    public synchronized void addAuthKey(String ak, String secret) { authKeys.put(ak, secret); }

    /** The billing side: marks an order paid (only a test or an operator does this). */
    public synchronized void markPaid(String orderNo) {
        JSONObject order = orders.get(orderNo);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderNo);
        }
        StandInServer.put(order, "paid", 1);
    }

    /** Orders created so far, by order number (copies). */
    public synchronized Map<String, JSONObject> orders() {
        Map<String, JSONObject> out = new HashMap<>();
        for (Map.Entry<String, JSONObject> e : orders.entrySet()) {
            out.put(e.getKey(), StandInServer.parse(e.getValue().toString()));
        }
        return out;
    }

    private synchronized JSONObject sendSmsCode(JSONObject req) {
        String phone = req.optString("phone");
        if (!phone.matches("1\\d{10}")) {
            return fail(CODE_BAD_PHONE, "invalid phone number");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        String id = UUID.randomUUID().toString();
        smsCodes.put(id, new SmsCode(phone, code, System.currentTimeMillis() + SMS_CODE_LIFE_MS));
        lastCodeByPhone.put(phone, code);
        return ok(obj("smsCodeId", id));
    }

    private synchronized JSONObject phoneLogin(JSONObject req) {
        String phone = req.optString("phone");
        SmsCode sent = smsCodes.get(req.optString("smsCodeId"));
        if (sent == null || sent.used || sent.expires < System.currentTimeMillis()
                || !sent.phone.equals(phone) || !sent.code.equals(req.optString("smsCode"))) {
            return fail(CODE_BAD_SMS_CODE, "wrong or expired SMS code");
        }
        sent.used = true;
        User user = usersByPhone.get(phone);
        int doreg = 0;
        if (user == null) {
            user = new User(phone);
            usersByPhone.put(phone, user);
            doreg = 1;
        }
        return ok(obj("guid", user.guid, "token", user.token, "phone", user.phone, "doreg", doreg));
    }

    private synchronized JSONObject checkUser(JSONObject req) {
        User user = usersByPhone.get(req.optString("phone"));
        boolean known = user != null && user.guid.equals(req.optString("guid")) && user.token.equals(req.optString("token"));
        return ok(obj("user", known ? 1 : 0));
    }

    /** sign = MD5("corpkey=" + corpKey + "ts=" + time + "usersign=" + uninqueId + secret of ak). */
    private synchronized JSONObject authLogin(JSONObject req) {
        String secret = authKeys.get(req.optString("ak"));
        String uid = req.optString("uninqueId");
        String expected = secret == null ? null
                : md5("corpkey=" + req.optString("corpKey") + "ts=" + req.optString("time") + "usersign=" + uid + secret);
        if (expected == null || uid.isEmpty() || !expected.equals(req.optString("sign"))) {
            return fail(CODE_BAD_SIGN, "auth sign not accepted");
        }
        User user = usersByUid.get(uid);
        if (user == null) {
            user = new User(req.optString("phone"));
            usersByUid.put(uid, user);
        }
        return ok(obj("guid", user.guid, "access_token", user.token, "phone", user.phone, "uninqueId", uid));
    }

    private synchronized JSONObject createOrder(JSONObject req) {
        String guid = req.optString("guid");
        boolean known = false;
        for (User u : usersByPhone.values()) {
            known |= u.guid.equals(guid);
        }
        for (User u : usersByUid.values()) {
            known |= u.guid.equals(guid);
        }
        if (!known) {
            return fail(CODE_UNKNOWN_USER, "unknown user");
        }
        JSONObject params = req.optJSONObject("params");
        String payType = req.optString("payType");
        if (params == null || params.optString("productName").isEmpty() || params.optDouble("price", 0) <= 0
                || !("wx".equals(payType) || "zfb".equals(payType))) {
            return fail(CODE_BAD_ORDER, "bad order: product, price or pay type");
        }
        String orderNo = "KP" + (++orderSeq) + "-" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        JSONObject order = obj("orderNo", orderNo, "guid", guid, "corpKey", req.optString("corpKey"),
                "gameId", req.optString("gameId"), "pkgName", req.optString("pkgName"), "payType", payType,
                "productName", params.optString("productName"), "price", params.opt("price"), "params", params, "paid", 0);
        orders.put(orderNo, order);
        String payUrl = ("wx".equals(payType) ? "weixin://pay/order?orderNo=" : "alipays://pay/order?orderNo=") + orderNo;
        return ok(obj("orderNo", orderNo, "payUrl", payUrl));
    }

    private synchronized JSONObject queryOrder(JSONObject req) {
        JSONObject order = orders.get(req.optString("orderNo"));
        if (order == null || !order.optString("guid").equals(req.optString("guid"))) {
            return fail(CODE_BAD_ORDER, "no such order");
        }
        return ok(obj("orderNo", order.optString("orderNo"), "paid", order.optInt("paid"),
                "payType", order.optString("payType"), "productName", order.optString("productName"),
                "price", order.opt("price"), "params", order.opt("params")));
    }

    private static JSONObject ok(JSONObject data) { return obj("code", CODE_OK, "msg", "ok", "data", data); }

    private static JSONObject fail(int code, String msg) { return obj("code", code, "msg", msg); }

    private static byte[] page(String title) {
        return ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static HttpHandler handler(UnaryOperator<JSONObject> call) {
        return ex -> StandInServer.sendJson(ex, 200, call.apply(StandInServer.readJson(ex)));
    }
}
