/*
 * Constant key strings for third-party user data (guid, phone, token) and auth data (sign, time,
 * phone, ak, unique id). Both phone constants hold the same string, so a single map can satisfy
 * either set.
 */
package renranex.mini.cp.auth;

public class AuthUserKeys {
    public static final String THIRD_USER_GUID = "guid";
    public static final String THIRD_USER_PHONE = "phone";
    public static final String THIRD_USER_TOKEN = "token";

    public static final String THIRD_AUTH_SIGN = "sign";
    public static final String THIRD_AUTH_TIME = "time";
    public static final String THIRD_AUTH_PHONE = "phone";

    public static final String THIRD_AUTH_AK = "ak";
    public static final String THIRD_AUTH_UID = "uninqueId";
}
