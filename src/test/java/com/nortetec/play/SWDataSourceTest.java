/*
 * Exercises SWDataSource, the stream session, under Robolectric, where ShadowSWDataSource records
 * what the session passes to its native side and a local server from TestSupport answers device,
 * file and control requests. One test drives a whole game through GameBoxManager and
 * GameController, checks the recorded login, key and quality calls, and then lets the session's
 * own no-input timer end the stream. The other tests build a session directly and push events
 * through postEventFromNative to check camera and microphone upload, play parameters, audio saving
 * and screenshot download. The listener fields collect callbacks, and the tests poll them with
 * waitFor. Device timeouts and the device pool are kept on the server across tests, so tearDown
 * puts them back.
 */
package com.nortetec.play;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import com.baidu.armvm.av.AVUtils;
import com.baidu.armvm.av.MediaCallback;
import com.baidu.armvm.av.audio.AudioParams;
import com.baidu.armvm.av.camera2.H264Source;
import com.nortetec.base.PlayerListeners;
import com.nortetec.base.SWPlayInfo;
import com.nortetec.base.SWDataSourceListener;
import com.nortetec.base.sensor.SensorRelay;
import com.nortetec.base.stat.PlayStats;
import com.nortetec.base.util.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import renranex.game.kit.GameBoxManager;
import renranex.game.kit.GameController;
import renranex.game.kit.GameInfo;
import renranex.game.kit.PlayDataListener;
import standin.StandInServer;
import support.TestSupport;

/** The stream session (SWDataSource) with the native stand-in (ShadowSWDataSource). */
@RunWith(RobolectricTestRunner.class)
public class SWDataSourceTest {

    private StandInServer server;
    private Application app;
    /**
     * These thread-safe lists and references let the listener record from whatever thread calls it
     * while waitFor reads them on the test thread.
     */
    private final List<String> permissions = new CopyOnWriteArrayList<>();
    private final AtomicReference<byte[]> screenshot = new AtomicReference<>();
    /**
     * Shared by every test that builds a session directly; onPlayError records nothing, so an
     * error shows only as a waitFor or assertion that fails.
     */
    private final SWDataSourceListener listener = new SWDataSourceListener() {
        @Override
        public void onPlayError(PlayerListeners listeners, int errorcode, String errorMsg) {
        }

        @Override
        public void onRequestPermission(String permission) {
            permissions.add(permission);
        }

        @Override
        public void onGameScreenshots(String url, byte[] picData) {
            screenshot.set(picData);
        }
    };

    @Before
    public void setUp() {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // Set before any session or SDK call, so code that reads CommonUtils.sApplication sees
        // this test's application.
        CommonUtils.sApplication = app;
    }

    @After
    public void tearDown() {
        // The first test lowers the first timeout to 1, so this restores 300 and 180. It then
        // frees each pooled device by its "dev-" + index name, from 1 through poolSize, so the
        // next test can get one again.
        server.device().setTimeouts(300, 180);
        for (int i = 1; i <= server.device().poolSize(); i++) {
            server.device().releaseDevice("dev-" + i);
        }
    }

    @Test
    public void gameControllerPlaysThroughTheSessionUntilNoOpsTimeout() {
        // The first value is the foreground no-ops time in seconds; it is the 1 that
        // onNoOpsTimeout reports below.
        server.device().setTimeouts(1, 180);
        TestSupport.initSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = TestSupport.gameContainer(activity);
        GameInfo game = new GameInfo();
        game.pkgName = "com.example.game";
        AtomicReference<GameController> controller = new AtomicReference<>();
        // The controller arrives through the callback, possibly later, so the test waits until it
        // is set before using it.
        GameBoxManager.getInstance().applyCloudDevice(activity, game, false, (c, ctrl) -> controller.set(ctrl));
        waitFor(() -> controller.get() != null);

        List<Integer> states = new CopyOnWriteArrayList<>();
        AtomicInteger ping = new AtomicInteger();
        AtomicReference<String> noOps = new AtomicReference<>();
        // States are kept only as codes: the test waits for 1301 before it inspects the session,
        // and for 1401 after the no-ops timeout.
        controller.get().registerPlayStateListener((c, msg) -> states.add(c));
        controller.get().registerPlayDataListener(new PlayDataListener() {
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
        controller.get().startGame(activity, container.getId());
        waitFor(() -> states.contains(1301));

        // the session logged in at the instance's control address and sent its parameters
        ShadowSWDataSource shadow = ShadowSWDataSource.latest();
        assertTrue(shadow.started);
        assertEquals(server.port(), shadow.loginPort);
        assertEquals(4, shadow.videoLevelCount);
        assertNotNull(shadow.sdkInformation);

        // Each call adds one record to shadow.keys, in call order: the pad key as type 1 and the
        // quality switch as type 2, both with value 172 as asserted. Switching to GRADE_LEVEL_SD
        // leaves 3 as the last video level set.
        controller.get().sendPadKey(1);
        controller.get().switchQuality("GRADE_LEVEL_SD");
        assertEquals(2, shadow.keys.size());
        assertArrayEquals(new int[]{1, 172, 2, 172}, new int[]{shadow.keys.get(0).type, shadow.keys.get(0).value,
                shadow.keys.get(1).type, shadow.keys.get(1).value});
        assertEquals(3, (int) shadow.videoLevelsSet.get(shadow.videoLevelsSet.size() - 1));

        // no input for the foreground no-ops time: SWDataSource's own timer ends the stream
        waitFor(() -> noOps.get() != null);
        // The string is built as type + "/" + seconds, so "1/1" means type 1 after 1 second,
        // matching setTimeouts(1, 180).
        assertEquals("1/1", noOps.get());
        waitFor(() -> states.contains(1401));
        // A positive delay shows that at least one ping update reached the PlayDataListener during
        // the session.
        assertTrue(ping.get() > 0);
    }

    @Test
    public void cameraAndMicrophoneRequestsSendPackagedMediaUp() {
        // Shadow.extract returns the shadow attached to this instance, so its video and audio
        // lists hold only this session's uploads.
        SWDataSource session = new SWDataSource(0, listener);
        ShadowSWDataSource shadow = Shadow.extract(session);
        // Both collection switches are static, and AVUtils.clearState drops any capture state an
        // earlier test left behind.
        SensorRelay.setCollectVideo(true);
        SensorRelay.setCollectAudio(true);
        AVUtils.clearState();
        try {
            // without the permission it is asked for
            SWDataSource.postEventFromNative(session, 245, AVUtils.SENSOR_TYPE_BACK_VIDEO, 0, "", null);
            waitFor(() -> permissions.contains(Manifest.permission.CAMERA));

            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            SWDataSource.postEventFromNative(session, 245, AVUtils.SENSOR_TYPE_BACK_VIDEO, 0, "", null);
            SWDataSource.postEventFromNative(session, 245, AVUtils.SENSOR_TYPE_AUDIO, 0, "", null);
            // At least four video and two audio records are needed for the ordering checks below.
            waitFor(() -> shadow.video.size() >= 4 && shadow.audio.size() >= 2);

            // the encoder's config buffer and IDR buffer go up as SPS, PPS, IDR, then P frames
            H264Source encoder = new H264Source(640, 480, 15, false);
            assertEquals(0, shadow.video.get(0).type);
            assertArrayEquals(encoder.spsNal(), shadow.video.get(0).data);
            assertEquals(1, shadow.video.get(1).type);
            assertArrayEquals(encoder.ppsNal(), shadow.video.get(1).data);
            assertEquals(2, shadow.video.get(2).type);
            // Byte 4 is the NAL header after a 4-byte start code, and its low five bits give the
            // NAL type: 5 for the IDR frame and 1 for the P frame after it.
            assertEquals(5, shadow.video.get(2).data[4] & 0x1F);
            assertEquals(3, shadow.video.get(3).type);
            assertEquals(1, shadow.video.get(3).data[4] & 0x1F);

            // AAC in ADTS: the 2-byte config first (sub type 0), then frames; 44.1 kHz is index 4
            byte[] config = shadow.audio.get(0).data;
            assertEquals(0, shadow.audio.get(0).type);
            // The 9 bytes are a 7-byte ADTS header without CRC plus the 2-byte config. The first
            // 16 bits must read 0xFFF1, and bits 2 to 5 of byte 2 hold the sample rate index.
            assertEquals(9, config.length);
            assertEquals(0xFFF1, (config[0] & 0xFF) << 8 | config[1] & 0xFF);
            assertEquals(4, config[2] >> 2 & 0xF);
            byte[] frame = shadow.audio.get(1).data;
            assertEquals(1, shadow.audio.get(1).type);
            // ADTS frame length is 13 bits: 2 from byte 3, 8 from byte 4 and 3 from byte 5, and it
            // counts the header too. For example, a 371-byte frame has 0 in byte 3's low bits, 46
            // in byte 4 and 3 in byte 5's top bits, and 46 << 3 | 3 = 371.
            assertEquals(frame.length, (frame[3] & 3) << 11 | (frame[4] & 0xFF) << 3 | (frame[5] & 0xFF) >> 5);
        } finally {
            // Sends 246 for each sensor opened with 245, then releases AVUtils and the session
            // even when an assertion failed, so capture does not run on into the next test.
            SWDataSource.postEventFromNative(session, 246, AVUtils.SENSOR_TYPE_AUDIO, 0, "", null);
            SWDataSource.postEventFromNative(session, 246, AVUtils.SENSOR_TYPE_BACK_VIDEO, 0, "", null);
            AVUtils.releaseAV();
            session.stop();
            session.release();
        }
    }

    @Test
    public void playParamsKeepTheLevelsAndFitTheDecoderLimits() {
        SWDataSource session = new SWDataSource(0, listener);
        ShadowSWDataSource shadow = Shadow.extract(session);
        SWPlayInfo info = new SWPlayInfo();
        info.controlIp = "127.0.0.1";
        info.controlPort = server.port();
        SWPlayInfo.VideoLevel level = new SWPlayInfo.VideoLevel();
        level.encodeType = 2;
        level.width = 1600;
        level.height = 1200;
        level.maxFps = 30;
        level.minFps = 15;
        info.videoLevels = new SWPlayInfo.VideoLevel[]{level};
        // The decoder limits are statics, set here to 1920 by 1080 and reset to 0 in finally so no
        // other test is capped.
        CommonUtils.h264MaxWidth = 1920;
        CommonUtils.h264MaxHeight = 1080;
        try {
            // The level list and the chosen level are both passed; for this setup startPlay must
            // return 0.
            assertEquals(0, session.startPlay(info, "com.example.game", 1, 0, level));
            // a level goes down as encodeType, width, height, maxFps, minFps, ...
            ByteBuffer levels = ByteBuffer.wrap(shadow.videoLevels).order(ByteOrder.nativeOrder());
            // Each level field is a native-order int at offsets 0, 4, 8, 12 and 16, so offsets 12
            // and 16 hold maxFps 30 and minFps 15.
            assertEquals(30, levels.getInt(12));
            assertEquals(15, levels.getInt(16));
            // only the height is over the H.264 limit: both sides shrink to fit it
            assertEquals(1440, shadow.playParams[1]);
            assertEquals(1080, shadow.playParams[2]);
        } finally {
            CommonUtils.h264MaxWidth = CommonUtils.h264MaxHeight = 0;
            session.release();
        }
    }

    @Test
    public void microphoneAloneIsSavedToFile() {
        AudioParams params = new AudioParams();
        // With saving on, the bytes sent are also written to a file in the app's external "audio"
        // directory, whose size must equal the total passed to sendAVData.
        params.isSaveAudioData = true;
        AtomicInteger sent = new AtomicInteger();
        AVUtils.startAudio(params, new MediaCallback() {
            @Override
            public void sendAVData(int type, int subType, byte[] data) {
                sent.addAndGet(data.length);
            }

            @Override
            public void onInfo(String msg) {
            }

            @Override
            public void onError(String msg) {
            }

            @Override
            public void onException(Exception e, String msg) {
            }

            @Override
            public void onRequestPermission(String msg) {
            }
        });
        waitFor(() -> sent.get() > 30);
        // Stopped before the directory is listed, so the file is complete when its length is
        // compared.
        AVUtils.stopAudio();
        File[] files = new File(app.getExternalFilesDir(null), "audio").listFiles();
        // Exactly one file is expected, so no earlier recording may remain in that directory.
        assertEquals(1, files.length);
        assertEquals(sent.get(), files[0].length());
    }

    @Test
    public void screenshotIsDownloadedOrReportedAsFailed() {
        SWDataSource session = new SWDataSource(0, listener);
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        server.serveFile("/screenshots/pad-1.png", picture, "image/png");
        // Event 240 carries the screenshot URL in its string argument; the downloaded bytes must
        // reach onGameScreenshots unchanged.
        SWDataSource.postEventFromNative(session, 240, 1, 0, server.url() + "/screenshots/pad-1.png", null);
        waitFor(() -> screenshot.get() != null);
        assertArrayEquals(picture, screenshot.get());

        // a picture that is not there: tried again, then reported under 20011
        PlayStats.setErrorCode(0, null);
        SWDataSource.postEventFromNative(session, 240, 1, 0, server.url() + "/screenshots/none.png", null);
        waitFor(() -> PlayStats.getErrorCode() == 20011);
        session.stop();
        session.release();
    }
}
