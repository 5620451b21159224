// Stand-in for the Facebook SDK's LoginManager (Facebook login, a sign-in service that is not
// rebuilt here). logIn asks the Facebook app's login screen for a result; whoever answers it (on a
// phone, that screen) returns extras "access_token", "user_id" and profile fields such as "name"
// (or "error"); RESULT_CANCELED is a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.katana.ProxyAuth";

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        // The SDK also clears the current Profile here.
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).register(CallbackManager.LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (data == null || data.getStringExtra("access_token") == null) {
                callback.onError(new FacebookException(data != null && data.getStringExtra("error") != null
                        ? data.getStringExtra("error") : "Login attempt failed."));
            } else {
                Bundle profile = data.getExtras();
                AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"), profile);
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN)
                .setPackage("com.facebook.katana")
                .putStringArrayListExtra("scope", new ArrayList<>(permissions));
        // There is no web fallback here, so without the Facebook app this throws
        // ActivityNotFoundException.
        activity.startActivityForResult(intent, CallbackManager.LOGIN_REQUEST_CODE);
    }
}
