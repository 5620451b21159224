/*
 * Drives EmptyStartGameActivity under GameApplication through three start paths. The first start
 * shows the privacy dialog, then asks for storage and phone permissions and opens
 * CloudGameActivity whatever the answer. A later start, with consent and permissions already
 * given, opens the activity named in CLOUD_GAME_ACTIVITY meta-data. A start after the debug screen
 * has installed a plugin opens PluginPitActivity. Consent, GameBoxManager's instance, DataBus
 * channels and the plugin app outlive a test, so setUp resets each one first and tearDown forgets
 * the plugin app.
 */
package com.sybedor.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.renranex.loader2.PluginPitActivity;
import com.renranex.xsupport.databus.DataBus;
import com.sybedor.game.plugin.PluginTestSupport;
import com.sybedor.game.test.TestActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kp.cloud.game.GameInfo;
import kp.cloud.game.Params;
import kp.cloud.game.activity.PlayActivity;
import renranex.game.kit.GameBoxManager;
import renranex.game.lib.core.bean.AppInfo;
import standin.RevertEndpoints;
import standin.StandInServer;
import support.TestSupport;

/** The flavour launched by EmptyStartGameActivity under GameApplication. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class EmptyStartGameActivityTest {

    /**
     * The package and entry activity given to the generated plugin APK, expected back as the
     * "plugin" and "activity" extras of the launch.
     */
    private static final String PLUGIN = "com.example.refantasia.plugin";
    private static final String UNITY = "com.unity3d.player.MainActivity";

    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // commit writes the cleared "kpmini" preferences at once, before any activity in the test
        // reads them.
        app.getSharedPreferences("kpmini", 0).edit().clear().commit();
        TestSupport.setStatic(GameBoxManager.class, "box", null);
        // DataBus keeps its channels in a private map reached by reflection; clearing it means
        // hasObservers sees only observers added in this test.
        Field channels = DataBus.class.getDeclaredField("channels");
        channels.setAccessible(true);
        ((Map<?, ?>) channels.get(DataBus.get())).clear();
        PluginTestSupport.freshPluginApp();
    }

    @After
    public void tearDown() {
        PluginTestSupport.forgetApp();
    }

    @Test
    public void firstStartAsksConsentThenPermissionsThenPlaysTheCloudGame() throws Exception {
        EmptyStartGameActivity activity = Robolectric.buildActivity(EmptyStartGameActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // consent first: nothing is asked or started before it
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof PrivacyDialog && privacy.isShowing());
        // Before consent no permission has been requested yet.
        assertNull(shadow.getLastRequestedPermission());
        privacy.findViewById(R.id.login_demo_privacy_ensure).performClick();
        assertTrue(SharedUtils_isAgree());

        // Robolectric records the request and also starts an activity with
        // ACTION_REQUEST_PERMISSIONS; the following null shows nothing else was started yet.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                request.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());

        // refused: the game starts all the same
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The game start comes only after the main looper is idled, so the intent is read after
        // that.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(CloudGameActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        String corpKey = intent.getStringExtra("extra.corpid");
        assertEquals(app.getString(R.string.kp_corp_key), corpKey);
        GameInfo game = intent.getParcelableExtra("extra.game");
        assertEquals(1001, game.gid);
        assertEquals("com.nata.refantasia", game.pkgName);
        assertEquals("1", game.downloadType);
        // The loading cover is the mipmap resolved by the name "ic_game_bg".
        assertEquals(EmptyStartGameActivity.getMipmapResId(app, "ic_game_bg"), game.gameLoadingCover);
        Params params = (Params) intent.getSerializableExtra("extra.params");
        assertEquals(0, (int) params.get("gameOrientation", -1));
        assertEquals("v2.1.5", params.get("miniAppVersion", ""));
        assertTrue(params.get("skipCheckLocalPackage", false));
        // JSONObject throws if the value is not JSON, and the default "not json" would throw too,
        // so the key must be present.
        new JSONObject(params.get("vmsMockInfo", "not json")); // the mock info is JSON (nothing to mock here)

        // the game screen it starts plays the game, with MessageReceiver on "thirdMsgReceived"
        server.config().addCorpKey(corpKey);
        server.config().addGame(game.pkgName, game.name, "1001", "http://127.0.0.1/icon.png");
        ActivityController<CloudGameActivity> game1 = Robolectric.buildActivity(CloudGameActivity.class, intent).setup();
        // mRunStatus is private in PlayActivity, so it is read by reflection until it reaches 204.
        Field status = PlayActivity.class.getDeclaredField("mRunStatus");
        status.setAccessible(true);
        TestSupport.waitFor(() -> {
            try {
                return status.getInt(game1.get()) == 204;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        DataBus.Channel<String> received = DataBus.get().with("thirdMsgReceived", String.class);
        assertTrue(received.hasObservers());
        // Pausing, stopping and destroying the game screen must take its observer off the channel
        // again.
        game1.pause().stop().destroy();
        assertFalse(received.hasObservers());
    }

    @Test
    public void laterStartGoesStraightToTheActivityNamedInMetaData() throws Exception {
        // Consent and both permissions are given before launch, so neither the dialog nor a
        // permission request should appear.
        SharedUtils_agree();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        PackageManager pm = app.getPackageManager();
        // The manifest entry is fetched with GET_META_DATA, given a fresh bundle naming
        // LuzhouGameActivity and stored back through the package manager shadow, so the launch
        // reads it.
        ActivityInfo info = pm.getActivityInfo(new ComponentName(app, EmptyStartGameActivity.class), PackageManager.GET_META_DATA);
        info.metaData = new Bundle();
        info.metaData.putString("CLOUD_GAME_ACTIVITY", LuzhouGameActivity.class.getName());
        shadowOf(pm).addOrUpdateActivity(info);

        EmptyStartGameActivity activity = Robolectric.buildActivity(EmptyStartGameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LuzhouGameActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.hasExtra("extra.game") && intent.hasExtra("extra.params"));
    }

    @Test
    public void withPluginInstalledFromTheDebugScreenItLaunchesThePlugin() throws Exception {
        // RevertEndpoints works on the same server: clear drops earlier entries, and one file is
        // then added under the device id and game package.
        RevertEndpoints revert = RevertEndpoints.of(server);
        revert.clear();
        // AppInfo's device id may already be set by an earlier test, and AppInfo is initialised
        // with sdkVerType "plugin" only when it is null.
        if (AppInfo.getDeviceId() == null) {
            Map<String, Object> param = new HashMap<>();
            param.put("sdkVerType", "plugin");
            AppInfo.init(app, param);
        }
        revert.addFile(AppInfo.getDeviceId(), Enviroment.getInstance().getmGamePkgName(), "files/", "save.dat", new byte[]{1});
        ActivityController<TestActivity> debugScreen = Robolectric.buildActivity(TestActivity.class).setup();
        TestActivity debug = debugScreen.get();
        // The APK is built with PLUGIN, version 46 and UNITY as its entry, then moved into the
        // debug screen's downloads directory under this file name before the install button is
        // clicked.
        File apk = PluginTestSupport.makeApk(app.getCacheDir(), PLUGIN, 46, UNITY);
        assertTrue(apk.renameTo(new File(debug.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "plugin_cloud_refantasia_release_1_46_3.apk")));
        List<Integer> statuses = PluginTestSupport.recordInstallStatus(app);
        debug.findViewById(R.id.install_plygin).performClick();
        TestSupport.waitFor(() -> statuses.contains(2));
        // The debug screen is destroyed before the launch, so only the launch path is left using
        // the channel.
        debugScreen.destroy(); // its receiver leaves "thirdMsgReceived"

        SharedUtils_agree();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        EmptyStartGameActivity activity = Robolectric.buildActivity(EmptyStartGameActivity.class).setup().get();
        // The plugin launch arrives asynchronously, so peek polls without taking the intent, which
        // getNextStartedActivity then consumes.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PluginPitActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PLUGIN, next.getStringExtra("plugin"));
        assertEquals(UNITY, next.getStringExtra("activity"));
    }

    /**
     * isAgree reads the consent flag and setAgreeFlag sets it, both through SharedUtils for this
     * application.
     */
    private boolean SharedUtils_isAgree() {
        return com.sybedor.game.utils.SharedUtils.isAgree(app);
    }

    private void SharedUtils_agree() {
        com.sybedor.game.utils.SharedUtils.setAgreeFlag(app);
    }
}
