/*
 * Tests GameBoxManager, GameBoxManagerDelegate and EventReporter against the StandInServer config,
 * device-queue and analytics endpoints. setUp clears the analytics log and turns off its failure
 * mode. It also nulls GameBoxManager's static box field so the singleton does not carry over
 * between tests. Tests that init more than once clear box again before each call. Any server
 * failure switch a test turns on is reset in a finally block so later tests see a working server.
 */
package renranex.game.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renranex.game.kit.delegate.GameBoxManagerDelegate;
import renranex.game.kit.net.Cache;
import renranex.game.lib.core.bean.AppInfo;
import renranex.game.lib.core.inter.BaseDeviceManager;
import renranex.game.lib.core.inter.SDKParams;
import standin.ConfigEndpoints;
import standin.StandInServer;
import support.TestSupport;

/** The SDK core against the stand-in config, queue and analytics servers. */
@RunWith(RobolectricTestRunner.class)
public class GameBoxManagerCoreTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestSupport.server();
        server.analytics().clearEvents();
        server.analytics().setFailing(false);
        app = RuntimeEnvironment.getApplication();
        // Nulled through reflection, so every test begins with no singleton left in box by an
        // earlier test.
        TestSupport.setStatic(GameBoxManager.class, "box", null);
    }

    @Test
    public void preInitRefusesBlankKeyAndSetsUpAppInfo() {
        GameBoxManager manager = GameBoxManager.getInstance();
        // A key made only of a space is refused, so the check is on blank and not just on empty.
        assertFalse(manager.preInit(app, " ", "ch"));
        assertTrue(manager.preInit(app, ConfigEndpoints.DEFAULT_CORP_KEY, "ch"));
        assertNotNull(AppInfo.getAppUuid());
        assertEquals("2.3.9", AppInfo.getSdkVerName());
        // the app and device events of the first preInit reach the collector
        TestSupport.waitFor(() -> server.analytics().events().stream().anyMatch(e -> "device".equals(e.f)));
    }

    @Test
    public void initFetchesConfigThenFallsBackToCacheOrFails() {
        // Deletes the cached config file so the first init has to fetch the config from the
        // server.
        app.deleteFile("kp_init_conf");
        AtomicReference<String> answer = new AtomicReference<>();
        // The callback stores code:msg in one string so a single startsWith can check the code.
        // Before each init, answer is reset to null so that waitFor only sees the new reply.
        GameBoxManager.getInstance().init(app, ConfigEndpoints.DEFAULT_CORP_KEY, (code, msg) -> answer.set(code + ":" + msg));
        TestSupport.waitFor(() -> answer.get() != null);
        assertTrue(answer.get(), answer.get().startsWith("1101:"));
        // A successful fetch must also write the config that Cache.readInifConfigBean reads back,
        // which is the cache the next two cases fall back on.
        assertNotNull("config fetched and cached", Cache.readInifConfigBean(app));

        // an unknown key is refused by the server: the cached config is used
        answer.set(null);
        // box is cleared before each further init so the call runs on a new manager and does not
        // reuse the state of the one before.
        TestSupport.setStatic(GameBoxManager.class, "box", null);
        GameBoxManager.getInstance().init(app, "unknown-key", (code, msg) -> answer.set(code + ":" + msg));
        TestSupport.waitFor(() -> answer.get() != null);
        assertTrue(answer.get(), answer.get().startsWith("1101:"));

        // so is it when the server fails
        answer.set(null);
        TestSupport.setStatic(GameBoxManager.class, "box", null);
        server.config().setFailing(true);
        try {
            GameBoxManager.getInstance().init(app, ConfigEndpoints.DEFAULT_CORP_KEY, (code, msg) -> answer.set(code + ":" + msg));
            TestSupport.waitFor(() -> answer.get() != null);
        } finally {
            // Reset in finally so a failed wait cannot leave the config endpoint failing for later
            // tests.
            server.config().setFailing(false);
        }
        assertTrue(answer.get(), answer.get().startsWith("1101:"));

        // no cache and no config: 1102
        app.deleteFile("kp_init_conf");
        answer.set(null);
        TestSupport.setStatic(GameBoxManager.class, "box", null);
        GameBoxManager.getInstance().init(app, "unknown-key", (code, msg) -> answer.set(code + ":" + msg));
        TestSupport.waitFor(() -> answer.get() != null);
        // Only reached with no cache file and a key the server refuses. The text after the code is
        // checked as well as the code.
        assertTrue(answer.get(), answer.get().startsWith("1102:获取初始化配置信息失败"));
    }

    @Test
    public void libInitAnswersWithoutParamsAndToACallbackHeldByNoOneElse() {
        // Installs a new delegate in place of the static instance so the result does not depend on
        // state left by other tests.
        TestSupport.setStatic(GameBoxManagerDelegate.class, "instance", new GameBoxManagerDelegate());
        AtomicReference<String> answer = new AtomicReference<>();
        GameBoxManagerDelegate.getInstance().init(app, null, (code, msg) -> answer.set(code + ":" + msg));
        // The null-params check answers before init returns, so this assertion does not need to
        // wait.
        assertEquals("1102:params is null", answer.get());

        answer.set(null);
        SDKParams params = new SDKParams();
        params.put("corpKey", ConfigEndpoints.DEFAULT_CORP_KEY);
        GameBoxManagerDelegate.getInstance().init(app, params, (code, msg) -> answer.set(code + ":" + msg));
        // The lambda is referenced only by the code that will answer it. If that code held it
        // weakly, this collection could drop it and the wait below would never be satisfied.
        System.gc(); // the managers answer later, on the main looper
        TestSupport.waitFor(() -> answer.get() != null);
        assertTrue(answer.get(), answer.get().startsWith("1101:"));
    }

    @Test
    public void pushQueueThenExitQueue() throws Exception {
        GameBoxManager manager = GameBoxManager.getInstance();
        manager.preInit(app, ConfigEndpoints.DEFAULT_CORP_KEY, "ch");
        int pool = server.device().poolSize();
        // With a pool size of zero, device connect hands out a queue ticket instead of a device.
        // The size is restored in finally so other tests still get devices.
        server.device().setPoolSize(0);
        String applyTicket;
        try {
            applyTicket = new JSONObject(post("/api/device/connect", "{\"corpKey\":\"k\",\"pkgName\":\"p\"}"))
                    .getJSONObject("data").getString("ticket");
        } finally {
            server.device().setPoolSize(pool);
        }
        AtomicInteger code = new AtomicInteger();
        manager.pushQueue(applyTicket, (c, controller) -> code.set(c));
        TestSupport.waitFor(() -> code.get() != 0);
        // With that ticket the callback reports 1501, the ticket is kept in
        // BaseDeviceManager.pushQueueTicket, and the server's queue holds exactly one entry.
        assertEquals(1501, code.get());
        assertNotNull(BaseDeviceManager.pushQueueTicket);
        assertEquals(1, server.device().queueLength());

        manager.exitQueue();
        TestSupport.waitFor(() -> server.device().queueLength() == 0);

        // Reset to zero because the wait below treats any non-zero code as the reply.
        code.set(0);
        manager.pushQueue("no-such-ticket", (c, controller) -> code.set(c));
        TestSupport.waitFor(() -> code.get() != 0);
        // A ticket the server does not know gets 1504.
        assertEquals(1504, code.get());
    }

    @Test
    public void sendEventReachesCollectorOnlyForThreePartNames() {
        GameBoxManager.getInstance().preInit(app, ConfigEndpoints.DEFAULT_CORP_KEY, "ch");
        EventReporter.sendEvent("GAME_PLAY_START", null);
        // BAD_NAME has two underscore-separated parts against three in the other names. The
        // collector is checked for it only after GAME_PLAY_END, sent later, has arrived.
        EventReporter.sendEvent("BAD_NAME", null);
        // The collector stores events with an APP_ prefix added to the name that was sent.
        TestSupport.waitFor(() -> !server.analytics().eventsNamed("APP_GAME_PLAY_START").isEmpty());
        EventReporter.sendEvent("GAME_PLAY_END", null);
        TestSupport.waitFor(() -> !server.analytics().eventsNamed("APP_GAME_PLAY_END").isEmpty());
        assertTrue(server.analytics().eventsNamed("APP_BAD_NAME").isEmpty());
    }

    @Test
    public void failedSendIsRetriedWhileRetriesRemain() throws Exception {
        GameBoxManager.getInstance().preInit(app, ConfigEndpoints.DEFAULT_CORP_KEY, "ch");
        // Waits for preInit's own device event first, so its sends are not counted in the
        // rejections.
        TestSupport.waitFor(() -> server.analytics().events().stream().anyMatch(e -> "device".equals(e.f)));
        int before = server.analytics().rejectedCount();
        server.analytics().setFailing(true);
        EventReporter.sendEvent("GAME_RETRY_TEST", null);
        TestSupport.waitFor(() -> server.analytics().rejectedCount() >= before + 2);
        // A short pause so that a third attempt, if one were made, would have time to push the
        // count past two before the exact check.
        Thread.sleep(300);
        assertEquals("sent once and retried once", before + 2, server.analytics().rejectedCount());
    }

    private String post(String path, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // Reads the whole response body as UTF-8 without looking at the status code.
        return new String(conn.getInputStream().readAllBytes(), "UTF-8");
    }
}
