/*
 * Callback through which an AuthUserController hands auth data back; KpCpMsgHandler implements it.
 */
package renranex.mini.cp.auth;

import java.util.Map;

public interface PromiseAuthInfo {

    void thirdAuthInfo(Map<String, String> info);
}
