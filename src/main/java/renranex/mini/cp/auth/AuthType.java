/*
 * Login path choices: USER or AUTH fetch third-party data; any other value uses the cached login
 * or the login dialog.
 */
package renranex.mini.cp.auth;

public enum AuthType {
    NONE,
    USER,
    AUTH
}
