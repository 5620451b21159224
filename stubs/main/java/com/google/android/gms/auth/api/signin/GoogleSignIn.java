// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth, a sign-in service that is not
// rebuilt here). The signed-in account is kept in this app's preferences, as Play services keeps it
// for the app; the sign-in result is read from the answer to GoogleSignInClient's intent.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private static final long TOKEN_LIFETIME_MS = 3600_000L;

    private GoogleSignIn() {
    }

    static SharedPreferences store(Context context) {
        return context.getSharedPreferences("standin_google_signin", Context.MODE_PRIVATE);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences p = store(context);
        String id = p.getString("id", null);
        return id == null ? null : new GoogleSignInAccount(id, p.getString("email", null),
                p.getString("id_token", null), p.getLong("expires_at", 0));
    }

    /** An answer without an account (user backed out, or nothing answered) fails with GoogleSignInStatusCodes.SIGN_IN_CANCELLED. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        }
        // The account is not saved here, so getLastSignedInAccount does not see it; with real Play
        // services it does.
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"),
                data.getStringExtra("id_token"), System.currentTimeMillis() + TOKEN_LIFETIME_MS));
    }
}
