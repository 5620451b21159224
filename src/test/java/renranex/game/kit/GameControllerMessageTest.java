/*
 * Tests GameController's cloud messaging over a local MQTT broker, with the SDK initialised
 * against the StandInServer. applyAndStart applies for a device, attaches a CloudDevice for the
 * granted pad code, registers the state and message listeners, and starts the game in a container.
 * It then waits for play state 1301 and a new onConnect on the watch callback. States and messages
 * land in thread-safe lists that the tests poll. tearDown releases each pool device by name so the
 * next test can apply again.
 */
package renranex.game.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.waitFor;

import android.app.Activity;
import android.widget.FrameLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import renranex.cloud.kit.mqtt.Messager;
import standin.CloudDevice;
import standin.DeviceEndpoints;
import support.MqttSupport;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class GameControllerMessageTest {

    private final GameInfo game = new GameInfo();
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private final List<String> arrived = new CopyOnWriteArrayList<>();
    /**
     * Counts Messager onConnect calls. applyAndStart compares it with its value from before the
     * start to know that the game's own connection has happened.
     */
    private final AtomicInteger subscribed = new AtomicInteger();
    // Messager holds callbacks weakly: this field keeps the test's one alive
    private final Messager.ICallback subscribeWatch = new Messager.ICallback() {
        @Override
        public void onFailure(int code, String msg) {
        }

        @Override
        public void onMessage(String msg) {
        }

        @Override
        public void onConnect(int code, String msg) {
            subscribed.incrementAndGet();
        }

        @Override
        public void onClose(int code, String msg) {
        }
    };
    private String brokerUri;
    private Activity activity;
    private FrameLayout container;
    private CloudDevice device;

    @Before
    public void setUp() {
        TestSupport.server();
        brokerUri = MqttSupport.startBroker();
        MqttSupport.resetMessaging();
        game.pkgName = "com.example.game";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = TestSupport.gameContainer(activity);
        // initSdk must report 1101 before any device is applied for.
        assertEquals(1101, TestSupport.initSdk());
        waitFor(() -> Messager.getInstance().isConnected());
        Messager.getInstance().addCallback(subscribeWatch);
    }

    @After
    public void tearDown() throws Exception {
        if (device != null) {
            device.close();
        }
        MqttSupport.resetMessaging();
        DeviceEndpoints devices = TestSupport.server().device();
        // Releases dev-1 through dev-N for the current pool size, whether or not the test took
        // that device.
        for (int i = 1; i <= devices.poolSize(); i++) {
            devices.releaseDevice("dev-" + i);
        }
    }

    @Test
    public void startGameCarriesMessagesBothWays() throws Exception {
        GameController controller = applyAndStart();

        device.publish("third", "{\"action\":\"game_screenshot\"}");
        waitFor(() -> arrived.contains("third {\"action\":\"game_screenshot\"}"));

        // One plain send, one named event, and one sendVmsMockMsg make the three messages the
        // device waits for below.
        controller.sendCloudMessage("{\"action\":\"game_screenshot\",\"code\":1}");
        controller.sendCloudMessage("login", "{\"guid\":\"g1\"}");
        assertTrue(controller.sendVmsMockMsg("{\"androidId\":\"a1\"}"));
        waitFor(() -> device.received().size() == 3);
        JSONObject third = device.received("third").get(0);
        assertEquals(1, third.getInt("code"));
        // The outer message and the JSON carried as its data string each hold code 1.
        assertEquals(1, new JSONObject(third.getString("data")).getInt("code"));
        assertEquals("com.example.game", third.getString("pkgName"));
        assertEquals(1, device.received("login").get(0).getInt("code"));
        // The mock message arrives under the 200071 event with that number as its code, and its
        // data is the JSON given to sendVmsMockMsg.
        JSONObject mock = device.received("200071").get(0);
        assertEquals(200071, mock.getInt("code"));
        assertEquals("a1", new JSONObject(mock.getString("data")).getString("androidId"));
    }

    @Test
    public void messagesStillFlowInTheNextGame() throws Exception {
        GameController first = applyAndStart();
        // The first game is stopped and play state 1401 observed before the next apply, so the
        // second game starts from a stopped controller.
        first.stopGame();
        waitFor(() -> states.contains(1401));
        device.close();

        GameController second = applyAndStart();
        device.publish("third", "{\"action\":\"next\"}");
        waitFor(() -> arrived.contains("third {\"action\":\"next\"}"));
        second.sendCloudMessage("{\"action\":\"next\",\"code\":1}");
        // The new CloudDevice only holds messages sent since it was created, so exactly one third
        // message shows that the second controller's send got through.
        waitFor(() -> device.received("third").size() == 1);
    }

    /** Applies for a device, starts the game and waits until its pad code is subscribed. */
    private GameController applyAndStart() throws Exception {
        // Read before the apply so only an onConnect that comes after this start counts.
        int before = subscribed.get();
        AtomicReference<GameController> granted = new AtomicReference<>();
        GameBoxManager.getInstance().applyCloudDevice(activity, game, false, (code, ctrl) -> granted.set(ctrl));
        waitFor(() -> granted.get() != null);
        GameController controller = granted.get();
        // Built for the granted pad code before the game is started.
        device = new CloudDevice(brokerUri, controller.getPadcode());
        // Both listeners are registered before startGame so the start-up states and early messages
        // are not missed.
        controller.registerPlayStateListener((code, msg) -> states.add(code));
        controller.registerCloudMessageListener(new CloudMessageListener() {
            @Override
            public void onMessage(String name, String message) {
                arrived.add(name + " " + message);
            }

            @Override
            public void onMessage(String message) {
            }
        });
        controller.startGame(activity, container.getId());
        waitFor(() -> states.contains(1301) && subscribed.get() > before);
        return controller;
    }
}
