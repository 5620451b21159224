package kp.cloud.game.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import androidx.lifecycle.Observer;

import com.baidu.armvm.api.SdkView;
import com.renranex.kputils.download.DownloadInfo;
import com.renranex.xsupport.databus.DataBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import kp.cloud.game.GameInfo;
import kp.cloud.game.Params;
import kp.cloud.game.R;
import kp.cloud.game.download.DownloadTask;
import kp.cloud.game.msg.dialog.PaymentDialog;
import kp.cloud.game.net.AppInfoConfig;
import renranex.game.kit.CloudMessage;
import renranex.game.kit.GameBoxManager;
import renranex.game.kit.initer.msg.IMessageCallback;
import renranex.game.kit.initer.msg.IMessageHelperProxy;
import renranex.game.kit.initer.msg.MessageHelperFactroy;
import renranex.mini.ui.controller.BasePlayViewController;
import standin.CloudDevice;
import standin.ConfigEndpoints;
import standin.DeviceEndpoints;
import standin.StandInServer;
import support.MqttSupport;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    /**
     * Package of the game under test; the second seeded game, with a different package, is the one
     * expected in the exit list.
     */
    private static final String PKG = "com.example.cloudgame";

    private StandInServer server;
    private Application app;
    private ActivityController<PlayActivity> controller;
    /**
     * Every map posted on DataBus downloadState, in arrival order; raw Map because the channel is
     * typed by Map.class.
     */
    private final List<Map> downloadStates = new CopyOnWriteArrayList<>();
    /**
     * Kept as a field so tearDown removes the same observer instance that setUp added.
     */
    private final Observer<Map> downloadObserver = downloadStates::add;

    /** A play UI that records what PlayActivity shows (named through extra.ui.entry). */
    public static class RecordingController extends BasePlayViewController {
        /**
         * Static because PlayActivity creates the controller itself from its class name, so the
         * test never holds the instance; initView clears the list so each new controller starts
         * empty.
         */
        static final List<String> shown = new CopyOnWriteArrayList<>();

        @Override
        public void initView() {
            shown.clear();
        }

        @Override
        public void onLoadingStatus(int status, String msg) {
            // Each loading state is recorded as "loading <status> <msg>", the form
            // sdkInitFailureShowsErrorState waits for.
            shown.add("loading " + status + " " + msg);
        }
    }

    /** Stands for the message channel to the cloud device where a test needs none. */
    private static class QuietChannel implements IMessageHelperProxy {
        /**
         * Every method is empty, so PlayActivity can set up and drive its message channel without
         * any connection being made.
         */
        public void init(Application a, boolean debug) { }
        public void connect() { }
        public void start(String endPoint) { }
        public void stop() { }
        public void destory() { }
        public void setCallback(IMessageCallback callback) { }
        public void setParams(Map<String, Object> params) { }
        public void changeType(int newType) { }

        public void sendMessage(String type, int code, String error, String message) { }
    }

    @Before
    public void setUp() {
        // The game records below go into the server's config endpoints before any activity asks
        // for them.
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // These singletons outlive one Robolectric application: clearing box and mMsgManager makes
        // each test initialise the SDK and messaging again, and the factory's instance is set to
        // QuietChannel.
        TestSupport.setStatic(GameBoxManager.class, "box", null);
        TestSupport.setStatic(CloudMessage.class, "mMsgManager", null);
        TestSupport.setStatic(MessageHelperFactroy.class, "mInstance", new QuietChannel());
        com.renranex.kputils.download.DownloadManager downloads = com.renranex.kputils.download.DownloadManager.getInstance();
        // Empties the shared download manager so a download registered by an earlier test is not
        // in its list here.
        for (DownloadInfo info : downloads.getDownloadInfoList()) {
            downloads.removeDownload(info);
        }
        // Two games: this one, whose record adds kpGameId kp-42, and another with gid 43 that only
        // the exit list should show.
        server.config().addGame(PKG, "Cloud Game", "42", "http://127.0.0.1/icon.png");
        server.config().setGameField(PKG, "kpGameId", "kp-42");
        server.config().addGame("com.example.other", "Other Game", "43", "http://127.0.0.1/other.png");
        // The value runsTheGameFromItsExtrasToPlaying reads back through
        // AppInfoConfig.getExitAlertNum.
        server.config().setChannelField("detentionNum", "3");
        DataBus.get().with("downloadState", Map.class).observeForever(downloadObserver);
    }

    @After
    public void tearDown() {
        DataBus.get().with("downloadState", Map.class).removeObserver(downloadObserver);
        // Tests that destroyed their activity themselves, or had it finish on its own, set
        // controller to null so it is not driven through pause, stop and destroy again.
        if (controller != null) {
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle(); // the stop is posted
        }
        // Releases ids dev-1 through dev-<poolSize>, which covers whichever device this test was
        // granted.
        DeviceEndpoints device = server.device();
        for (int i = 1; i <= device.poolSize(); i++) {
            device.releaseDevice("dev-" + i);
        }
        server.config().clearGames();
        server.config().setChannelField("detentionNum", null);
        // Cleared so QuietChannel is not left in the factory once the test ends.
        TestSupport.setStatic(MessageHelperFactroy.class, "mInstance", null);
        TestSupport.setStatic(CloudMessage.class, "mMsgManager", null);
    }

    /** The intent LaunchActivity builds. */
    private Intent launchIntent(String corpKey, GameInfo game) {
        // A null game leaves extra.game out entirely, the case
        // missingGameShowsToastAndStartsNothing covers.
        Intent intent = new Intent(app, PlayActivity.class);
        intent.putExtra("extra.corpid", corpKey);
        intent.putExtra("extra.channel", "googleplay");
        if (game != null) {
            intent.putExtra("extra.game", game);
        }
        Params params = new Params();
        params.put("skipCheckLocalPackage", false);
        params.put("gameOrientation", 0);
        params.put("miniAppVersion", "v2.1.5");
        params.put("startGameDelayTime", 0);
        intent.putExtra("extra.params", params);
        return intent;
    }

    private static GameInfo launcherGame() {
        // Only gid, package, name and downloadType are set; kpGameId and iconUrl stay empty until
        // merged from the server's record, as runsTheGameFromItsExtrasToPlaying checks.
        GameInfo game = new GameInfo();
        game.gid = 42;
        game.pkgName = PKG;
        game.name = "Cloud Game";
        game.downloadType = "1";
        return game;
    }

    private PlayActivity playToRunning() {
        // setup() drives the activity to resume; the game then starts asynchronously, so
        // mRunStatus is polled until it reaches 204, the value these tests take as running.
        controller = Robolectric.buildActivity(PlayActivity.class,
                launchIntent(ConfigEndpoints.DEFAULT_CORP_KEY, launcherGame())).setup();
        PlayActivity activity = controller.get();
        TestSupport.waitFor(() -> (int) field(activity, "mRunStatus") == 204);
        return activity;
    }

    /**
     * Reads a private PlayActivity field by reflection; any reflection failure becomes an
     * AssertionError, so callers need no throws clause and the test simply fails.
     */
    private static Object field(Object target, String name) {
        try {
            Field f = PlayActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void runsTheGameFromItsExtrasToPlaying() {
        PlayActivity activity = playToRunning();

        // config, SDK init and the server's game record are merged into the launcher's GameInfo
        assertEquals(3, AppInfoConfig.getExitAlertNum(activity));
        // kp-42 and the icon URL come from the server's record, while gid 42 comes from the launch
        // GameInfo and survives the merge.
        assertEquals("kp-42", activity.mGameInfo.kpGameId);
        assertEquals("http://127.0.0.1/icon.png", activity.mGameInfo.iconUrl);
        assertEquals(42, activity.mGameInfo.gid);
        assertTrue(GameBoxManager.getInstance().isInited());
        // the stream view is in play_container and the device is playing
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.play_container)).getChildAt(0) instanceof SdkView);
        // The padcode names the granted device; the server side is polled because the play request
        // reaches it asynchronously.
        String padcode = activity.mDeviceControl.getPadcode();
        TestSupport.waitFor(() -> server.device().isPlaying(padcode));
        // the exit list (other games, each with its gid) was fetched once playing
        TestSupport.waitFor(() -> field(activity, "mExitGameList") != null);
        // Unchecked cast of the reflected field. Only the other game (gid 43) is listed, not the
        // one being played.
        List<GameInfo> exitGames = (List<GameInfo>) field(activity, "mExitGameList");
        assertEquals(1, exitGames.size());
        assertEquals(43, exitGames.get(0).gid);
    }

    @Test
    public void deviceGrantedAfterTheScreenIsGoneIsStoppedNotStarted() {
        // asked opens once the device endpoint is reached; grant holds the server thread there
        // until the activity has been destroyed, so the device is granted to a screen that is
        // already gone.
        CountDownLatch asked = new CountDownLatch(1), grant = new CountDownLatch(1);
        DeviceEndpoints device = server.device();
        device.setResourceBuilder((d, ticket, request) -> {
            asked.countDown();
            try {
                grant.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return device.defaultResource(d, ticket, request);
        });
        controller = Robolectric.buildActivity(PlayActivity.class,
                launchIntent(ConfigEndpoints.DEFAULT_CORP_KEY, launcherGame())).setup();
        PlayActivity activity = controller.get();
        try {
            TestSupport.waitFor(() -> asked.getCount() == 0);
            controller.pause().stop().destroy(); // the user leaves while the device is asked for
            controller = null;
        } finally {
            device.setResourceBuilder(device::defaultResource);
            grant.countDown();
        }
        // Processing the late grant still sets mDeviceControl after destroy, which gives the
        // padcode to check.
        TestSupport.waitFor(() -> activity.mDeviceControl != null);
        // Runs posted main-thread work so anything the grant would start has happened before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // No stream view was added and the device is not playing: the late grant was stopped, not
        // started.
        assertEquals(0, ((android.view.ViewGroup) activity.findViewById(R.id.play_container)).getChildCount());
        assertFalse(device.isPlaying(activity.mDeviceControl.getPadcode()));
    }

    @Test
    public void missingGameShowsToastAndStartsNothing() {
        controller = Robolectric.buildActivity(PlayActivity.class,
                launchIntent(ConfigEndpoints.DEFAULT_CORP_KEY, null)).setup();
        // Runs posted work so the toast has been shown.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.kp_play_params_error), ShadowToast.getTextOfLatestToast());
        // No play_container means the play layout was never set; the null view helper and the
        // uninitialised SDK show that nothing further started.
        assertNull(controller.get().findViewById(R.id.play_container));
        assertNull(controller.get().mViewHelper);
        assertFalse(GameBoxManager.getInstance().isInited());
        // Null so tearDown skips pause, stop and destroy for this activity.
        controller = null;
    }

    @Test
    public void sdkInitFailureShowsErrorState() {
        // Unlike the other tests, the corp key is not ConfigEndpoints.DEFAULT_CORP_KEY, and the
        // state waited for below shows init failing with it.
        Intent intent = launchIntent("no-such-corp", launcherGame());
        // extra.ui.entry names the play UI class, so PlayActivity builds RecordingController and
        // its loading calls can be read from shown.
        intent.putExtra("extra.ui.entry", RecordingController.class.getName());
        controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();

        String failed = "loading 108 " + app.getString(R.string.kp_play_init_game_failed);
        TestSupport.waitFor(() -> RecordingController.shown.contains(failed));
        assertFalse(GameBoxManager.getInstance().isInited());
        // Init failed before any device was requested, so no device control was created.
        assertNull(controller.get().mDeviceControl);
    }

    /**
     * Runs the game on Wi-Fi with the game's APK published (and, unless null, a given MD5 in its
     * record), playing the system's part for the download service: the binding, then the start command.
     */
    private byte[] downloadOnWifi(String md5) {
        // Mounted external storage and a connected Wi-Fi network are set up before the game
        // starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        // The service is built directly and its binder registered for DownloadTask, because the
        // shadow application only answers bindService for components registered this way.
        DownloadTask service = Robolectric.buildService(DownloadTask.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadTask.class), service.onBind(null));
        // 300 KiB from a fixed seed, so the payload is the same on every run; the server serves
        // these bytes and the saved file is compared with them.
        byte[] apk = new byte[300 * 1024];
        new Random(7).nextBytes(apk);
        server.play().publishApk(PKG, apk);
        // With md5 null the game record gets no downloadMd5 field.
        if (md5 != null) {
            server.config().setGameField(PKG, "downloadMd5", md5);
        }

        playToRunning();
        // Started-service intents whose extra.action is not start are discarded; the loop peeks
        // first so the start intent stays queued for getNextStartedService below.
        TestSupport.waitFor(() -> {
            Intent next;
            while ((next = shadowOf(app).peekNextStartedService()) != null
                    && !"start".equals(next.getStringExtra("extra.action"))) {
                shadowOf(app).getNextStartedService();
            }
            return next != null;
        });
        Intent start = shadowOf(app).getNextStartedService();
        // Handed to the service by hand, with start id 1, as the system would after startService.
        service.onStartCommand(start, 0, 1);
        // Returns once the first downloadState map has arrived, whether it reports success or
        // failure.
        TestSupport.waitFor(() -> !downloadStates.isEmpty());
        return apk;
    }

    @Test
    public void downloadsTheApkOnWifiAndChecksItsMd5() throws Exception {
        byte[] apk = downloadOnWifi(null);

        // State 1 is the success case here, and the saved file must match the published bytes
        // exactly.
        assertEquals(1, downloadStates.get(0).get("state"));
        File file = new File(app.getExternalFilesDir("download"), PKG + ".apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void wrongMd5EndsInCheckError() {
        downloadOnWifi("0123456789abcdef0123456789abcdef");

        // The given MD5 does not belong to the published bytes, so state 2 is reported with the
        // check error and no file is left behind.
        assertEquals(2, downloadStates.get(0).get("state"));
        assertEquals("[check md5 error]", downloadStates.get(0).get("error"));
        assertFalse(new File(app.getExternalFilesDir("download"), PKG + ".apk").exists());
    }

    @Test
    public void cloudMessagesReachTheGameAndTheCloud() throws Exception {
        // the real channel: MQTT to the cloud device's stand-in
        String broker = MqttSupport.startBroker();
        // Reset before the activity starts so its messaging is set up afresh for this broker; the
        // finally resets it again.
        MqttSupport.resetMessaging();
        PlayActivity activity = playToRunning();
        CloudDevice device = new CloudDevice(broker, activity.mDeviceControl.getPadcode());
        try {
            // Nothing is published until the app's client is connected.
            TestSupport.waitFor(() -> CloudMessage.getInstance().isConnected());

            // game_screenshot: a picture is saved and code 1 goes back
            device.publish("third", "{\"action\":\"game_screenshot\"}");
            // Replies to the game arrive on topic third; the code sits in a JSON string inside the
            // data field, hence the second parse.
            TestSupport.waitFor(() -> device.received("third").size() == 1);
            assertEquals(1, new JSONObject(device.received("third").get(0).getString("data")).getInt("code"));
            // Exactly one non-empty file must be in the pictures directory.
            File[] pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
            assertEquals(1, pictures.length);
            assertTrue(pictures[0].length() > 0);

            // game_pay: the payment page opens on the given URL
            PackageInfo alipay = new PackageInfo();
            alipay.packageName = "com.eg.android.AlipayGphone";
            // Registered as installed before the type 2 request is sent.
            shadowOf(app.getPackageManager()).installPackage(alipay);
            String url = "https://pay.example/order?id=7";
            device.publish("third", "{\"action\":\"game_pay\",\"type\":2,\"url\":\"" + url + "\",\"ext\":\"o7\"}");
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PaymentDialog);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog's WebView must have loaded the URL unchanged.
            assertEquals(url, shadowOf((WebView) dialog.findViewById(R.id.webview)).getLastLoadedUrl());

            // a pay-app URL starts the pay app, answers the game with code 1 and leaves no dialog showing
            PackageInfo weixin = new PackageInfo();
            weixin.packageName = "com.tencent.mm";
            shadowOf(app.getPackageManager()).installPackage(weixin);
            String payApp = "weixin://wxpay/bizpayurl?pr=8";
            device.publish("third", "{\"action\":\"game_pay\",\"type\":1,\"url\":\"" + payApp + "\",\"ext\":\"o8\"}");
            TestSupport.waitFor(() -> device.received("third").size() == 2);
            JSONObject paid = new JSONObject(device.received("third").get(1).getString("data"));
            assertEquals(1, paid.getInt("code"));
            assertEquals("o8", paid.getString("ext"));
            // The pay app is started with the URL as its intent data.
            assertEquals(payApp, shadowOf(activity).getNextStartedActivity().getDataString());
            shadowOf(Looper.getMainLooper()).idle();
            // After idling, the latest dialog is a different one from the payment dialog and is
            // not showing.
            assertTrue(ShadowDialog.getLatestDialog() != dialog && !ShadowDialog.getLatestDialog().isShowing());

            // a payload on DataBus thirdMsgSend goes to the cloud; one that is no JSON object does not
            String reply = "{\"action\":\"google_login\",\"id\":\"A01\"}";
            // The non-JSON value goes first, so if it were forwarded it would be the third message
            // and the equality below would fail.
            DataBus.get().with("thirdMsgSend", String.class).setValue("not json");
            DataBus.get().with("thirdMsgSend", String.class).setValue(reply);
            TestSupport.waitFor(() -> device.received("third").size() == 3);
            assertEquals(reply, device.received("third").get(2).getString("data"));
        } finally {
            device.close();
            MqttSupport.resetMessaging();
        }
    }
}
