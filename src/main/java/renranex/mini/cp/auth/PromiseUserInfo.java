/*
 * Callback through which an AuthUserController hands user data back; KpCpMsgHandler implements it.
 */
package renranex.mini.cp.auth;

import java.util.Map;

public interface PromiseUserInfo {

    void thirdUserInfo(Map<String, String> info);
}
