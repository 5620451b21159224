/*
 * Tests CloudMessage and the shared Messager against a local MQTT broker, with a CloudDevice
 * client built for the PAD code acting as the cloud side. setUp resets the messaging singletons
 * and starts a broker. Each test then calls initAndStart, which starts CloudMessage only after
 * Messager has connected. Messages from the device are seen through the listener's arrived list,
 * and messages from the app are read back from the device's received lists.
 */
package renranex.game.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.waitFor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import renranex.cloud.kit.mqtt.Messager;
import standin.CloudDevice;
import support.MqttSupport;

@RunWith(RobolectricTestRunner.class)
public class CloudMessageTest {

    /**
     * Both the device client and CloudMessage.start use this pad code, so the two ends of each
     * test meet on the same device.
     */
    private static final String PAD = "pad-cm-1";

    /**
     * May be filled on a different thread from the one that polls it in waitFor, so a
     * copy-on-write list is used. Each entry is the type and data joined by one space.
     */
    private final List<String> arrived = new CopyOnWriteArrayList<>();
    private final CloudMessage.IMsgListener listener = new CloudMessage.IMsgListener() {
        @Override
        public void onMessage(String data) {
        }

        // Only this two-argument form records anything. String concatenation turns a null data
        // into the text null, which is what the exit check below matches.
        @Override
        public void onMessage(String type, String data) {
            arrived.add(type + " " + data);
        }
    };
    private CloudDevice device;

    @Before
    public void setUp() throws Exception {
        MqttSupport.resetMessaging();
        device = new CloudDevice(MqttSupport.startBroker(), PAD);
    }

    @After
    public void tearDown() throws Exception {
        MqttSupport.resetMessaging();
        device.close();
    }

    private CloudMessage initAndStart() {
        // Starts with a fresh singleton each time, because setUp and tearDown call resetMessaging.
        CloudMessage.init(RuntimeEnvironment.getApplication(), true);
        CloudMessage msg = CloudMessage.getInstance();
        msg.connect();
        // The Messager connection must be up before the listener is set and start is called. The
        // start call's own connection is then awaited separately on the CloudMessage instance.
        waitFor(() -> Messager.getInstance().isConnected());
        msg.setMsgListener(listener);
        msg.start(PAD, "com.game.one");
        waitFor(msg::isConnected);
        return msg;
    }

    @Test
    public void connectsAndCarriesEventsBothWays() throws Exception {
        CloudMessage msg = initAndStart();
        // The app's client must show up among the broker's connected clients under an ID that
        // begins with android_.
        assertTrue(MqttSupport.broker().listConnectedClients().stream()
                .anyMatch(c -> c.getClientID().startsWith("android_")));

        device.publish("third", "{\"action\":\"game_screenshot\"}");
        waitFor(() -> arrived.contains("third {\"action\":\"game_screenshot\"}"));

        // The null third argument must leave the error field out. The pkgName comes from the
        // earlier start call, and the data travels as a JSON string that has to be parsed again.
        msg.sendEvent("login", 1, null, "{\"guid\":\"g1\"}");
        waitFor(() -> !device.received("login").isEmpty());
        JSONObject login = device.received("login").get(0);
        assertEquals(1, login.getInt("code"));
        assertEquals("com.game.one", login.getString("pkgName"));
        assertEquals("g1", new JSONObject(login.getString("data")).getString("guid"));
        assertFalse(login.has("error"));
    }

    @Test
    public void callbackRemovingItselfOnAMessageLeavesTheOthersReceiving() throws Exception {
        initAndStart();
        Messager.ICallback once = new Messager.ICallback() {
            @Override
            public void onFailure(int code, String text) {
            }

            @Override
            public void onMessage(String text) {
                // Removes itself while a message is being dispatched to every callback.
                Messager.getInstance().removeCallback(this);
            }

            @Override
            public void onConnect(int code, String text) {
            }

            @Override
            public void onClose(int code, String text) {
            }
        };
        Messager.getInstance().addCallback(once);
        device.publish("third", "one");
        device.publish("third", "two");
        // "third two" reaches the CloudMessage listener only if the self-removal neither stopped
        // dispatch nor broke it. Otherwise this wait is never satisfied.
        waitFor(() -> arrived.contains("third two"));
        Messager.getInstance().removeCallback(once);
    }

    @Test
    public void brokerDownReportsFailureThenReconnects() throws Exception {
        CloudMessage msg = initAndStart();
        List<Integer> failures = new CopyOnWriteArrayList<>();
        Messager.ICallback failureWatch = new Messager.ICallback() {
            @Override
            public void onFailure(int code, String text) {
                failures.add(code);
            }

            @Override
            public void onMessage(String text) {
            }

            @Override
            public void onConnect(int code, String text) {
            }

            @Override
            public void onClose(int code, String text) {
            }
        };
        Messager.getInstance().addCallback(failureWatch);

        device.close();
        MqttSupport.stopBroker();
        // The send is made only after Messager has seen the broker go down, so that it hits a
        // closed connection.
        waitFor(() -> !Messager.getInstance().isConnected());
        msg.send("{\"action\":\"game_pay\",\"code\":1}");
        waitFor(() -> !msg.isConnected());
        // The failure callback must have reported code 601 after the send was attempted with no
        // broker.
        assertTrue(failures.contains(601));

        String broker = MqttSupport.startBroker();
        // The same broker address is reused, and only a new CloudDevice is built; CloudMessage is
        // not restarted.
        waitFor(msg::isConnected); // the app reconnects by itself; then the broker takes the device too
        device = new CloudDevice(broker, PAD);
        device.publish("exit", null);
        waitFor(() -> arrived.contains("exit null"));
    }
}
