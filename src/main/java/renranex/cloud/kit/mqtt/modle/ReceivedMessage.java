package renranex.cloud.kit.mqtt.modle;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * A message that arrived on a subscribed topic; getMessage().toString() is the payload text.
 */
public class ReceivedMessage {

    private final String topic;
    private final MqttMessage message;

    public ReceivedMessage(String topic, MqttMessage message) {
        this.topic = topic;
        this.message = message;
    }

    public String getTopic() {
        return topic;
    }

    /**
     * Typed as Object, so callers must cast to Paho's MqttMessage to read the QoS or the raw
     * payload bytes.
     */
    public Object getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ReceivedMessage{topic=" + topic + ", message=" + message + "}";
    }
}
