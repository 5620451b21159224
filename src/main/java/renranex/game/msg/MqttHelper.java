/*
 * Adapts the Messager singleton to IMessageHelper. The lifecycle calls (init, connect, start,
 * stop, destory) go straight to Messager, and each call other than init is skipped when messager()
 * returns null. One inner Messager.ICallback carries incoming traffic to the registered
 * IMessageCallback: connect, close and failure arrive as MessageEvent values with their code and
 * text, and messages arrive parsed into event and data. An outgoing message merges the params from
 * setParams with event, code, error and data into one JSON text. init has to run first, or every
 * other call finds no Messager and does nothing.
 */
package renranex.game.msg;

import android.app.Application;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import renranex.cloud.kit.mqtt.Messager;
import renranex.game.kit.initer.msg.IMessageCallback;
import renranex.game.kit.initer.msg.IMessageHelper;
import renranex.game.kit.initer.msg.MessageEvent;
import renranex.game.lib.core.log.Logger;

/**
 * Cloud messages over MQTT (Messager, as the Android client). A message is a JSON object:
 * to the cloud device {"event", "code", "error", "data", and the params such as "pkgName"},
 * from it {"event", "data"}; "data" is text (often JSON itself).
 */
public class MqttHelper implements IMessageHelper {

    /**
     * Each handler copies this field into a local, so its null check and its call use the same
     * reference even if setCallback changes the field in between.
     */
    private IMessageCallback mCallback;
    /**
     * Holds the entries from the last setParams. They are written into every outgoing message
     * before the fixed keys, so a param named "event", "code", "error" or "data" is overwritten by
     * sendMessage's own value.
     */
    private final Map<String, Object> mParams = new HashMap<>();

    // Messager keeps its callbacks weakly: this field holds the one this helper registers.
    private final Messager.ICallback mMessagerCallback = new Messager.ICallback() {
        @Override
        public void onFailure(int code, String msg) {
            onEvent(MessageEvent.onFailure, code, msg);
        }

        @Override
        public void onMessage(String msg) {
            // With no callback set, the message is dropped without being parsed.
            IMessageCallback cb = mCallback;
            if (cb == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(msg);
                // optString with a null fallback gives null for a missing key. For example,
                // {"event":"x"} arrives as onMessageReceived("x", null).
                cb.onMessageReceived(json.optString("event", null), json.optString("data", null));
            } catch (Exception e) {
                Logger.Error("mqtt message dropped, not an event: " + msg);
            }
        }

        @Override
        public void onConnect(int code, String msg) {
            onEvent(MessageEvent.onConnect, code, msg);
        }

        @Override
        public void onClose(int code, String msg) {
            onEvent(MessageEvent.onClose, code, msg);
        }
    };

    private void onEvent(MessageEvent event, int code, String msg) {
        IMessageCallback cb = mCallback;
        if (cb != null) {
            cb.onEvent(event, code, msg);
        }
    }

    /**
     * Null where Messager has not been made (another process) or was destroyed.
     */
    private Messager messager() {
        try {
            // getInstance throwing is turned into null here, so every caller only needs a null
            // check.
            return Messager.getInstance();
        } catch (RuntimeException e) {
            Logger.Error("Messager not inited");
            return null;
        }
    }

    @Override
    public void init(Application app, boolean debug) {
        Messager.setDebug(debug);
        Messager.init(app);
    }

    @Override
    public void connect() {
        Messager messager = messager();
        if (messager != null) {
            messager.connect();
        }
    }

    @Override
    public void start(String endPoint) {
        Messager messager = messager();
        if (messager != null) {
            messager.start(endPoint);
        }
    }

    @Override
    public void stop() {
        Messager messager = messager();
        if (messager != null) {
            messager.stop();
        }
    }

    @Override
    public void destory() {
        Messager messager = messager();
        if (messager != null) {
            messager.destory();
        }
    }

    @Override
    public void setCallback(IMessageCallback callback) {
        // The field is set before Messager is checked, so events stop or start reaching the new
        // callback even when no Messager is available to (un)register with.
        mCallback = callback;
        Messager messager = messager();
        if (messager == null) {
            return;
        }
        // The one inner callback is attached when any callback is given and detached on null.
        if (callback != null) {
            messager.addCallback(mMessagerCallback);
        } else {
            messager.removeCallback(mMessagerCallback);
        }
    }

    @Override
    public void setParams(Map<String, Object> params) {
        // The map is cleared first, so keys from an earlier call do not linger. A null argument
        // leaves no params at all.
        mParams.clear();
        if (params != null) {
            mParams.putAll(params);
        }
    }

    /**
     * Called as (event, code, error, data) by CloudMessage.sendEvent.
     */
    @Override
    public void sendMessage(String event, int code, String error, String data) {
        Messager messager = messager();
        if (messager == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            // The params go in first and the fixed keys after them, so the fixed keys win.
            for (Map.Entry<String, Object> param : mParams.entrySet()) {
                json.put(param.getKey(), param.getValue());
            }
            json.put("event", event);
            json.put("code", code);
            json.put("error", error);
            // org.json's put with a null value removes the key, so a null error or data is left
            // out of the sent text instead of being written as null.
            json.put("data", data);
            messager.send(json.toString());
        } catch (Exception e) {
            Logger.Error("sendMessage " + e.getMessage());
        }
    }
}
