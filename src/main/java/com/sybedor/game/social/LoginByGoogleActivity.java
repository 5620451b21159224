/*
 * Runs a Google sign-in for a request read from the "data" intent extra, and publishes the outcome
 * as JSON on the "thirdMsgSend" data bus channel. onCreate parses the request, checks for Google
 * Play services, and builds a client that asks for the email and an ID token for the app's web
 * client id. onStart opens the account picker, first signing out if a still-valid account is
 * cached. onActivityResult turns the returned task into a reply. Every path ends in setResult,
 * which publishes the reply and finishes the activity.
 */
package com.sybedor.game.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.renranex.xsupport.databus.DataBus;
import com.sybedor.game.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginByGoogleActivity extends Activity {
    private static final String TAG = "LoginByGoogleActivity";
    private MessageParams bean;
    /**
     * Tags the picker request so that onActivityResult handles only this result.
     */
    private static final int signInRequestCode = 9001;

    /**
     * Set at the end of onCreate. onStart uses it and runs only when onCreate didn't finish early,
     * because calling finish in onCreate skips onStart.
     */
    GoogleSignInClient googleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String data = getIntent().getStringExtra("data");
        this.bean = MessageParams.newInstance(data);
        if (bean == null) {
            // A parse failure ends the activity before any Google call; the reply has empty action
            // and id.
            setResult(MessageResult.newBuilder(-1, "Json parse error " + data).build());
            return;
        }

        int play = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        Log.i(TAG, "isGooglePlayAvail: " + play);
        // Any status other than SUCCESS fails with -1 straight away; no dialog is shown to fix
        // Play services.
        if (play != ConnectionResult.SUCCESS) {
            setResult(MessageResult.newBuilder(-1, "The device does not have Google services").build());
            return;
        }

        // The ID token is issued for this web client id, which is read from the string resources.
        String webClientId = getString(R.string.default_web_client_id);

        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(webClientId)
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, signInOptions);

    }

    @Override
    protected void onStart() {
        super.onStart();

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        // An absent or expired cached account goes straight to the picker. A valid one is signed
        // out first, so the picker is still shown instead of the cached account being reused.
        if (account == null || account.isExpired()) {
            Log.i(TAG, "onStart account==null");
            signIn();
        } else {
            Log.i(TAG, "onStart account!=null");
            signOut();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored here.
        if (requestCode == signInRequestCode) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }


    private void signOut() {
        googleSignInClient.signOut().addOnCompleteListener(
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // signIn is posted to the UI thread and runs whatever the sign-out
                        // outcome, because the task's success isn't checked.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                signIn();
                            }
                        });
                    }
                });
    }

    private void signIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, signInRequestCode);
    }

    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        // Cancel (-2) is checked before general failure (-1), so the caller can tell the two
        // apart; a dismissed account picker fails the task with SIGN_IN_CANCELLED.
        if (task.isCanceled() || task.getException() instanceof ApiException
                && ((ApiException) task.getException()).getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
            setResult(MessageResult.newBuilder(-2, "User cancel").build());
            return;
        }
        if (!task.isSuccessful()) {
            setResult(MessageResult.newBuilder(-1, "Google sign in is failed").build());
            return;
        }
        // This point is reached only for a successful task, so getResult returns the account here.
        GoogleSignInAccount account = task.getResult();
        handlerAccount(account);
    }

    /**
     * The reply holds id, email and id_token; email and id_token are available because the sign-in
     * options requested them.
     */
    private void handlerAccount(GoogleSignInAccount account) {
        if (account == null) {
            setResult(MessageResult.newBuilder(-1, "Google sign in is failed").build());
        } else {
            Map<String, Object> receive = new HashMap<>();
            receive.put("id", account.getId());
            receive.put("email", account.getEmail());
            receive.put("id_token", account.getIdToken());
            setResult(MessageResult.newBuilder(0, "success").setReceive(receive).build());
        }
    }


    private void setResult(MessageResult result) {
        // The reply shape is {action, id, status:{code, msg}, receive}; an exception while
        // building still leaves the keys already put.
        JSONObject resJson = new JSONObject();
        try {
            resJson.put("action", bean != null ? bean.getAction() : "");
            resJson.put("id", bean != null ? bean.getId() : "");
            JSONObject status = new JSONObject();
            status.put("code", result.getStatus().getCode());
            status.put("msg", result.getStatus().getMsg());
            resJson.put("status", status);
            resJson.put("receive", new JSONObject(result.getReceive()));
        } catch (Exception e) {

        }
        // only the status is logged; the payload carries the id token
        Log.i(TAG, "GoogleLogin: " + resJson.optJSONObject("status"));
        DataBus.get().with("thirdMsgSend").setValue(resJson.toString());
        // Ends the activity once its reply has been sent.
        finish();
    }
}
