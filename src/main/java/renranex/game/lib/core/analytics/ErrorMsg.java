/*
 * Builds the error ext object {code, msg}. A null message is stored as empty text, and a null
 * Error becomes code 0 with empty msg.
 */
package renranex.game.lib.core.analytics;

import org.json.JSONException;
import org.json.JSONObject;

import renranex.game.lib.core.err.Error;

/**
 * Builds the ext of an error event: {code, msg}.
 */
public class ErrorMsg {

    public static JSONObject toJsonString(int code, String msg) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("code", code);
            // Android's JSONObject removes a key that is put with null, so the empty text keeps
            // msg present.
            ext.put("msg", msg == null ? "" : msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ext;
    }

    public static JSONObject toJsonString(Error err) {
        return err == null ? toJsonString(0, null) : toJsonString(err.code, err.msg);
    }
}
