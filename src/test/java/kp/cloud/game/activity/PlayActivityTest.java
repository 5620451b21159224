package kp.cloud.game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kp.cloud.game.GameInfo;
import kp.cloud.game.Params;
import kp.cloud.game.R;
import renranex.game.kit.GameBoxManager;
import renranex.mini.ui.controller.BasePlayViewController;
import standin.ConfigEndpoints;
import standin.StandInServer;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    private static final String PKG = "com.example.cloudgame";

    private StandInServer server;
    private Application app;

    /** A play UI that records what PlayActivity shows (named through extra.ui.entry). */
    public static class RecordingController extends BasePlayViewController {
        static final List<String> shown = new CopyOnWriteArrayList<>();

        @Override
        public void initView() {
            shown.clear();
        }

        @Override
        public void onLoadingStatus(int status, String msg) {
            shown.add("loading " + status + " " + msg);
        }

        @Override
        public void onPlayingError(int code, String msg) {
            shown.add("error " + code + " " + msg);
        }
    }

    @Before
    public void setUp() {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        TestSupport.setStatic(GameBoxManager.class, "box", null);
        server.config().addGame(PKG, "Cloud Game", "42", "http://127.0.0.1/icon.png");
        server.config().setGameField(PKG, "kpGameId", "kp-42");
    }

    private Intent launchIntent(String corpKey, GameInfo game) {
        Intent intent = new Intent(app, PlayActivity.class);
        intent.putExtra("extra.corpid", corpKey);
        intent.putExtra("extra.channel", "googleplay");
        if (game != null) {
            intent.putExtra("extra.game", game);
        }
        Params params = new Params();
        params.put("gameOrientation", 0);
        params.put("startGameDelayTime", 0);
        intent.putExtra("extra.params", params);
        return intent;
    }

    private static GameInfo launcherGame() {
        GameInfo game = new GameInfo();
        game.gid = 42;
        game.pkgName = PKG;
        game.name = "Cloud Game";
        game.downloadType = "1";
        return game;
    }

    @Test
    public void missingGameShowsToastAndStartsNothing() {
        ActivityController<PlayActivity> c = Robolectric.buildActivity(PlayActivity.class,
                launchIntent(ConfigEndpoints.DEFAULT_CORP_KEY, null)).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.kp_play_params_error), ShadowToast.getTextOfLatestToast());
        assertNull(c.get().findViewById(R.id.play_container));
        assertNull(c.get().mViewHelper);
        assertTrue(!GameBoxManager.getInstance().isInited());
    }

    @Test
    public void sdkInitFailureShowsErrorState() {
        Intent intent = launchIntent("no-such-corp", launcherGame());
        intent.putExtra("extra.ui.entry", RecordingController.class.getName());
        Robolectric.buildActivity(PlayActivity.class, intent).setup();

        String failed = "loading 108 " + app.getString(R.string.kp_play_init_game_failed);
        TestSupport.waitFor(() -> RecordingController.shown.contains(failed));
        assertTrue(!GameBoxManager.getInstance().isInited());
    }
}
