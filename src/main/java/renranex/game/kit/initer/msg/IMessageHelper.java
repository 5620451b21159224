/*
 * Messaging transport contract: set up with the application and a debug flag, connect or start at
 * an endpoint, exchange messages through a callback, then stop and release.
 */
package renranex.game.kit.initer.msg;

import android.app.Application;

import java.util.Map;

public interface IMessageHelper {
    void init(Application app, boolean debug);
    void connect();
    void start(String endPoint);
    void stop();
    void destory();

    void setCallback(IMessageCallback callback);
    void setParams(Map<String, Object> params);
    void sendMessage(String event, int code, String error, String data);
}
