/*
 * Holds the five string credentials for a request and copies them out of a string map by exact
 * key; a null map gives null, and absent keys leave fields null.
 */
package renranex.mini.cp.model;

import java.util.Map;

public class AuthInfo {
    public String uninqueId;
    public String phone;
    public String ak;
    public String sign;
    public String time;

    public static AuthInfo buildAuthInfo(Map<String, String> params) {
        if (params == null) {
            return null;
        }
        AuthInfo authInfo = new AuthInfo();
        authInfo.uninqueId = params.get("uninqueId");
        authInfo.phone = params.get("phone");
        authInfo.ak = params.get("ak");
        authInfo.sign = params.get("sign");
        authInfo.time = params.get("time");

        return authInfo;
    }
}
