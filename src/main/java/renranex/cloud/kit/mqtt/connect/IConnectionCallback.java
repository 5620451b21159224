package renranex.cloud.kit.mqtt.connect;

import renranex.cloud.kit.mqtt.modle.ReceivedMessage;

/**
 * Results of a Connection's calls, and the messages that arrive on it.
 */
public interface IConnectionCallback {
    void onMessageReceived(ReceivedMessage message);

    void onConnectSuccess();

    /**
     * Also called when an open connection drops, with the text starting "connection lost: ".
     */
    void onConnectFailure(String err);

    void onDisconnectSuccess();

    void onDisconnectFailure(String err);

    void onPublishSuccess(String topic, String message);

    void onPublishFailure(String topic, String message, String err);

    /**
     * topics lists every topic of the request, in request order.
     */
    void onSubscribeSuccess(String[] topics);

    void onSubscribeFailure(String[] topics, String err);
}
