/*
 * Holds a request decoded from a JSON string: an id, an action and an optional send payload.
 * newInstance builds one from text, and getJsonStr writes one back out as text.
 */
package com.sybedor.game.social;

import org.json.JSONObject;

public class MessageParams {

    protected String id;

    protected String action;

    protected JSONObject send;

    public MessageParams() {

    }

    /**
     * Returns null instead of throwing when the text is null or isn't a JSON object. A missing id
     * or action becomes an empty string, and a missing or non-object send stays null. For example,
     * {"id":"7","action":"login"} gives id "7", action "login" and send null.
     */
    public static MessageParams newInstance(String jsonStr) {

        try {
            JSONObject data = new JSONObject(jsonStr);

            String id = data.optString("id");
            String action = data.optString("action");
            JSONObject send = data.optJSONObject("send");

            MessageParams messageParams = new MessageParams();
            messageParams.setId(id);
            messageParams.setAction(action);
            messageParams.setSend(send);
            return messageParams;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    public String getJsonStr() {
        JSONObject data = new JSONObject();
        try {
            data.put("id", id);
            data.put("action", action);
            // A null send is written as {}, while a null id or action drops that key, since
            // JSONObject.put with a null value removes the name.
            data.put("send", send != null ? send : new JSONObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data.toString();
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
