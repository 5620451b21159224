/*
 * Runs a Facebook login for a request passed as a JSON string in the "data" intent extra, and
 * publishes the outcome as a JSON message on the "thirdMsgSend" data bus channel. onCreate parses
 * the request, clears any current session, registers a login callback and starts the login. The
 * login screen's result comes back through onActivityResult to the callback manager. On success,
 * an asynchronous Graph "me" request adds the user's id and name to the access token. Every
 * outcome, including a parse failure, ends in setResult, which publishes the reply and finishes
 * the activity.
 */
package com.sybedor.game.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.renranex.xsupport.databus.DataBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginByFacebookActivity extends Activity {
    private static final String TAG = "LoginByFacebookActivity";
    /**
     * Created in onCreate only after the request parses; onActivityResult must forward results to
     * it, or the registered login callback is not invoked.
     */
    private CallbackManager callbackManager;
    /**
     * Parsed request; its action and id are echoed back in every reply, and both are empty strings
     * when parsing failed.
     */
    private MessageParams bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String data = getIntent().getStringExtra("data");
        this.bean = MessageParams.newInstance(data);
        if (bean == null) {
            // setResult also finishes the activity, so returning here skips the login; the reply
            // carries empty action and id because bean is null.
            setResult(MessageResult.newBuilder(-1, "Json parse error " + data).build());
            return;
        }

        callbackManager = CallbackManager.Factory.create();
        LoginManager loginManager = LoginManager.getInstance();
        // Logging out first clears any current token, so logIn below starts a fresh login instead
        // of reusing an earlier session.
        loginManager.logOut();
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult result) {
                Log.i(TAG, "FacebookCallback onSuccess " + result);
                if (result == null) {
                    setResult(MessageResult.newBuilder(-1, "login fb is fail").build());
                    return;
                }
                // The profile lookup runs asynchronously, so the activity stays open until
                // onCompleted calls setResult.
                final GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        final Map<String, Object> map = new HashMap<>();
                        // A missing profile, or one without an id, still counts as success with
                        // code 0: id and name become empty strings while the login token is kept.
                        if (object == null || !object.has("id")) {
                            map.put("id", "");
                            map.put("name", "");
                            map.put("token", result.getAccessToken().getToken());
                        } else {
                            map.put("id", object.optString("id"));
                            map.put("name", object.optString("name"));
                            map.put("token", result.getAccessToken().getToken());
                        }
                        setResult(MessageResult.newBuilder(0, "success").setReceive(map).build());
                    }
                });
                Bundle request_par = new Bundle();
                // Of these requested fields, only id and name are copied into the reply.
                request_par.putString("fields", "id,name,birthday,email,first_name,middle_name,last_name");
                request.setParameters(request_par);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "FacebookCallback onCancel");
                // A cancel uses code -2, so it can be told apart from the -1 used for errors and
                // parse failures.
                setResult(MessageResult.newBuilder(-2, "User cancel").build());
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "FacebookCallback " + error.getMessage());
                setResult(MessageResult.newBuilder(-1, error.getMessage()).build());
            }
        });

        List<String> permission = new ArrayList<>();
        permission.add("public_profile");
        // Only public_profile is requested; the login dialog's result returns through
        // onActivityResult.
        loginManager.logIn(this, permission);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

    }


    private void setResult(MessageResult result) {
        // Builds {action, id, status:{code, msg}, receive}; if building throws, the keys already
        // put are still published.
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
        DataBus.get().with("thirdMsgSend").setValue(resJson.toString());
        // Ends the activity once its reply has been sent.
        finish();
    }
}
