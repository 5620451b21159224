/*
 * Holds one test message (id, action and a send payload) and converts it to and from JSON text.
 * Both directions use the keys id, action and send, so newInstance can read back what getJsonStr
 * writes.
 */
package com.sybedor.game.test;

import org.json.JSONObject;

public class TestMsgParams {
    protected String id;
    protected String action;
    protected JSONObject send;

    /**
     * Returns null when jsonStr is not valid JSON. Missing id or action becomes an empty string, and a
     * missing send stays null.
     */
    public static TestMsgParams newInstance(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            String id = json.optString("id");
            String action = json.optString("action");
            JSONObject jsonObject = json.optJSONObject("send");
            TestMsgParams object = new TestMsgParams();
            object.id = id;
            object.action = action;
            object.send = jsonObject;
            return object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getJsonStr() {
        JSONObject object = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so an unset id or action is left
            // out of the text. A null send is written as an empty object, so the send key is
            // always present.
            object.put("id", this.id);
            object.put("action", this.action);
            object.put("send", this.send == null ? new JSONObject() : this.send);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public JSONObject getSend() {
        return send;
    }

    public void setSend(JSONObject send) {
        this.send = send;
    }

    @Override
    public String toString() {
        return "MessageParams{" +
                "id='" + id + '\'' +
                ", action='" + action + '\'' +
                ", send=" + send +
                '}';
    }
}
