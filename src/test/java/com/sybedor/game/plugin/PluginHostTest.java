/*
 * Tests plugin hosting. PluginTestSupport.sendInstall hands a plugin APK to the app, which
 * restores the game's cloud backup from RevertEndpoints into the plugin's data folders and records
 * install statuses. LaunchActivity then starts the plugin through PluginPitActivity, starts the
 * cloud game, or shows a PluginFailedDialog. setUp clears the server's backups, resets the plugin
 * app and sets the agree flag. It also grants the notification permission and makes sure AppInfo
 * has a device id, since that id and the game package key every backup. One test instead checks
 * that ThirdPluginHookHandler wraps an SQ application's plugin resources.
 */
package com.sybedor.game.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.TextView;

import com.renranex.loader2.PluginPitActivity;
import com.renranex.regeng.RePlugin;
import com.renranex.regeng.component.ComponentList;
import com.renranex.regeng.third.ThirdPluginHookHandler;
import com.renranex.regeng.third.resource.SQPluginResource;
import com.sybedor.game.Enviroment;
import com.sybedor.game.KpApplication;
import com.sybedor.game.LaunchActivity;
import com.sybedor.game.LuzhouGameActivity;
import com.sybedor.game.R;
import com.sybedor.game.utils.SharedUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kp.cloud.game.plugin.PluginUtils;
import renranex.game.lib.core.bean.AppInfo;
import standin.RevertEndpoints;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PluginHostTest {

    /**
     * Plugin package and the activity name written into built APKs; the byte arrays below are the
     * backup contents that a restore must reproduce byte for byte.
     */
    private static final String PLUGIN = "com.example.refantasia.plugin";
    private static final String UNITY = "com.unity3d.player.MainActivity";
    private static final byte[] SAVE = "slot=3;level=42".getBytes(StandardCharsets.UTF_8);
    private static final byte[] SLOT = "hero=knight".getBytes(StandardCharsets.UTF_8);
    private static final byte[] SETTINGS = "<map><int name=\"zone\" value=\"7\" /></map>".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private RevertEndpoints revert;
    private String uid;
    private String gamePkg;

    @Before
    public void setUp() {
        // RevertEndpoints wraps the shared test server; clearing it drops backups that an earlier
        // test left.
        revert = RevertEndpoints.of(TestSupport.server());
        revert.clear();
        app = RuntimeEnvironment.getApplication();
        PluginTestSupport.freshPluginApp();
        SharedUtils.setAgreeFlag(app);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // AppInfo may already hold a device id from an earlier test; init runs only when it does
        // not.
        if (AppInfo.getDeviceId() == null) {
            Map<String, Object> param = new HashMap<>();
            param.put("sdkVerType", "plugin");
            AppInfo.init(app, param);
        }
        // The uid and game package together form the key under which every backup in these tests
        // is stored.
        uid = AppInfo.getDeviceId();
        gamePkg = Enviroment.getInstance().getmGamePkgName();
    }

    @After
    public void tearDown() {
        PluginTestSupport.forgetApp();
    }

    /**
     * Waits until the launch screen either starts an activity or shows a PluginFailedDialog. The
     * intent is only peeked, so the caller can still take it with getNextStartedActivity.
     */
    private LaunchActivity launch() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog() instanceof PluginFailedDialog);
        return activity;
    }

    /**
     * Recording starts before the send so no status is missed, then the wait runs until the
     * expected last status appears. In these tests a restore that succeeds records 1 then 2, and
     * one that fails records 1 then 3.
     */
    private List<Integer> install(File apk, int lastStatus) {
        List<Integer> statuses = PluginTestSupport.recordInstallStatus(app);
        PluginTestSupport.sendInstall(app, apk);
        TestSupport.waitFor(() -> statuses.contains(lastStatus));
        return statuses;
    }

    @Test
    public void withoutPluginLaunchStartsCloudGame() {
        LaunchActivity activity = launch();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LuzhouGameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installBroadcastRestoresCloudDataThenLaunchStartsPlugin() throws Exception {
        revert.addFile(uid, gamePkg, "files/", "save.dat", SAVE);
        revert.addFile(uid, gamePkg, "files/", "saves/slot1.dat", SLOT);
        revert.addFile(uid, gamePkg, "shared_prefs/", "bar_settings.xml", SETTINGS);

        // The APK is built with version code 46 and the UNITY activity; it must end with status 2.
        List<Integer> statuses = install(PluginTestSupport.makeApk(tmp.getRoot(), PLUGIN, 46, UNITY), 2);

        assertEquals(Arrays.asList(1, 2), statuses);
        assertTrue(RePlugin.isPluginInstalled(PLUGIN));
        assertEquals(PLUGIN, PluginUtils.getPluginName(app));
        assertEquals(46, KpApplication.getInstance().getPluginPackageInfo().versionCode);
        File pluginFiles = RePlugin.fetchContext(PLUGIN).getFilesDir();
        // Plugin data lives under the host app's data folder, which is where the restore wrote the
        // backup.
        assertTrue(pluginFiles.getCanonicalPath().startsWith(app.getDataDir().getCanonicalPath()));
        assertArrayEquals(SAVE, Files.readAllBytes(new File(pluginFiles, "save.dat").toPath()));
        // Nested backup paths such as saves/slot1.dat get their parent folders created.
        assertArrayEquals(SLOT, Files.readAllBytes(new File(pluginFiles, "saves/slot1.dat").toPath()));
        // a single file for a folder the fresh plugin does not have yet
        assertArrayEquals(SETTINGS, Files.readAllBytes(
                new File(pluginFiles.getParentFile(), "shared_prefs/bar_settings.xml").toPath()));
        assertTrue(PluginUtils.hasRevertFlag(app));

        LaunchActivity activity = launch();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The plugin starts through PluginPitActivity, with the plugin name and the activity to
        // run as extras.
        assertEquals(PluginPitActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PLUGIN, next.getStringExtra("plugin"));
        assertEquals(UNITY, next.getStringExtra("activity"));
        // Finishing is checked only after the main looper has been advanced by one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restoreCopiesOnlyTheNewestBackupAndFailsWhenACopyFails() throws Exception {
        revert.addFile(uid, gamePkg, "files/", "saves/slot1.dat", SLOT);
        File apk = PluginTestSupport.makeApk(tmp.getRoot(), PLUGIN, 46, UNITY);
        install(apk, 2);
        File files = RePlugin.fetchContext(PLUGIN).getFilesDir();
        assertTrue(new File(files, "saves/slot1.dat").isFile());

        // the game dropped slot 1 and the newer backup holds slot 2 only: a new restore brings back no slot 1
        new File(files, "saves/slot1.dat").delete();
        revert.clear();
        revert.addFile(uid, gamePkg, "files/", "saves/slot2.dat", SLOT);
        // The same APK is installed again, so the restore runs a second time and again records 1
        // then 2.
        assertEquals(Arrays.asList(1, 2), install(apk, 2));
        assertTrue(new File(files, "saves/slot2.dat").isFile());
        assertFalse(new File(files, "saves/slot1.dat").exists());

        // a file that cannot be written (a folder holds its name) fails the restore
        new File(files, "save.dat").mkdirs();
        revert.clear();
        revert.addFile(uid, gamePkg, "files/", "save.dat", SAVE);
        assertEquals(Arrays.asList(1, 3), install(apk, 3));

        // so does a sub-folder that cannot be written (a file holds its name)
        Files.write(new File(files, "saves/a").toPath(), SAVE);
        revert.clear();
        revert.addFile(uid, gamePkg, "files/", "saves/a/slot3.dat", SLOT);
        assertEquals(Arrays.asList(1, 3), install(apk, 3));
    }

    /** The SQ game SDK's application class, holding the SDK's plugin object in a private field. */
    public static class SQApplication extends Application {
        /**
         * The test sets this object's mResource and then checks whether the handler replaced it.
         */
        private final SQPlugin mPlugin = new SQPlugin();

        /**
         * Attaches the host app as the base context directly, because the object is created with
         * new rather than by the framework.
         */
        SQApplication(Context base) {
            attachBaseContext(base);
        }
    }

    static class SQPlugin {
        private Resources mResource;
        /**
         * Starts as sq.apk; this test never reads or changes it.
         */
        private String mPath = "sq.apk";
    }

    @Test
    public void sqGamePluginGetsItsResourcesWrapped() {
        // An anonymous subclass, so its runtime class is not SQApplication itself.
        SQApplication game = new SQApplication(app) {
        };
        game.mPlugin.mResource = app.getResources();
        // Answers the SDK's application class name with SQApplication and passes every other name
        // to the test's own loader.
        ClassLoader cl = new ClassLoader(getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                return name.equals("com.sqwan.msdk.SQApplication") ? SQApplication.class : super.loadClass(name, resolve);
            }
        };
        PackageInfo pi = new PackageInfo();
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = PLUGIN;

        // Only the package name is set on the plugin's PackageInfo, and the fourth argument is
        // null.
        new ThirdPluginHookHandler(game, cl, new ComponentList(pi), null).attachBaseContext(app);

        assertTrue(game.mPlugin.mResource instanceof SQPluginResource);
    }

    @Test
    public void failedPluginLaunchShowsDialogWhoseRestartMiniUninstalls() throws Exception {
        revert.addFile(uid, gamePkg, "files/", "save.dat", SAVE);
        // This APK names an activity other than UNITY; the test then expects the launch to end in
        // PluginFailedDialog and start nothing.
        install(PluginTestSupport.makeApk(tmp.getRoot(), PLUGIN, 46, "com.example.OtherActivity"), 2);

        LaunchActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PluginFailedDialog);
        assertNull(shadowOf(activity).getNextStartedActivity());

        dialog.findViewById(R.id.restart_mini).performClick();

        assertFalse(RePlugin.isPluginInstalled(PLUGIN));
        assertNull(PluginUtils.getPluginName(app));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void brokenApkAndMissingBackupEndInFailure() throws Exception {
        // A broken APK fails before any plugin name is stored.
        assertEquals(Arrays.asList(1, 3), install(PluginTestSupport.brokenApk(tmp.getRoot()), 3));
        assertNull(PluginUtils.getPluginName(app));

        // installed, but the server holds no backup for this uid and game: status 3, no revert flag
        assertEquals(Arrays.asList(1, 3), install(PluginTestSupport.makeApk(tmp.getRoot(), PLUGIN, 46, UNITY), 3));
        assertTrue(RePlugin.isPluginInstalled(PLUGIN));
        assertFalse(PluginUtils.hasRevertFlag(app));

        // so the launch restores first, fails again and offers the failure dialog
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's title is the revert-data failure text, linking this failure to the restore.
        assertEquals(app.getString(R.string.kp_sdk_failure_revert_data),
                ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
    }
}
