/*
 * Drives the debug screen under Robolectric. Each request button should post a JSON request on
 * DataBus "thirdMsgReceived" and get an answer with the same action and id A01 on "thirdMsgSend".
 * The install button broadcasts a plugin file path on the local broadcast manager, and the
 * cloud-game button starts the launcher and finishes the screen. setUp clears every DataBus
 * channel by reflection, attaches collectors to both channels, then builds and recreates the
 * activity; tearDown destroys it and detaches the same collectors.
 */
package com.sybedor.game.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.lifecycle.Observer;

import com.renranex.xsupport.databus.DataBus;
import com.sybedor.game.EmptyStartGameActivity;
import com.sybedor.game.GameApplication;
import com.sybedor.game.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kp.cloud.game.broadcase.KpLocalBroadcastManager;
import support.TestSupport;

/** The debug screen: its buttons (android:onClick in activity_test) and where their requests go. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class TestActivityTest {

    /**
     * Copy-on-write lists, so the test can read them while a collector appends to them.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> answers = new CopyOnWriteArrayList<>();
    /**
     * Kept as fields so tearDown can remove the very same observer instances; a fresh method
     * reference there would be a different object, and the original would stay registered.
     */
    private final Observer<String> requestCollector = requests::add;
    private final Observer<String> answerCollector = answers::add;
    private ActivityController<TestActivity> controller;
    private TestActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() throws Exception {
        // DataBus is a singleton that outlives each Robolectric run, so its channel map is emptied
        // by reflection and every test starts with new channel objects.
        Field channels = DataBus.class.getDeclaredField("channels");
        channels.setAccessible(true);
        ((Map<?, ?>) channels.get(DataBus.get())).clear();
        DataBus.get().with("thirdMsgReceived", String.class).observeForever(requestCollector);
        DataBus.get().with("thirdMsgSend", String.class).observeForever(answerCollector);
        // recreated once (as on rotation): the first instance's receiver must be gone
        controller = Robolectric.buildActivity(TestActivity.class).setup().recreate();
        activity = controller.get();
        shadow = shadowOf(activity);
        // The first activity the screen starts is the system permission request; taking it off the
        // queue here leaves getNextStartedActivity in the tests for what the buttons start.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
    }

    @After
    public void tearDown() {
        controller.destroy(); // its onDestroy takes its receiver off "thirdMsgReceived"
        DataBus.get().with("thirdMsgReceived", String.class).removeObserver(requestCollector);
        DataBus.get().with("thirdMsgSend", String.class).removeObserver(answerCollector);
    }

    @Test
    public void eachButtonsRequestIsAnsweredOnThirdMsgSend() throws Exception {
        // Installs a bare package under that name in the shadow package manager, for code that
        // looks it up before acting.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(gms);
        // Order matters: click i must produce the i-th entry of requests and the i-th of answers,
        // so each click is checked against counts that grow by exactly one.
        int[] buttons = {R.id.google_auth, R.id.facebook_auth, R.id.facebook_share, R.id.get_products,
                R.id.google_pay, R.id.acknowledge_order, R.id.custom_order, R.id.show_app_detail, R.id.show_app_review};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // Runs posted main-thread work so the click's request has reached the collector before
            // the count is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i + 1, requests.size());
            // The request's action is kept so the answer can be matched against it.
            String action = new JSONObject(requests.get(i)).getString("action");

            // sign-in and share answer from their own screens once the vendor's screen answers them
            Intent started = shadow.getNextStartedActivity();
            // A click that starts an explicit component opens an app screen; it is built from the
            // recorded intent, and that screen's own request for a result is answered with
            // RESULT_CANCELED, after which it still has to answer.
            if (started != null && started.getComponent() != null) {
                Activity screen = Robolectric.buildActivity(
                        Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
                ShadowActivity.IntentForResult vendor = shadowOf(screen).getNextStartedActivityForResult();
                shadowOf(screen).receiveResult(vendor.intent, Activity.RESULT_CANCELED, null);
            }
            // Copied into an effectively final local so the waitFor lambda can capture it, since i
            // changes each loop.
            int n = i + 1;
            // The answer can arrive after the click returns, so this polls until the i-th one is
            // in.
            TestSupport.waitFor(() -> answers.size() >= n);
            JSONObject answer = new JSONObject(answers.get(i));
            assertEquals(action, answer.getString("action"));
            // The id is A01 for every button.
            assertEquals("A01", answer.getString("id"));
        }
        // After the last button, pending main-thread work runs and the count is checked again, so
        // one extra late answer would fail the test.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(buttons.length, answers.size());
    }

    @Test
    public void installButtonBroadcastsThePluginFileAndCloudGameStartsTheLauncher() {
        List<String> files = new CopyOnWriteArrayList<>();
        // Registered before the click; the size is asserted right after performClick with no
        // idling, so the broadcast has to be delivered during the click itself.
        KpLocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                files.add(intent.getStringExtra("filePath"));
            }
        }, new IntentFilter("action_apk_install"));

        activity.findViewById(R.id.install_plygin).performClick();
        assertEquals(1, files.size());
        // Only the file name is fixed; the directory in front of it depends on the environment.
        assertTrue(files.get(0).endsWith("/plugin_cloud_refantasia_release_1_46_3.apk"));

        // Starting the launcher also finishes the debug screen, which the isFinishing check
        // confirms.
        activity.findViewById(R.id.cloud_game).performClick();
        assertEquals(EmptyStartGameActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
