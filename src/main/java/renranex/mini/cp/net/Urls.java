/*
 * Builds every account and pay endpoint by appending a fixed path to one base address, for example
 * BASE_URL + "/api/pay/order/create" for order creation.
 */
package renranex.mini.cp.net;

/**
 * The account and pay server's endpoints and the user protocol / privacy pages.
 */
public class Urls {
    /**
     * Read once, when the class is first loaded, from the system property "kp.host", with the
     * default as fallback. The property has to be set before Urls is first used; later changes are
     * not seen.
     */
    private static final String BASE_URL = System.getProperty("kp.host", "https://account.service.example");

    private static final String URL_SEND_SMS_CODE = "/api/account/sms/send";
    private static final String URL_PHONE_LOGIN = "/api/account/login/phone";
    private static final String URL_CHECK_USER = "/api/account/user/check";
    private static final String URL_AUTH_LOGIN = "/api/account/login/auth";
    private static final String URL_CREATE_ORDER = "/api/pay/order/create";
    private static final String URL_QUERY_ORDER = "/api/pay/order/query";
    private static final String URL_USER_PROTOCOL = "/h5/user_protocol.html";
    private static final String URL_PRIVATE_POLICY = "/h5/private_policy.html";

    public static String getSendSmsCodeUrl() {
        return BASE_URL + URL_SEND_SMS_CODE;
    }

    public static String getPhoneLoginUrl() {
        return BASE_URL + URL_PHONE_LOGIN;
    }

    public static String getCheckUserUrl() {
        return BASE_URL + URL_CHECK_USER;
    }

    public static String getAuthLoginUrl() {
        return BASE_URL + URL_AUTH_LOGIN;
    }

    public static String getCreateOrderUrl() {
        return BASE_URL + URL_CREATE_ORDER;
    }

    public static String getQueryOrderUrl() {
        return BASE_URL + URL_QUERY_ORDER;
    }

    public static String getUserProtocolUrl() {
        return BASE_URL + URL_USER_PROTOCOL;
    }

    public static String getPrivatePolicyUrl() {
        return BASE_URL + URL_PRIVATE_POLICY;
    }
}
