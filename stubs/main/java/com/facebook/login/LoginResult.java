// Stand-in for the Facebook SDK's LoginResult (a sign-in service that is not rebuilt here).
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    @Override
    public String toString() {
        return "LoginResult{user=" + accessToken.getUserId() + "}";
    }
}
