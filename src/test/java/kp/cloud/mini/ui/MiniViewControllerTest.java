/*
 * Drives PlayActivity under Robolectric against a local test server and checks the overlay views
 * it adds to its content view: the loading view, the error view, the menu and settings panel, the
 * floating download button with its dialogs, and the exit game list. setUp gives each test a game
 * record of its own and binds the DownloadTask service by hand, and launch() builds and resumes
 * the activity from an intent. waitUntil polls a condition while it advances the main looper's
 * clock and hands intents for started services to that service, because the shadow application
 * only records started services. overlay() finds views by class among the content view's direct
 * children. tearDown destroys the activity and puts back every server setting the tests change.
 */
package kp.cloud.mini.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kp.cloud.game.GameInfo;
import kp.cloud.game.Params;
import kp.cloud.game.activity.PlayActivity;
import kp.cloud.game.download.DownloadTask;
import kp.cloud.mini.ui.cust.DefaultDownloadView;
import kp.cloud.mini.ui.cust.DefaultErrorView;
import kp.cloud.mini.ui.cust.DefaultLoadingView;
import kp.cloud.mini.ui.cust.DefaultMenuView;
import kp.cloud.mini.ui.cust.PlaySettingsView;
import kp.cloud.mini.ui.cust.dialog.ExitGameListDialog;
import kp.cloud.mini.ui.cust.dialog.PlayWhenDownDialog;
import kp.cloud.mini.ui.cust.dialog.StorageInsuffDialog;
import kp.cloud.mini.ui.cust.utils.FastRepeatClickManager;
import kp.cloud.mini.ui.cust.view.FloatDownView;
import renranex.game.kit.GameBoxManager;
import standin.ConfigEndpoints;
import standin.StandInServer;
import support.TestSupport;

/** The play overlays as PlayActivity loads them (kp.cloud.mini.ui.MiniViewController by name). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiniViewControllerTest {

    /**
     * Static because JUnit makes a new instance for each test method, so incrementing it in the
     * field initializer gives the first test "com.example.overlaygame1", the next
     * "com.example.overlaygame2", and so on.
     */
    private static int runs;
    /** A package of its own per test: the downloader keeps its records for the JVM's life. */
    private final String pkg = "com.example.overlaygame" + (++runs);

    private StandInServer server;
    private Application app;
    private ActivityController<PlayActivity> controller;
    private PlayActivity activity;
    private DownloadTask downloadTask;
    /**
     * Stays 0 unless a test sets it before launch(), which copies it into the GameInfo.
     */
    private int gameVideoScale;

    @Before
    public void setUp() {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // Sets GameBoxManager's static field box to null, so nothing an earlier test left there
        // carries over.
        TestSupport.setStatic(GameBoxManager.class, "box", null);
        // Only this test's game is registered, with its id "42" and a kpGameId.
        server.config().clearGames();
        server.config().addGame(pkg, "Overlay Game", "42", null);
        server.config().setGameField(pkg, "kpGameId", "kp-42");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage
        Environment.getExternalStorageDirectory().mkdirs();
        // a tap in an earlier test (same view id, same fresh clock) must not count as a repeat
        setField(FastRepeatClickManager.getInstance(), "mLastViewId", 0);
        // the system's part: bind PlayActivity's DownloadManager to the service, deliver its starts
        downloadTask = Robolectric.buildService(DownloadTask.class).create().get();
        // The shadow maps the DownloadTask component to this binder, so the activity's bindService
        // reaches the same instance that waitUntil hands started intents to.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadTask.class), downloadTask.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        if (controller != null) { // its stream and download service would go on into later tests
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle(); // the stop is posted; the queue is dropped after the test
        }
        // The resets undo what individual tests change: the detention count, the stream port, the
        // timeouts, the trial duration and the pool size.
        server.config().setChannelField("detentionNum", null);
        server.device().setStreamPort(server.port());
        server.device().setTimeouts(300, 180);
        server.device().setTrialDuration(0);
        server.device().setPoolSize(2);
        // Runs after setPoolSize(2), so it frees dev-1 and dev-2 whatever size a test used.
        for (int i = 1; i <= server.device().poolSize(); i++) {
            server.device().releaseDevice("dev-" + i);
        }
    }

    @Test
    public void loadingFollowsStatusesUntilPlayingThenMenuShowsPingAndOpensSettings() throws Exception {
        server.device().setPoolSize(0); // no free device: loading stops in its error state (108)
        // The socket binds a free port and is closed when the try ends, so the port number points
        // at nothing that listens.
        try (ServerSocket closed = new ServerSocket(0)) {
            server.device().setStreamPort(closed.getLocalPort()); // no stream delay is measured
        }
        launch();
        DefaultLoadingView loading = overlay(DefaultLoadingView.class);
        SeekBar bar = loading.findViewById(R.id.seekbarMiniLoading);
        View retry = loading.findViewById(R.id.tvMiniRetry);
        List<Integer> seen = new ArrayList<>();
        // The progress is sampled on every poll so the loop below can check that it never went
        // down between samples.
        waitUntil(() -> {
            seen.add(bar.getProgress());
            return loading.findViewById(R.id.layoutMiniLoadError).getVisibility() == View.VISIBLE;
        });
        for (int i = 1; i < seen.size(); i++) {
            assertTrue("progress went back: " + seen, seen.get(i) >= seen.get(i - 1));
        }
        int paused = bar.getProgress();
        // Strictly between 0 and 10000: the bar moved but did not finish before the error.
        assertTrue("progress did not move: " + seen, paused > 0 && paused < 10000);
        assertEquals(app.getString(R.string.game_loading_error), text(R.id.tvMiniLoadDesc, loading));
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Two seconds of looper time pass with the error showing, and the bar must not move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(paused, bar.getProgress()); // held while the error shows

        // The pool and the stream port are restored before the retry, so the second attempt can
        // reach play.
        server.device().setPoolSize(2);
        server.device().setStreamPort(server.port()); // the stream must connect to play
        retry.performClick();
        waitUntil(() -> overlay(DefaultMenuView.class).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, loading.getVisibility());

        View menuBtn = activity.findViewById(R.id.menu_icon);
        TextView ping = activity.findViewById(R.id.menu_btn_ping);
        // The arrays pair up by index: 40 ms with green, 150 with yellow, 250 with red.
        int[] expected = {R.color.float_menu_color_green, R.color.float_menu_color_yellow, R.color.float_menu_color_red};
        int[] pings = {40, 150, 250};
        for (int i = 0; i < pings.length; i++) {
            activity.onPingUpdate(pings[i]);
            // The ping update is applied through the main looper, so it is idled before the text
            // and colour are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(pings[i] + "ms", ping.getText().toString());
            assertEquals(app.getColor(expected[i]), ((GradientDrawable) ping.getBackground()).getColor().getDefaultColor());
        }

        PlaySettingsView settings = activity.findViewById(R.id.setting_view);
        // The menu icon opens the settings panel and hides itself; after the three taps below, the
        // panel is gone and the icon is back.
        menuBtn.performClick();
        assertEquals(View.VISIBLE, settings.getVisibility());
        assertEquals(View.GONE, menuBtn.getVisibility());
        activity.findViewById(R.id.settings_quality_sd).performClick();
        activity.findViewById(R.id.settings_audio).performClick();
        activity.findViewById(R.id.settings_mask).performClick();
        assertEquals(View.GONE, settings.getVisibility());
        assertEquals(View.VISIBLE, menuBtn.getVisibility());

        // opened again, the panel shows what the device controller now holds
        menuBtn.performClick();
        // The reopened panel reads its state back: SD is selected, HD is not, and the audio switch
        // is off after the earlier tap.
        assertTrue(activity.findViewById(R.id.settings_quality_sd).isSelected());
        assertTrue(!activity.findViewById(R.id.settings_quality_hd).isSelected());
        assertTrue(!((android.widget.Switch) activity.findViewById(R.id.settings_audio)).isChecked());
    }

    @Test
    public void playErrorShowsErrorViewAndRetryPlaysAgain() {
        server.device().setTimeouts(1, 180); // the stream stops after 1 s without input
        launch();
        DefaultErrorView error = overlay(DefaultErrorView.class);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(kp.cloud.game.R.string.kp_play_timeout_no_ops), text(R.id.tvMiniLoadDesc, error));
        assertEquals(View.VISIBLE, error.findViewById(R.id.tvMiniRetry).getVisibility());
        assertEquals(View.GONE, error.findViewById(R.id.tvMiniDown).getVisibility());
        ViewGroup video = activity.findViewById(kp.cloud.game.R.id.play_container);
        // Waits until the play container has no children, which shows the video view was removed
        // after the error.
        waitUntil(() -> video.getChildCount() == 0); // released

        // Normal timeouts are set back before the retry, so the new stream does not stop again
        // after one second.
        server.device().setTimeouts(300, 180);
        error.findViewById(R.id.tvMiniRetry).performClick();
        // Both conditions are needed: the menu alone could show before the new video view is
        // attached.
        waitUntil(() -> overlay(DefaultMenuView.class).getVisibility() == View.VISIBLE && video.getChildCount() > 0);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.GONE, overlay(DefaultLoadingView.class).getVisibility());
    }

    @Test
    public void timeOverShowsItsViewAndItsButtonDownloadsTheFullGame() {
        // A 64 KiB package is published, and the size check below compares against it.
        server.play().publishApk(pkg, new byte[64 * 1024]);
        server.device().setTrialDuration(1); // the server allows one second of play
        launch();
        waitUntil(() -> overlay(DefaultMenuView.class).getVisibility() == View.VISIBLE);

        DefaultErrorView error = overlay(DefaultErrorView.class);
        waitUntil(() -> error.getVisibility() == View.VISIBLE); // 1304 when the time is used up
        assertEquals(app.getString(kp.cloud.game.R.string.kp_play_timeout_remind), text(R.id.tvMiniLoadDesc, error));
        // For this error the retry button is hidden and the download button takes its place.
        assertEquals(View.GONE, error.findViewById(R.id.tvMiniRetry).getVisibility());
        View down = error.findViewById(R.id.tvMiniDown);
        assertEquals(View.VISIBLE, down.getVisibility());

        down.performClick();
        // the page shows the download, as the loading page does, and offers the install once it is there
        DefaultDownloadView download = error.findViewById(R.id.viewGameMiniLoadDown);
        assertEquals(View.VISIBLE, download.getVisibility());
        // Right after the tap, the description shows the game_update_play_info text with "0%".
        assertEquals(app.getString(R.string.game_update_play_info, "0%"), text(R.id.tvDownDesc, download));
        TextView install = download.findViewById(R.id.tvDownRetry);
        waitUntil(() -> app.getString(R.string.game_update_install_now).equals(install.getText().toString())
                && install.getVisibility() == View.VISIBLE);
        assertEquals("100%", text(R.id.tvDownloadProgress, download));
        // The downloader writes to the app's external "download" files directory, named after the
        // package with ".apk".
        File apk = new File(app.getExternalFilesDir("download"), pkg + ".apk");
        assertEquals(64 * 1024, apk.length()); // the full game is downloaded
        install.performClick();
        // Tapping install starts an activity whose intent carries the package-archive MIME type.
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        install.performClick(); // a tap while it installs starts no new download
        assertEquals(app.getString(R.string.game_update_installing), install.getText().toString());
        // peekNextStartedService does not consume the queue, and null means the second tap started
        // no service.
        assertEquals(null, shadowOf(app).peekNextStartedService());
    }

    @Test
    public void gameVideoScaleSizesTheVideoAndTheSettingsSwitchTogglesIt() {
        gameVideoScale = 1; // the launcher's game record
        launch();
        waitUntil(() -> overlay(DefaultMenuView.class).getVisibility() == View.VISIBLE);
        ViewGroup.LayoutParams video = activity.findViewById(kp.cloud.game.R.id.play_container).getLayoutParams();
        // Using min and max makes the check work in either orientation; for 1280x720, 1280*9 -
        // 720*16 is 0, and the tolerance of 16 allows for integer rounding.
        int shortSide = Math.min(video.width, video.height);
        int longSide = Math.max(video.width, video.height);
        assertTrue(video.width + "x" + video.height, shortSide > 0 && Math.abs(longSide * 9 - shortSide * 16) < 16);

        activity.findViewById(R.id.menu_icon).performClick();
        android.widget.Switch scale = activity.findViewById(R.id.settings_video_scale);
        assertTrue(scale.isChecked()); // the game's enableVideoScale
        // Turning the switch off makes the container fill its parent in both directions.
        scale.performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.height);
        // The mask tap closes the panel, and reopening it shows that the switch kept its last
        // state.
        activity.findViewById(R.id.settings_mask).performClick();
        activity.findViewById(R.id.menu_icon).performClick();
        assertTrue(!scale.isChecked()); // the last switch
        scale.performClick();
        // Turning the switch back on brings back the long side measured before.
        assertEquals(longSide, Math.max(video.width, video.height));
    }

    @Test
    public void backShowsExitListThatCancelsSwitchesGameAndExits() throws Exception {
        // tearDown sets this channel field back to null.
        server.config().setChannelField("detentionNum", "5");
        // Each game gets a solid image from the server: Alpha through its icon URL in addGame,
        // Beta through its gameCoverUrl field, so both image sources are used.
        server.serveFile("/img/alpha.png", png(0xff1e88e5), "image/png");
        server.serveFile("/img/beta-cover.png", png(0xffe53935), "image/png");
        server.config().addGame("com.example.alpha", "Alpha", "43", server.url() + "/img/alpha.png");
        server.config().setGameField("com.example.alpha", "kpGameId", "kp-43");
        server.config().addGame("com.example.beta", "Beta", "44", null);
        server.config().setGameField("com.example.beta", "gameCoverUrl", server.url() + "/img/beta-cover.png");
        launch();
        // The back press needs the activity's private exit list to be loaded first, so the test
        // waits for the field as well as the menu.
        waitUntil(() -> overlay(DefaultMenuView.class).getVisibility() == View.VISIBLE && field("mExitGameList") != null);

        activity.onBackPressed();
        ExitGameListDialog first = (ExitGameListDialog) ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        RecyclerView grid = (RecyclerView) ((ViewGroup) first.findViewById(R.id.list_container)).getChildAt(0);
        // The list is a two-column grid.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The images load asynchronously, so the test waits until both cells have a drawable as
        // well as until both cells exist.
        waitUntil(() -> grid.getChildCount() == 2
                && ((ImageView) grid.getChildAt(0).findViewById(R.id.img)).getDrawable() != null
                && ((ImageView) grid.getChildAt(1).findViewById(R.id.img)).getDrawable() != null);
        assertEquals("Alpha", text(R.id.title, grid.getChildAt(0)));
        assertEquals("Beta", text(R.id.title, grid.getChildAt(1)));

        first.findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!first.isShowing() && !activity.isFinishing());

        activity.onBackPressed(); // the owner's dismiss listener dropped the old dialog: a new one
        ExitGameListDialog second = (ExitGameListDialog) ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        RecyclerView grid2 = (RecyclerView) ((ViewGroup) second.findViewById(R.id.list_container)).getChildAt(0);
        waitUntil(() -> grid2.getChildCount() == 2);
        grid2.getChildAt(0).performClick();
        // Tapping the first cell switches games: the server's last connect request names
        // com.example.alpha, and play comes back with the menu shown.
        waitUntil(() -> "com.example.alpha".equals(server.device().lastConnectRequest().optString("pkgName"))
                && overlay(DefaultMenuView.class).getVisibility() == View.VISIBLE);
        assertTrue(!second.isShowing());

        // The list is loaded again after the switch, and the back press below needs it.
        waitUntil(() -> field("mExitGameList") != null);
        activity.onBackPressed();
        Dialog third = ShadowDialog.getLatestDialog();
        // The exit button of the third dialog finishes the activity.
        third.findViewById(R.id.exit_game).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void floatingDownloadFollowsTheDownloadAndOpensPlayWhenDownDialog() throws Exception {
        server.play().publishApk(pkg, new byte[3 * 1024 * 1024]); // 1.5 s at the limited rate
        launch();
        FloatDownView floatDown = overlay(FloatDownView.class);
        waitUntil(() -> floatDown.getVisibility() == View.VISIBLE);
        View button = activity.findViewById(R.id.down_btn);
        TextView label = activity.findViewById(R.id.down_btn_label);
        assertEquals(app.getString(R.string.game_update_start), label.getText().toString());

        button.performClick();
        PlayWhenDownDialog dialog = (PlayWhenDownDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.play_down_speed_limit).performClick(); // 2 MB/s at this ping
        dialog.findViewById(R.id.play_down_action).performClick();
        // Labels and rates are collected on every poll, because intermediate values are gone by
        // the time the download ends.
        List<String> labels = new ArrayList<>(), rates = new ArrayList<>();
        String installNow = app.getString(R.string.game_update_install_now);
        // This returns the first TextView that is a direct child of the content view.
        TextView rate = overlay(TextView.class); // the download rate label over the game
        waitUntil(() -> {
            labels.add(label.getText().toString());
            if (rate.isShown()) {
                rates.add(rate.getText().toString());
            }
            return installNow.equals(label.getText().toString());
        });
        assertTrue("no rate shown: " + rates, rates.stream().anyMatch(r -> r.startsWith(app.getString(R.string.game_download))));
        assertEquals(View.GONE, rate.getVisibility()); // hidden once downloaded
        String loading = app.getString(R.string.game_update_loading);
        // The pattern is the loading text, a space, and 1 to 99 followed by "%", for example
        // "<loading> 37%"; it proves that a partial percentage was shown.
        assertTrue("no progress shown: " + labels, labels.stream().anyMatch(l -> l.matches(loading + " [1-9][0-9]?%")));
        // The still-open dialog shows the finished state too: 100%, the success text, and install
        // as its action.
        assertEquals("100%", text(R.id.play_down_progress_text, dialog.getWindow().getDecorView()));
        assertEquals(app.getString(R.string.game_update_success_desc), text(R.id.play_down_status, dialog.getWindow().getDecorView()));
        assertEquals(installNow, text(R.id.play_down_action, dialog.getWindow().getDecorView()));
        dialog.findViewById(R.id.play_down_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TextView ping = activity.findViewById(R.id.menu_btn_ping);
        waitUntil(() -> ping.getText().toString().endsWith("ms")); // the stream's measured delay
        // Draws the activity into target/overlays-playing.png.
        screenshot(new File("target/overlays-playing.png"));
    }

    @Test
    public void floatingDownloadOpensStorageDialogWhenSpaceIsShort() {
        server.play().publishApk(pkg, new byte[1024]);
        server.config().setGameField(pkg, "downloadApkSize", 90_000_000); // MB
        launch();
        FloatDownView floatDown = overlay(FloatDownView.class);
        waitUntil(() -> floatDown.getVisibility() == View.VISIBLE);
        View button = activity.findViewById(R.id.down_btn);
        TextView label = activity.findViewById(R.id.down_btn_label);

        button.performClick();
        PlayWhenDownDialog dialog = (PlayWhenDownDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.play_down_action).performClick();
        // The download button's label turns to the low-storage text when the declared size does
        // not fit.
        waitUntil(() -> app.getString(R.string.storage_low).equals(label.getText().toString()));
        dialog.findViewById(R.id.play_down_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        for (int i = 0; i < 2; i++) { // shown again after it was closed
            button.performClick();
            Dialog storage = ShadowDialog.getLatestDialog();
            assertTrue(storage instanceof StorageInsuffDialog && storage.isShowing());
            // The size appears as given, between spaces, with "MB" attached.
            assertTrue(text(R.id.storage_desc, storage.getWindow().getDecorView()).contains(" 90000000MB "));
            storage.findViewById(R.id.storage_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Builds the GameInfo with gid 42, which matches the record registered in setUp, and this
     * test's package, then launches PlayActivity; setup() runs it through create, start and
     * resume.
     */
    private void launch() {
        GameInfo game = new GameInfo();
        game.gid = 42;
        game.pkgName = pkg;
        game.name = "Overlay Game";
        game.gameVideoScale = gameVideoScale;
        Intent intent = new Intent(app, PlayActivity.class);
        intent.putExtra("extra.corpid", ConfigEndpoints.DEFAULT_CORP_KEY);
        intent.putExtra("extra.channel", "googleplay");
        intent.putExtra("extra.game", game);
        Params params = new Params();
        // Orientation 0 is what the fitted-video test expects as 16:9 landscape.
        params.put("gameOrientation", 0);
        intent.putExtra("extra.params", params);
        controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        activity = controller.get();
    }

    private static String text(int id, View root) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads a private PlayActivity field, turning reflection failures into AssertionError so the
     * test fails instead of erroring oddly.
     */
    private Object field(String name) {
        try {
            Field f = PlayActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Searches only the target's own class, not its superclasses, for the field.
     */
    private static void setField(Object target, String name, Object value) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Fills a 64x64 ARGB image with one colour and encodes it as PNG bytes with ImageIO.
     */
    private static byte[] png(int argb) throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private void screenshot(File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 1280x720 before drawing, so the
        // bitmap gets a defined size whatever layout state the view had; drawing real pixels
        // relies on the class's NATIVE graphics mode.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1280, 720);
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Only direct children of content_view are scanned, and the first instance of the type wins;
     * without a match the test fails.
     */
    private <T extends View> T overlay(Class<T> type) {
        ViewGroup content = activity.findViewById(kp.cloud.game.R.id.content_view);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) {
                return type.cast(content.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Like TestSupport.waitFor, but lets the main looper's clock run (animations, delayed posts) and
     * hands started services to the download service.
     */
    private void waitUntil(BooleanSupplier condition) {
        // The deadline is 15 seconds of wall-clock time, since the server and the downloads run on
        // real threads.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // Every queued start is drained on each pass; only DownloadTask intents are forwarded,
            // with flags 0 and start id 1, and any others are dropped.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (DownloadTask.class.getName().equals(started.getComponent().getClassName())) {
                    downloadTask.onStartCommand(started, 0, 1);
                }
            }
            // The deadline is checked only after the condition fails and the starts are forwarded,
            // so a condition met on the first check never times out.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            // Each pass advances the looper's clock by 50 ms, then sleeps 20 ms of real time so
            // background threads get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
