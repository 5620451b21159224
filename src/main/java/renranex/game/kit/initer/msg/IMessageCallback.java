/*
 * Receiver for connection lifecycle events with error details, and for incoming event and data
 * messages.
 */
package renranex.game.kit.initer.msg;

public interface IMessageCallback {
    void onEvent(MessageEvent event, int errCode, String message);
    void onMessageReceived(String event, String data);
}
