// Stand-in for the Facebook SDK's GraphRequest (Graph API, a service that is not rebuilt here). A
// /me request answers, on the main thread, the asked fields of the profile the login returned
// with the token; without a token it answers an error and no object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        // Answered from the login's extras with no network call, unlike the SDK.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token == null) {
                callback.onCompleted(null, new GraphResponse(null, "An active access token must be used"));
                return;
            }
            JSONObject me = new JSONObject();
            try {
                me.put("id", token.getUserId());
                String fields = parameters.getString("fields", "id,name");
                for (String f : fields.split(",")) {
                    String v = token.profile != null ? token.profile.getString(f.trim()) : null;
                    if (v != null) {
                        me.put(f.trim(), v);
                    }
                }
            } catch (JSONException e) {
                callback.onCompleted(null, new GraphResponse(null, e.getMessage()));
                return;
            }
            callback.onCompleted(me, new GraphResponse(me, null));
        });
    }
}
