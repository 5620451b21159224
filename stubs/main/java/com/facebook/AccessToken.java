// Stand-in for the Facebook SDK's AccessToken (a sign-in service that is not rebuilt here). The
// current token is the one the last login returned, with the profile fields that came with it.
package com.facebook;

import android.os.Bundle;

public final class AccessToken {
    private static volatile AccessToken current;

    private final String token;
    private final String userId;
    final Bundle profile;

    public AccessToken(String token, String userId, Bundle profile) {
        this.token = token;
        this.userId = userId;
        this.profile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        // Kept in memory only, unlike the SDK, which also stores it for later app starts.
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
