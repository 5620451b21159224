/*
 * Immutable record of a decoder format change (the old and new mime type and a change time) that
 * toString writes as JSON with the keys from, to and changeTime.
 */
package com.baidu.armvm.tracking;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A change of the stream's decoder format during a session (e.g. H.265 to H.264).
 */
public class DecodeChangeInfo {
    private final String from;
    private final String to;
    private final long changeTime;

    public DecodeChangeInfo(String from, String to, long changeTime) {
        this.from = from;
        this.to = to;
        this.changeTime = changeTime;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null mime leaves that key out of the
            // text.
            json.put("from", from);
            json.put("to", to);
            json.put("changeTime", changeTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
