// Stand-in for Google Sign-In's GoogleSignInAccount (a sign-in service that is not rebuilt here).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String idToken;
    private final long expiresAt;

    GoogleSignInAccount(String id, String email, String idToken, long expiresAt) {
        this.id = id;
        this.email = email;
        this.idToken = idToken;
        this.expiresAt = expiresAt;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }

    long expiresAt() {
        return expiresAt;
    }

    /** The id token is good for an hour after sign-in. */
    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }
}
