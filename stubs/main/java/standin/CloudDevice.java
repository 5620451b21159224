// Stand-in for the cloud device's side of the cloud messages (the VM service on the cloud phone,
// the game's server), which cannot be had here. It connects to the MQTT broker as client type
// VM service for one pad code, records every message the app sends it, and publishes to the app
// the events a run or test asks for (login, pay, logout, exit, third, ...) as {"event", "data"}.
package standin;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import renranex.cloud.kit.mqtt.DataBuilder;
import renranex.cloud.kit.mqtt.Messager;
import renranex.cloud.kit.mqtt.modle.Subscription;

public class CloudDevice {

    private final DataBuilder topics = new DataBuilder(Messager.MESSAGER_CLIENT_TYPE_VMSERVICE);
    private final MqttClient client;
    private final List<JSONObject> received = new ArrayList<>();

    /** Connects to the broker at brokerUri and listens for the app's messages to padCode. */
    public CloudDevice(String brokerUri, String padCode) throws MqttException {
        topics.setDeviceId(padCode);
        client = new MqttClient(brokerUri, topics.getClientIdPrefix() + "_" + padCode, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        client.connect(options);
        for (Subscription sub : topics.getSubscriptions()) {
            client.subscribe(sub.getTopic(), sub.getQos(), (topic, message) -> {
                synchronized (received) {
                    received.add(new JSONObject(new String(message.getPayload(), StandardCharsets.UTF_8)));
                }
            });
        }
    }

    /** Sends the app an event; data may be null. */
    public void publish(String event, String data) throws MqttException, JSONException {
        JSONObject json = new JSONObject();
        json.put("event", event);
        json.put("data", data);
        client.publish(topics.getTargetTopic(), json.toString().getBytes(StandardCharsets.UTF_8), 1, false);
    }

    /** The messages the app has sent so far, oldest first. */
    public List<JSONObject> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The messages the app has sent with this event name, oldest first. */
    public List<JSONObject> received(String event) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject json : received()) {
            if (event.equals(json.optString("event"))) {
                found.add(json);
            }
        }
        return found;
    }

    public void close() throws MqttException {
        if (client.isConnected()) {
            client.disconnect();
        }
        client.close();
    }

    /**
     * Runs alone: {@code CloudDevice <brokerUri> <padCode>}; each input line "event [data]" is sent
     * to the app, and each message from the app is printed.
     */
    public static void main(String[] args) throws Exception {
        CloudDevice device = new CloudDevice(args[0], args[1]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        int shown = 0;
        for (String line; (line = in.readLine()) != null; ) {
            List<JSONObject> all = device.received();
            for (; shown < all.size(); shown++) {
                System.out.println("from app: " + all.get(shown));
            }
            String[] parts = line.trim().split(" ", 2);
            if (!parts[0].isEmpty()) {
                device.publish(parts[0], parts.length > 1 ? parts[1] : null);
            }
        }
        device.close();
    }
}
