/*
 * Forwards each messaging call to the current helper, which can only be an MqttHelper created when
 * the MQTT library classes are present. Until init runs, or when MQTT is missing, currentHelper is
 * null and every call does nothing.
 */
package renranex.game.kit.msg.proxy;

import android.app.Application;

import java.util.Map;

import renranex.cloud.kit.mqtt.Messager;
import renranex.game.kit.initer.msg.IMessageCallback;
import renranex.game.kit.initer.msg.IMessageHelper;
import renranex.game.kit.initer.msg.IMessageHelperProxy;
import renranex.game.msg.MqttHelper;

public class MessageHelperProxy implements IMessageHelperProxy {

    protected static boolean mqttAvailable;

    static {
        try {
            // Referencing Messager throws a linkage error if the MQTT library is absent at
            // runtime. Catching Throwable turns that into false.
            mqttAvailable = Class.forName(Messager.class.getName()) != null;
        } catch(Throwable t) {
            mqttAvailable = false;
        }
    }

    /**
     * Zero until init sets TYPE_MQTT; neither type constant is zero.
     */
    int type;

    IMessageHelper mqttHelper;
    IMessageHelper currentHelper;
    IMessageCallback callback;

    public MessageHelperProxy() {
        if (mqttAvailable) {
            mqttHelper = new MqttHelper();
        }
    }

    @Override
    public void changeType(int newType) {
        if(type == newType)
            return;

        IMessageHelper oldHelper = currentHelper;
        // mqttHelper is the only candidate, so a swap happens only when a current helper exists
        // and differs from it. type itself is not updated here.
        IMessageHelper newHelper = mqttHelper;

        if(oldHelper != null && newHelper != oldHelper) {
            oldHelper.setCallback(null);
            currentHelper = newHelper;
            currentHelper.setCallback(callback);
        }
    }

    public void init(Application app, boolean debug) {
        if(mqttHelper != null) {
            mqttHelper.init(app, debug);
            currentHelper = mqttHelper;
            type = TYPE_MQTT;
        }
    }

    public void connect() {
        if(currentHelper != null) {
            currentHelper.connect();
        }
    }

    @Override
    public void start(String endPoint) {
        if(currentHelper != null) {
            currentHelper.start(endPoint);
        }
    }

    public void stop() {
        if(currentHelper != null) {
            currentHelper.stop();
        }
    }

    public void destory() {
        if(currentHelper != null) {
            currentHelper.destory();
        }
    }

    public void setCallback(IMessageCallback cb) {
        // Kept so that changeType can attach the same callback to a new helper.
        this.callback = cb;
        if(currentHelper != null) {
            currentHelper.setCallback(cb);
        }
    }

    @Override
    public void setParams(Map<String, Object> params) {
        if(currentHelper != null) {
            currentHelper.setParams(params);
        }
    }

    public void sendMessage(String event, int code, String error, String data) {
        if(currentHelper != null) {
            currentHelper.sendMessage(event, code, error, data);
        }
    }

}
