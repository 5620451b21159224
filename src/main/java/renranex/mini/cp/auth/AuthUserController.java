/*
 * Host-supplied hook that picks the login path, delivers third-party user or auth data through a
 * promise and is told the verification result.
 */
package renranex.mini.cp.auth;

public interface AuthUserController {

    void loadUserInfo(PromiseUserInfo promise);

    void loadAuthInfo(PromiseAuthInfo promise);

    void authResult(int code, String tips);

    AuthType authType();
}
