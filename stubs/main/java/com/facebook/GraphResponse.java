// Stand-in for the Facebook SDK's GraphResponse (a sign-in service that is not rebuilt here).
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject json;
    private final String error;

    GraphResponse(JSONObject json, String error) {
        this.json = json;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    @Override
    public String toString() {
        return "{Response: " + json + ", error: " + error + "}";
    }
}
