/*
 * Exercises the cloud device flow through GameBoxManager against the test server: applying for a
 * device, starting play into a container, quality, audio and key controls, stopping, queueing
 * while the pool is full, the idle timeout, a start after a stop, and forced-portrait fitting.
 * setUp initialises the SDK for each test. apply() and start() are the shared steps, and they
 * record result codes, the ping and the no-ops report in thread-safe fields that callbacks write
 * from other threads and waitFor polls. tearDown frees the pool's devices and restores the pool
 * size and timeouts.
 */
package renranex.game.kit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.server;
import static support.TestSupport.waitFor;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.armvm.api.SdkView;
import com.nortetec.base.ScreenOrientation;
import com.nortetec.base.util.CommonUtils;
import com.nortetec.commonplaysdk.PlayMCISdkManagerV2;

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

import renranex.game.lib.core.inter.BaseDeviceManager;
import standin.DeviceEndpoints;
import standin.StandInServer;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class CloudDeviceTest {

    private StandInServer server;
    private Activity activity;
    private FrameLayout container;
    private final GameInfo game = new GameInfo();
    /**
     * These fields are written from callback threads while the test thread reads them, hence the
     * concurrent list and atomics.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private final AtomicInteger ping = new AtomicInteger();
    private final AtomicReference<String> noOps = new AtomicReference<>();

    @Before
    public void setUp() {
        server = server();
        game.pkgName = "com.example.game";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = TestSupport.gameContainer(activity);

        // every test inits anew (Initer runs each time, but only once per process)
        assertEquals(1101, TestSupport.initSdk());
        // Exactly one registered device manager reports the sdkType "MCC".
        assertEquals(1, BaseDeviceManager.getContainer().stream().filter(m -> "MCC".equals(m.sdkType())).count());
    }

    @After
    public void tearDown() {
        DeviceEndpoints device = server.device();
        // Uses the pool size a test left before resetting it, so after a test with a pool of 1
        // only dev-1 is released.
        for (int i = 1; i <= device.poolSize(); i++) {
            device.releaseDevice("dev-" + i);
        }
        device.setPoolSize(2);
        device.setTimeouts(300, 180);
    }

    @Test
    public void appliesStartsPlaysAndStops() {
        GameController controller = apply(false, 1201);
        String padcode = controller.getPadcode();
        assertEquals(DeviceEndpoints.State.ASSIGNED, server.device().device(padcode).state());

        start(controller);
        assertTrue(container.getChildAt(0) instanceof SdkView);
        waitFor(() -> ping.get() > 0 && server.device().isPlaying(padcode));

        PlayMCISdkManagerV2 sdk = (PlayMCISdkManagerV2) controller.getInnerDeviceController();
        controller.switchQuality("GRADE_LEVEL_SD");
        controller.setAudioSwitch(false);
        controller.sendPadKey(1);
        controller.sendPadKey(2);
        controller.sendPadKey(3);
        // Switching to "GRADE_LEVEL_SD" sets the inner SDK's video level to 3.
        assertEquals(3, sdk.getVideoLevel());
        assertEquals("GRADE_LEVEL_SD", controller.getVideoQuality());
        assertEquals(false, sdk.isAudioResume());
        // Each sendPadKey records a pair of events with the same code, first 0 and then 1: key 1
        // sends 172, key 2 sends 158, key 3 sends 139.
        int[][] keys = {{0, 172}, {1, 172}, {0, 158}, {1, 158}, {0, 139}, {1, 139}};
        assertArrayEquals(keys, sdk.getSentKeyEvents().toArray(new int[0][]));
        // four levels from the server's videoConfigs, numbered from 1
        assertEquals(540, sdk.getVideoLevels()[1].width);
        assertEquals(4, sdk.getVideoLevels()[3].videoQuality);

        controller.stopGame();
        waitFor(() -> states.contains(1401));
        assertEquals(0, container.getChildCount());
        assertTrue(controller.isReleased());
        // Stopping returns the device to FREE on the server.
        assertEquals(DeviceEndpoints.State.FREE, server.device().device(padcode).state());
    }

    @Test
    public void busyPoolQueuesUntilADeviceFrees() {
        // With one device, the first apply takes it; a second plain apply gets 1203, and a queued
        // apply gets 1501.
        server.device().setPoolSize(1);
        GameController first = apply(false, 1201);
        start(first);
        apply(false, 1203);
        apply(true, 1501);

        List<Integer> queueStates = new CopyOnWriteArrayList<>();
        AtomicReference<GameController> granted = new AtomicReference<>();
        GameBoxManager.getInstance().fetchQueueInfo(game, 200, (state, info, controller) -> {
            queueStates.add(state);
            // compareAndSet(null, …) keeps the first non-null controller, since reports carrying
            // null leave the reference null.
            granted.compareAndSet(null, controller);
        });
        // The test waits for at least two reports before checking the first one and that no device
        // was granted.
        waitFor(() -> queueStates.size() >= 2);
        assertEquals(1503, (int) queueStates.get(0));
        assertNull(granted.get());

        // Freeing the only device makes the queue's last report 1201, with a controller whose
        // device is ASSIGNED.
        first.stopGame();
        waitFor(() -> granted.get() != null);
        assertEquals(1201, (int) queueStates.get(queueStates.size() - 1));
        assertEquals(DeviceEndpoints.State.ASSIGNED, server.device().device(granted.get().getPadcode()).state());

        // the granted queue stopped its heartbeats: a second queue in the process polls again
        apply(true, 1501);
        queueStates.clear();
        GameBoxManager.getInstance().fetchQueueInfo(game, 200, (state, info, controller) -> queueStates.add(state));
        waitFor(() -> !queueStates.isEmpty());
        assertEquals(1503, (int) queueStates.get(0));
        // Leaves no queue running into later tests.
        GameBoxManager.getInstance().exitQueue();
    }

    @Test
    public void idleStreamTimesOut() {
        // An idle timeout of 1 second: the callback formats its report as type/seconds, so "1/1"
        // is type 1 after 1 second.
        server.device().setTimeouts(1, 180);
        GameController controller = apply(false, 1201);
        start(controller);
        waitFor(() -> noOps.get() != null);
        assertEquals("1/1", noOps.get());
        waitFor(() -> states.contains(1401));
        assertEquals(DeviceEndpoints.State.FREE, server.device().device(controller.getPadcode()).state());
    }

    @Test
    public void startQueuedAfterStopIsDropped() {
        GameController controller = apply(false, 1201);
        // Only the state listener is registered, because start() would wait for 1301, which must
        // not come here.
        controller.registerPlayStateListener((code, msg) -> states.add(code));
        controller.stopGame(); // e.g. the screen closed during its start delay
        controller.startGame(activity, container.getId());
        waitFor(() -> states.contains(1401));
        assertEquals(0, container.getChildCount());
        // The start queued after the stop never reported 1301, and nothing was added to the
        // container.
        assertFalse(states.contains(1301));
    }

    @Test
    public void forcedPortraitFitsTheVideoInPortrait() {
        // A static flag, reset in finally so later tests are not forced to portrait.
        CommonUtils.forcePortrait = true;
        try {
            GameController controller = apply(false, 1201);
            start(controller);
            SdkView view = (SdkView) container.getChildAt(0);
            View renderer = view.getSwDisplay();
            // the 9:16 video (orientation 0) is fitted: its height takes the screen's width
            waitFor(() -> renderer.getLayoutParams().width > 0);
            // For a container width W, the renderer is W high and W*9/16 wide; for example, 720
            // gives 405.
            assertEquals(container.getWidth(), renderer.getLayoutParams().height);
            assertEquals(container.getWidth() * 9 / 16, renderer.getLayoutParams().width);
            ScreenOrientation.applyOrientation(activity, 1);
            // applyOrientation with 1 requests portrait on the activity.
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

            // any mode other than 2 (WebRTC) shows the TCP renderer
            view.setUsingSoftDecode(2);
            waitFor(() -> renderer.getVisibility() == View.GONE);
            view.setUsingSoftDecode(0);
            waitFor(() -> renderer.getVisibility() == View.VISIBLE);
            controller.stopGame();
        } finally {
            CommonUtils.forcePortrait = false;
        }
    }

    /**
     * Waits for a nonzero code and asserts it; a controller is required only for 1201, so for
     * other codes the return value may be null.
     */
    private GameController apply(boolean queue, int expected) {
        AtomicInteger code = new AtomicInteger();
        AtomicReference<GameController> controller = new AtomicReference<>();
        GameBoxManager.getInstance().applyCloudDevice(activity, game, queue, (c, ctrl) -> {
            controller.set(ctrl);
            code.set(c);
        });
        waitFor(() -> code.get() != 0);
        assertEquals(expected, code.get());
        if (expected == 1201) {
            assertNotNull(controller.get());
        }
        return controller.get();
    }

    /**
     * The listeners are registered before startGame, so early states and data are not missed; the
     * method returns once 1301 has been reported.
     */
    private void start(GameController controller) {
        controller.registerPlayStateListener((code, msg) -> states.add(code));
        controller.registerPlayDataListener(new PlayDataListener() {
            @Override
            public void onPingUpdate(int delay) {
                ping.set(delay);
            }

            @Override
            public boolean onNoOpsTimeout(int type, long seconds) {
                noOps.set(type + "/" + seconds);
                return false;
            }

            @Override
            public void onPlayInfo(String info) {
            }
        });
        controller.startGame(activity, container.getId());
        waitFor(() -> states.contains(1301));
    }
}
