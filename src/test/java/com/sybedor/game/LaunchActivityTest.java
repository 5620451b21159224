/*
 * Drives LaunchActivity from first start to the game screen: the privacy dialog, then an update
 * check against the local server, and then the game in LuzhouGameActivity, a store page for a
 * forced app update, or a plugin download through PluginUpdateService. setUp resets statics left
 * in the JVM, registers the app's corp key and game, and clears published versions, so no update
 * is offered unless a test publishes one. The helpers follow the usual order: launch, agree,
 * waitForPopup for the update dialog, bindableUpdateService with deliverStartCommand to run the
 * download, and waitForGame to take the single game start.
 */
package com.sybedor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sybedor.game.update.AppUpdateHelper;
import com.sybedor.game.update.PluginUpdateService;
import com.sybedor.game.utils.SharedUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import kp.cloud.game.GameInfo;
import kp.cloud.game.Params;
import renranex.game.kit.GameBoxManager;
import standin.StandInServer;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    private StandInServer server;
    private Application app;
    private String corpKey;
    /**
     * The game screen a test builds, ended in tearDown; it stays null in tests that never build
     * one.
     */
    private LuzhouGameActivity play;

    @Before
    public void setUp() {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // statics kept from earlier tests in this JVM: the application and the update check
        TestSupport.setStatic(KpApplication.class, "mAPP", app);
        TestSupport.setStatic(AppUpdateHelper.class, "instance", null);
        TestSupport.setStatic(GameBoxManager.class, "box", null);
        corpKey = app.getString(R.string.kp_corp_key);
        server.config().addCorpKey(corpKey);
        server.config().addGame(app.getString(R.string.kp_game_pkg_name), app.getString(R.string.kp_game_name),
                String.valueOf(app.getResources().getInteger(R.integer.kp_game_gid)), server.url() + "/icon.png");
        // Drops versions that earlier tests published under this corp key.
        server.launcher().clearVersions(corpKey);
    }

    @After
    public void tearDown() {
        PlayScreens.end(play);
        // the next test's application makes its own plugin app (KpApplication keeps the first one)
        TestSupport.setStatic(KpApplication.class, "application", null);
    }

    private ActivityController<LaunchActivity> launch() {
        // setup runs create, start and resume, so the tests can read the privacy dialog as soon as
        // this returns.
        return Robolectric.buildActivity(LaunchActivity.class).setup();
    }

    private static Dialog agree() {
        Dialog privacy = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is the privacy dialog, then presses its ensure button.
        assertTrue(privacy instanceof PrivacyDialog);
        privacy.findViewById(R.id.login_demo_privacy_ensure).performClick();
        return privacy;
    }

    /** The dialog that shows the update popup's title, once it is up. */
    private static Dialog waitForPopup() {
        // Only a showing dialog that has a tv_title view is taken as the update popup.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_title) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static Intent waitForGame(LaunchActivity activity) {
        // The second read must be null, so exactly one activity was started, and it was the game
        // screen.
        TestSupport.waitFor(activity::isFinishing);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LuzhouGameActivity.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
        return started;
    }

    @Test
    public void firstStartAsksConsentAndDisagreeFinishes() {
        ActivityController<LaunchActivity> c = launch();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof PrivacyDialog && privacy.isShowing());
        assertEquals(app.getString(R.string.third_argument_content),
                ((TextView) privacy.findViewById(R.id.argument_content)).getText().toString());

        // Cancelling finishes the launch without storing consent and before GameBoxManager gets a
        // corp key.
        privacy.findViewById(R.id.login_demo_privace_cancel).performClick();

        assertTrue(c.get().isFinishing());
        assertFalse(SharedUtils.isAgree(app));
        assertNull(GameBoxManager.getInstance().getCorpKey());
    }

    @Test
    public void agreeWithNoUpdateStartsTheGameAndTheNextStartSkipsConsent() {
        ActivityController<LaunchActivity> c = launch();
        boolean[] dismissed = new boolean[1];
        // The listener is set before agree, so the dismissal caused by the ensure click is caught.
        ShadowDialog.getLatestDialog().setOnDismissListener(d -> dismissed[0] = true);
        agree();

        Intent game = waitForGame(c.get());
        assertTrue(dismissed[0]);
        assertTrue(SharedUtils.isAgree(app));
        assertEquals(corpKey, GameBoxManager.getInstance().getCorpKey());
        assertEquals(corpKey, game.getStringExtra("extra.corpid"));
        assertEquals("googleplay", game.getStringExtra("extra.channel"));
        GameInfo info = game.getParcelableExtra("extra.game");
        assertEquals(app.getString(R.string.kp_game_pkg_name), info.pkgName);
        assertEquals(app.getResources().getInteger(R.integer.kp_game_gid), info.gid);
        Params params = (Params) game.getSerializableExtra("extra.params");
        // Params.get with the default 0 returns a boxed Integer, so it is compared with
        // Integer.valueOf(3000).
        assertEquals(Integer.valueOf(3000), params.get("startGameDelayTime", 0));
        play = Robolectric.buildActivity(LuzhouGameActivity.class, game).setup().get();
        TestSupport.waitFor(() -> {
            // Each poll moves the clock 100 ms so timed work in the game screen comes due, until
            // the run status reads 204.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return PlayScreens.runStatus(play) == 204;
        });

        // Counts the privacy dialogs shown so far; the second launch must add none, because
        // consent is already stored.
        long consentDialogs = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PrivacyDialog).count();
        ActivityController<LaunchActivity> second = launch();
        waitForGame(second.get());
        assertEquals(consentDialogs, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PrivacyDialog).count());
    }

    @Test
    public void forcedMiniUpdateShowsItsPopupAndStopsThere() throws Exception {
        // force 1 marks the new mini version as required, and its description is HTML.
        server.play().setMiniVersion(corpKey, StandInServer.obj("name", "2.2.0", "code", 202000,
                "desc", "<b>Required update</b>", "force", 1));
        ActivityController<LaunchActivity> c = launch();
        agree();

        Dialog popup = waitForPopup();
        assertEquals(View.GONE, popup.findViewById(R.id.tv_close).getVisibility());
        // The popup renders the HTML, so the visible text is "Required update" without the bold
        // tags.
        assertEquals("Required update", ((TextView) popup.findViewById(R.id.tv_update_info)).getText().toString());
        popup.findViewById(R.id.btn_update).performClick();
        // The update button opens the store page for this package, while the launch stays open and
        // starts nothing else.
        Intent store = shadowOf(c.get()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
        assertFalse(c.get().isFinishing());
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    /** Binds like the system: the service made on bind, its started intents delivered. */
    private ServiceController<PluginUpdateService> bindableUpdateService() {
        // The service is created by hand and its onBind binder registered for the component, so
        // the app's bindService gets this binder.
        ServiceController<PluginUpdateService> service = Robolectric.buildService(PluginUpdateService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PluginUpdateService.class), service.get().onBind(null));
        return service;
    }

    private void deliverStartCommand(ServiceController<PluginUpdateService> service) {
        Intent[] start = new Intent[1];
        TestSupport.waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            // Keeps the first started intent that carries "extra.action"; any others are read and
            // dropped.
            start[0] = next != null && next.hasExtra("extra.action") ? next : start[0];
            return start[0] != null;
        });
        // Runs onStartCommand with flags 0 and startId 1 on the intent the app started.
        service.withIntent(start[0]).startCommand(0, 1);
    }

    private File pluginFile() {
        return new File(app.getExternalFilesDir("download"), "com.nata.refantasia.mini.apk");
    }

    @Test
    public void acceptedPluginUpdateDownloadsWithItsNotificationThenStartsTheGame() throws Exception {
        byte[] apk = "plugin apk 11".getBytes();
        // Version 11, not forced, with "New levels" as its description and no MD5 given, unlike
        // the wrong-MD5 test.
        server.launcher().publishPlugin(corpKey, 11, false, "New levels", apk, null);
        ActivityController<LaunchActivity> c = launch();
        agree();
        Dialog popup = waitForPopup();
        // The update is not forced, so the popup shows its close button.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.tv_close).getVisibility());
        ServiceController<PluginUpdateService> service = bindableUpdateService();

        popup.findViewById(R.id.btn_update).performClick();
        deliverStartCommand(service);

        String done = app.getString(R.string.app_update_download_success_restart);
        TestSupport.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(apk, Files.readAllBytes(pluginFile().toPath()));
        // The stored downloading code equals the published version 11, and notification 1223
        // exists for the download.
        assertEquals(11, SharedUtils.readDownloadingCode(app));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1223);
        assertNotNull(n);
        // the launch goes on once the notification permission is answered
        String[] asked = shadowOf(c.get()).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(c.get()).getNextStartedActivity().getAction());
        assertFalse(c.get().isFinishing());
        shadowOf(c.get()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Answering the POST_NOTIFICATIONS request, with 101 passed as the request code, lets the
        // launch go on to the game.
        c.get().onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        waitForGame(c.get());
    }

    @Test
    public void pluginWithAWrongMd5FailsItsDownload() {
        // The given MD5 is not the digest of the published bytes, so the download must fail and
        // leave no file at pluginFile.
        server.launcher().publishPlugin(corpKey, 12, false, "", "plugin apk 12".getBytes(), "0123456789abcdef0123456789abcdef");
        launch();
        agree();
        Dialog popup = waitForPopup();
        ServiceController<PluginUpdateService> service = bindableUpdateService();
        popup.findViewById(R.id.btn_update).performClick();
        deliverStartCommand(service);

        String failed = app.getString(R.string.app_update_download_failure);
        TestSupport.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pluginFile().exists());
    }

    @Test
    public void forcedPluginUpdateWithoutAFileStartsTheGameOnce() {
        // A forced plugin update: the game must start, and after the looper idles no second start
        // may follow.
        server.launcher().publishPlugin(corpKey, 13, true, "", "plugin apk 13".getBytes(), null);
        ActivityController<LaunchActivity> c = launch();
        agree();

        waitForGame(c.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    /**
     * JUnit's assertArrayEquals is not statically imported in this file; this byte[] overload
     * delegates to it for the plugin file check.
     */
    private static void assertArrayEquals(byte[] a, byte[] b) {
        org.junit.Assert.assertArrayEquals(a, b);
    }
}
