/*
 * Wraps one Paho asynchronous MQTT client and turns each connect, disconnect, subscribe and
 * publish outcome into a call on the IConnectionCallback. Set that callback before any other call,
 * because every listener uses it without a null check. Incoming messages and dropped links arrive
 * through the MqttCallback methods on this object. Topics the broker acknowledges are kept in a
 * list guarded by its own monitor. Each connect success replays that list, and unsubscribe empties
 * it.
 */
package renranex.cloud.kit.mqtt.connect;

import android.app.Application;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import renranex.cloud.kit.mqtt.ConnConfig;
import renranex.cloud.kit.mqtt.modle.ReceivedMessage;
import renranex.cloud.kit.mqtt.modle.Subscription;
import renranex.cloud.kit.mqtt.utils.Logger;

/**
 * One MQTT client connection (Paho). Every result goes to the IConnectionCallback; a lost
 * connection is reported as a connect failure. The subscriptions it holds are made again after
 * each new connect, since the broker drops them with the session.
 */
public class Connection implements MqttCallback {
    private static final String TAG = "Connection";
    /**
     * The two-argument publish uses this value: at-least-once delivery, so a message can arrive
     * more than once.
     */
    private static final int DEFAULT_QOS = 1;

    private final MqttAsyncClient client;
    private final MqttConnectOptions options;
    /**
     * Holds topics the broker has acknowledged, one entry per topic string. It is touched only
     * inside synchronized (subscriptions), since both Paho listener threads and callers use it.
     */
    private final ArrayList<Subscription> subscriptions = new ArrayList<>();
    private IConnectionCallback callback;

    private Connection(ConnConfig config, String clientId) throws MqttException {
        client = new MqttAsyncClient(config.getServerUri(), clientId, new MemoryPersistence());
        client.setCallback(this);
        options = new MqttConnectOptions();
        // With a clean session the broker forgets subscriptions on each connect, which is why
        // connect's success listener subscribes the held list again.
        options.setCleanSession(true);
        options.setKeepAliveInterval(config.getKeepAliveSeconds());
        options.setConnectionTimeout(config.getTimeoutSeconds());
    }

    public static Connection createConnection(Application app, ConnConfig config, String clientId) {
        Logger.info(TAG, "create " + clientId + " on " + config);
        try {
            return new Connection(config, clientId);
        } catch (MqttException e) {
            // Turns the checked exception from the Paho constructor into an unchecked one, so a
            // bad configuration fails at creation.
            throw new IllegalStateException(e);
        }
    }

    public void setCallback(IConnectionCallback callback) {
        this.callback = callback;
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public void connect() {
        try {
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    // The copy is taken under the lock and used outside it. When the replay
                    // succeeds, indexOf finds each topic already held, so none is added twice.
                    callback.onConnectSuccess();
                    ArrayList<Subscription> held;
                    synchronized (subscriptions) {
                        held = new ArrayList<>(subscriptions);
                    }
                    if (!held.isEmpty()) {
                        subscribe(held);
                    }
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    callback.onConnectFailure(String.valueOf(e));
                }
            });
        } catch (MqttException e) {
            callback.onConnectFailure(e.toString());
        }
    }

    public void disconnect() {
        try {
            client.disconnect(null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    callback.onDisconnectSuccess();
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    callback.onDisconnectFailure(String.valueOf(e));
                }
            });
        } catch (MqttException e) {
            callback.onDisconnectFailure(e.toString());
        }
    }

    /**
     * topics[i] and qos[i] come from the same entry, since Paho pairs the arrays by index. Entries
     * are kept only after the broker acknowledges them, and a held topic keeps its old entry. For
     * example, subscribing [a qos 0, b qos 1] while a is held at qos 1 adds only b.
     */
    public void subscribe(final ArrayList<Subscription> subs) {
        final String[] topics = new String[subs.size()];
        int[] qos = new int[subs.size()];
        for (int i = 0; i < subs.size(); i++) {
            topics[i] = subs.get(i).getTopic();
            qos[i] = subs.get(i).getQos();
        }
        try {
            client.subscribe(topics, qos, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    synchronized (subscriptions) {
                        for (Subscription sub : subs) {
                            if (indexOf(sub.getTopic()) < 0) {
                                subscriptions.add(sub);
                            }
                        }
                    }
                    callback.onSubscribeSuccess(topics);
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    callback.onSubscribeFailure(topics, String.valueOf(e));
                }
            });
        } catch (MqttException e) {
            callback.onSubscribeFailure(topics, e.toString());
        }
    }

    /**
     * Drops every subscription this connection holds.
     */
    public void unsubscribe() {
        // Topics are copied and the list is cleared under the lock before the broker is asked. The
        // list ends up empty even if the broker call fails, and a later reconnect then replays
        // nothing.
        String[] topics;
        synchronized (subscriptions) {
            topics = new String[subscriptions.size()];
            for (int i = 0; i < topics.length; i++) {
                topics[i] = subscriptions.get(i).getTopic();
            }
            subscriptions.clear();
        }
        if (topics.length == 0) {
            return;
        }
        try {
            // No listener is passed, so no callback reports this result; a thrown failure is only
            // logged.
            client.unsubscribe(topics);
        } catch (MqttException e) {
            Logger.error(TAG, "unsubscribe " + e);
        }
    }

    public void publish(String topic, String msg) {
        publish(topic, msg, DEFAULT_QOS, false);
    }

    public void publish(final String topic, final String msg, int qos, boolean retained) {
        try {
            client.publish(topic, msg.getBytes(StandardCharsets.UTF_8), qos, retained, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    callback.onPublishSuccess(topic, msg);
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    callback.onPublishFailure(topic, msg, String.valueOf(e));
                }
            });
        } catch (MqttException e) {
            callback.onPublishFailure(topic, msg, e.toString());
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        // A dropped link reaches the callback as a connect failure with this prefix. The options
        // do not turn on automatic reconnect, so calling connect() again restores both the link
        // and the held subscriptions.
        callback.onConnectFailure("connection lost: " + cause);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        callback.onMessageReceived(new ReceivedMessage(topic, message));
    }

    /**
     * Each publish already reports through its own action listener, so nothing is done here.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    /**
     * Matches the exact topic string. Callers must hold the subscriptions lock, as the one caller
     * does.
     */
    private int indexOf(String topic) {
        for (int i = 0; i < subscriptions.size(); i++) {
            if (subscriptions.get(i).getTopic().equals(topic)) {
                return i;
            }
        }
        return -1;
    }
}
