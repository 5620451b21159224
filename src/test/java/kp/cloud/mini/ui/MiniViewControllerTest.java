package kp.cloud.mini.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kp.cloud.game.GameInfo;
import kp.cloud.game.Params;
import kp.cloud.game.activity.PlayActivity;
import kp.cloud.mini.ui.cust.DefaultLoadingView;
import kp.cloud.mini.ui.cust.DefaultMenuView;
import kp.cloud.mini.ui.cust.PlaySettingsView;
import renranex.game.kit.GameBoxManager;
import standin.ConfigEndpoints;
import standin.StandInServer;
import support.TestSupport;

/** The play overlays as PlayActivity loads them (kp.cloud.mini.ui.MiniViewController by name). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiniViewControllerTest {

    private static final String PKG = "com.example.overlaygame";

    private StandInServer server;
    private Application app;
    private PlayActivity activity;

    @Before
    public void setUp() {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        TestSupport.setStatic(GameBoxManager.class, "box", null);
        server.config().clearGames();
        server.config().addGame(PKG, "Overlay Game", "42", null);
        server.config().setGameField(PKG, "kpGameId", "kp-42");
    }

    @After
    public void tearDown() {
        server.device().setStreamPort(server.port());
        server.device().setTimeouts(300, 180);
        for (int i = 1; i <= server.device().poolSize(); i++) {
            server.device().releaseDevice("dev-" + i);
        }
    }

    @Test
    public void loadingFollowsStatusesThenMenuShowsPingAndSettingsReachTheDevice() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            server.device().setStreamPort(closed.getLocalPort()); // no stream delay is measured
        }
        launch();
        DefaultLoadingView loading = overlay(DefaultLoadingView.class);
        SeekBar bar = activity.findViewById(R.id.seekbarMiniLoading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        List<Integer> seen = new ArrayList<>();
        waitUntil(() -> {
            if (seen.isEmpty() || seen.get(seen.size() - 1) != bar.getProgress()) {
                seen.add(bar.getProgress());
            }
            return overlay(DefaultMenuView.class).getVisibility() == View.VISIBLE;
        });
        assertEquals(View.GONE, loading.getVisibility());
        for (int i = 1; i < seen.size(); i++) {
            assertTrue("progress went back: " + seen, seen.get(i) >= seen.get(i - 1));
        }
        assertTrue("progress did not move: " + seen, seen.stream().anyMatch(p -> p > 0 && p < 10000));

        View menuBtn = activity.findViewById(R.id.menu_icon);
        TextView ping = activity.findViewById(R.id.menu_btn_ping);
        int[] expected = {R.color.float_menu_color_green, R.color.float_menu_color_yellow, R.color.float_menu_color_red};
        int[] pings = {40, 150, 250};
        for (int i = 0; i < pings.length; i++) {
            activity.onPingUpdate(pings[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(pings[i] + "ms", ping.getText().toString());
            assertEquals(app.getColor(expected[i]), ((GradientDrawable) ping.getBackground()).getColor().getDefaultColor());
        }

        PlaySettingsView settings = activity.findViewById(R.id.setting_view);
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
        assertTrue(activity.findViewById(R.id.settings_quality_sd).isSelected());
        assertTrue(!activity.findViewById(R.id.settings_quality_hd).isSelected());
        assertTrue(!((android.widget.Switch) activity.findViewById(R.id.settings_audio)).isChecked());
    }

    private void launch() {
        GameInfo game = new GameInfo();
        game.gid = 42;
        game.pkgName = PKG;
        game.name = "Overlay Game";
        Intent intent = new Intent(app, PlayActivity.class);
        intent.putExtra("extra.corpid", ConfigEndpoints.DEFAULT_CORP_KEY);
        intent.putExtra("extra.channel", "googleplay");
        intent.putExtra("extra.game", game);
        Params params = new Params();
        params.put("gameOrientation", 0);
        intent.putExtra("extra.params", params);
        activity = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
    }

    private <T extends View> T overlay(Class<T> type) {
        ViewGroup content = activity.findViewById(kp.cloud.game.R.id.content_view);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) {
                return type.cast(content.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Like TestSupport.waitFor, but lets the main looper's clock run (animations, delayed posts). */
    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
