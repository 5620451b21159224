/*
 * Drives the mini CP plug-in's login, pay, logout and exit handling in Robolectric. Events come
 * from a CloudDevice over the MQTT broker, and the StandInServer account endpoints issue SMS
 * codes, users and orders. The cloud helper publishes an event and waits on a condition. toCloud
 * reads back what the app answered, counted from the mark that clearToCloud last set. showing
 * finds the visible dialog of a given type. Logging in and paying are done by filling and clicking
 * the real dialog views, and toasts are checked against string resources.
 */
package renranex.mini.cp.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import renranex.game.kit.CloudMessage;
import renranex.game.kit.GameBoxManager;
import renranex.game.kit.GameController;
import renranex.game.kit.GameInfo;
import renranex.mini.cp.R;
import renranex.mini.cp.auth.AuthType;
import renranex.mini.cp.auth.AuthUserController;
import renranex.mini.cp.auth.AuthUserManager;
import renranex.mini.cp.auth.PromiseAuthInfo;
import renranex.mini.cp.auth.PromiseUserInfo;
import renranex.mini.cp.handler.KpCpMsgHandler;
import renranex.mini.cp.net.Urls;
import renranex.mini.cp.user.AccountActivity;
import renranex.mini.cp.user.PayActivity;
import renranex.mini.cp.user.WebViewActivity;
import standin.AccountEndpoints;
import standin.CloudDevice;
import standin.StandInServer;
import support.MqttSupport;
import support.TestSupport;

/**
 * The cloud game's login / pay / logout / exit messages reaching the mini CP plug-in: the SDK inits,
 * applies for a cloud device and starts the game, GameController.startGame loads EntryServiceImpl from
 * the manifest, and the cloud-device stand-in sends the messages over the MQTT broker.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryServiceImplTest {
    private static final String PHONE = "13800138000";

    private StandInServer server;
    private ActivityController<Activity> game;
    private GameController controller;
    private CloudDevice cloud;
    /**
     * Count of device messages that toCloud skips. clearToCloud moves it to the current total.
     */
    private int skipped;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        MqttSupport.resetMessaging();
        String broker = MqttSupport.startBroker();
        // The ActivityController is kept, and not just its activity, so confirmAndReturn can pause
        // and resume the game.
        game = Robolectric.buildActivity(Activity.class).setup();
        FrameLayout container = TestSupport.gameContainer(game.get());
        TestSupport.initSdk();
        AtomicReference<GameController> applied = new AtomicReference<>();
        GameInfo info = new GameInfo();
        info.pkgName = "com.game.demo";
        info.id = "g1";
        GameBoxManager.getInstance().applyCloudDevice(game.get(), info, (code, ctrl) -> applied.set(ctrl));
        waitFor(() -> applied.get() != null);
        controller = applied.get();
        cloud = new CloudDevice(broker, controller.getPadcode());
        controller.startGame(game.get(), container.getId());
        // The tests send events only after CloudMessage is connected, so none of them is published
        // before the app can receive it.
        waitFor(() -> CloudMessage.getInstance().isConnected());
    }

    @After
    public void tearDown() throws Exception {
        controller.stopGame();
        cloud.close();
        MqttSupport.resetMessaging();
        // The device is released by its pad code so the next test's applyCloudDevice gets one.
        server.device().releaseDevice(controller.getPadcode());
    }

    @Test
    public void phoneLoginRefusesBadPhoneAndWrongCode() throws Exception {
        cloud("login", null, () -> showing(AccountActivity.class) != null);
        Dialog login = showing(AccountActivity.class);
        EditText phone = login.findViewById(R.id.phone);
        EditText code = login.findViewById(R.id.phone_code);
        Button codeBtn = login.findViewById(R.id.phone_code_btn);
        Button submit = login.findViewById(R.id.submit_login);
        // With the phone field empty, the code button and the submit button both stay disabled.
        assertFalse(codeBtn.isEnabled() || submit.isEnabled());       // empty phone

        phone.setText(" 1380013800");                                  // 11 characters, 10 digits
        code.setText("123456");
        codeBtn.performClick();
        // The code button gives the input-hint toast for a malformed number, while submit gives
        // the format toast. The two checks need different toasts.
        assertEquals(text(R.string.kp_user_input_phone_hint), ShadowToast.getTextOfLatestToast());
        submit.performClick();
        assertEquals(text(R.string.kp_user_input_phone_format), ShadowToast.getTextOfLatestToast());

        phone.setText(PHONE);
        requestCode(login);
        String right = server.account().smsCode(PHONE);
        // Chooses a code sure to differ from the one issued: 111111 if the issued code is 000000,
        // otherwise 000000.
        code.setText(right.equals("000000") ? "111111" : "000000");
        submit.performClick();
        // Submit is disabled while the request runs, so its coming back enabled marks the server's
        // reply.
        waitFor(submit::isEnabled);
        // The toast shows the server's refusal text as given.
        assertEquals("wrong or expired SMS code", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isShowing());
        assertNull(server.account().user(PHONE));
        // A refused login sends nothing to the cloud and creates no user on the server.
        assertTrue(toCloud().isEmpty());
    }

    @Test
    public void loginThroughDialogIsCachedAndLogoutClearsIt() throws Exception {
        JSONObject data = new JSONObject(logIn());
        AccountEndpoints.User user = server.account().user(PHONE);
        assertEquals(user.guid, data.getString("guid"));
        assertEquals(PHONE, data.getString("phone"));
        assertTrue(data.has("token"));

        clearToCloud();
        // After a login, the next login event is answered from the cache with the same guid, and
        // no dialog is shown.
        cloud("login", null, () -> toCloud().size() == 1);             // cached: answered at once
        assertEquals("login", toCloud().get(0)[0]);
        assertEquals(user.guid, new JSONObject(toCloud().get(0)[1]).getString("guid"));
        assertNull(showing(AccountActivity.class));

        cloud("logout", null, () -> toCloud().size() == 2);
        assertEquals("logout", toCloud().get(1)[0]);
        // Logout is answered with no data field, which toCloud turns into null.
        assertNull(toCloud().get(1)[1]);
        cloud("login", null, () -> showing(AccountActivity.class) != null);
        // Once logged out, a login brings the dialog back and answers nothing until a login is
        // submitted.
        assertEquals(2, toCloud().size());
    }

    @Test
    public void payNeedsLoginCreatesTheOrderAndEndsUnpaidUnlessMarkedPaid() throws Exception {
        String params = "{\"event\":\"pay\",\"productName\":\"100 gems\",\"price\":6}";
        // Without a login, a pay event is answered at once with no data and a not-logged-in toast.
        cloud("pay", params, () -> toCloud().size() == 1);             // no login
        assertEquals("pay", toCloud().get(0)[0]);
        assertNull(toCloud().get(0)[1]);
        assertEquals(text(R.string.msg_user_not_login), ShadowToast.getTextOfLatestToast());
        cloud("pay", null, () -> toCloud().size() == 2);               // no params: answered, no crash

        logIn();
        // Registers an app for the weixin scheme so the order's pay link resolves to an activity.
        installPayApp("weixin");
        // Clears so that, from here on, index 0 is the first pay answer and the later answers
        // follow in order.
        clearToCloud();
        PayActivity pay = openPay(params);
        assertEquals(text(R.string.kp_pay_goods_name, "100 gems"), ((TextView) pay.findViewById(R.id.product_name)).getText().toString());
        assertEquals(text(R.string.kp_pay_account, PHONE), ((TextView) pay.findViewById(R.id.user_acct)).getText().toString());
        // Returning without the order marked paid answers with paid 0, shows the failure toast and
        // closes the pay dialog.
        String orderNo = confirmAndReturn(pay, false);
        assertEquals("100 gems", server.account().orders().get(orderNo).getString("productName"));
        assertEquals("pay", toCloud().get(0)[0]);
        assertEquals(0, new JSONObject(toCloud().get(0)[1]).getInt("paid"));
        assertEquals(text(R.string.kp_pay_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isShowing());

        confirmAndReturn(openPay(params), true);
        assertEquals(1, new JSONObject(toCloud().get(1)[1]).getInt("paid"));
        assertEquals(text(R.string.kp_pay_operation_success), ShadowToast.getTextOfLatestToast());

        // Choosing the radio_alipay option with no app registered for it answers with no data and
        // shows the matching toast.
        pay = openPay(params);                                         // Alipay is not installed
        ((RadioGroup) pay.findViewById(R.id.radiogroup)).check(R.id.radio_alipay);
        pay.findViewById(R.id.confirm_the_payment).performClick();
        waitFor(() -> toCloud().size() == 3);
        assertNull(toCloud().get(2)[1]);
        assertEquals(text(R.string.kp_pay_failed_no_zfb), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void handlerDestroyedWhileTheServerChecksTheHostUserAnswersNothing() {
        // A guid and token that the server does not know, so the host-user check it makes is
        // refused.
        Map<String, String> info = new HashMap<>();                    // unknown to the server, unsigned
        info.put("guid", "g0");
        info.put("token", "t0");
        info.put("uninqueId", "u0");
        // A one-element array lets the anonymous controller reach a handler that is only created
        // after the controller.
        KpCpMsgHandler[] handler = new KpCpMsgHandler[1];
        // Both auth types are tried, because loadUserInfo and loadAuthInfo are separate paths into
        // the check.
        for (AuthType type : new AuthType[]{AuthType.USER, AuthType.AUTH}) {
            AuthUserManager.getInstance().setAuthUserController(new AuthUserController() {
                @Override
                public void loadUserInfo(PromiseUserInfo promise) {
                    promise.thirdUserInfo(info);
                    // The destroy is posted in the middle of the load, so the handler is destroyed
                    // while its server check is still running.
                    handler[0].post(handler[0]::destroy);              // the game closes as the check starts
                }

                @Override
                public void loadAuthInfo(PromiseAuthInfo promise) {
                    promise.thirdAuthInfo(info);
                    handler[0].post(handler[0]::destroy);
                }

                @Override
                public void authResult(int code, String tips) {
                }

                @Override
                public AuthType authType() {
                    return type;
                }
            });
            handler[0] = new KpCpMsgHandler(game.get(), GameBoxManager.getInstance(), controller);
            // Cleared right after the handler is built, so the next pass and the logout handler
            // below start with no controller set.
            AuthUserManager.getInstance().setAuthUserController(null);
            int shown = ShadowDialog.getShownDialogs().size();
            handler[0].sendEmptyMessage(KpCpMsgHandler.MSG_LOGIN);
            // the loading shows, then the server's refusal arrives
            waitFor(() -> ShadowDialog.getShownDialogs().size() > shown && !ShadowDialog.getLatestDialog().isShowing());
        }
        handler[0] = new KpCpMsgHandler(game.get(), GameBoxManager.getInstance(), controller);
        // Destroy comes before the looper runs, so the queued logout is handled, if at all, only
        // on a destroyed handler.
        handler[0].sendEmptyMessage(KpCpMsgHandler.MSG_LOGOUT);        // still queued as the game closes
        handler[0].destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Neither the refused checks nor the queued logout may send anything to the cloud.
        assertTrue(toCloud().isEmpty());
    }

    @Test
    public void exitActsAsBack() throws Exception {
        // The exit event has to leave the game activity finishing, as a back press would.
        cloud("exit", null, () -> game.get().isFinishing());
    }

    @Test
    public void protocolAndPrivacyLinksOpenTheWebView() throws Exception {
        cloud("login", null, () -> showing(AccountActivity.class) != null);
        TextView argument = showing(AccountActivity.class).findViewById(R.id.argument);
        ClickableSpan[] links = ((Spanned) argument.getText()).getSpans(0, argument.length(), ClickableSpan.class);
        // The agreement text holds exactly two links, the user protocol first and the privacy
        // policy second, in the same order as urls.
        assertEquals(2, links.length);
        String[] urls = {Urls.getUserProtocolUrl(), Urls.getPrivatePolicyUrl()};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(argument);
            Intent started = shadowOf(game.get()).getNextStartedActivity();
            // Each link starts WebViewActivity with the address in the url extra. Building that
            // activity from the intent shows the WebView loads it.
            assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(urls[i], started.getStringExtra("url"));
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
            assertEquals(urls[i], shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        }
        // The protocol address is built from the StandInServer URL.
        assertTrue(urls[0].startsWith(server.url()));
    }

    /** Logs in through the dialog with the code the server sent; returns the login data the cloud got. */
    private String logIn() throws Exception {
        cloud("login", null, () -> showing(AccountActivity.class) != null);
        Dialog login = showing(AccountActivity.class);
        ((EditText) login.findViewById(R.id.phone)).setText(PHONE);
        requestCode(login);
        ((EditText) login.findViewById(R.id.phone_code)).setText(server.account().smsCode(PHONE));
        // Counted before submitting so the new login answer is the first entry after the old size.
        int sent = toCloud().size();
        login.findViewById(R.id.submit_login).performClick();
        waitFor(() -> toCloud().size() > sent);
        assertFalse(login.isShowing());
        assertEquals("login", toCloud().get(sent)[0]);
        assertNotNull(toCloud().get(sent)[1]);
        return toCloud().get(sent)[1];
    }

    /** Asks for an SMS code and waits until the server has sent it and the countdown runs. */
    private void requestCode(Dialog login) {
        Button codeBtn = login.findViewById(R.id.phone_code_btn);
        // Compared later so that only a newly issued code counts. The countdown text replacing the
        // button label shows the dialog took the reply.
        String before = server.account().smsCode(PHONE);
        codeBtn.performClick();
        waitFor(() -> server.account().smsCode(PHONE) != null && !server.account().smsCode(PHONE).equals(before)
                && !codeBtn.getText().toString().equals(text(R.string.kp_user_get_code)));
    }

    /**
     * Returns the first shown dialog of the type that is still visible, or null if none is.
     */
    private static Dialog showing(Class<? extends Dialog> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    private PayActivity openPay(String params) throws Exception {
        cloud("pay", params, () -> showing(PayActivity.class) != null);
        return (PayActivity) showing(PayActivity.class);
    }

    /** Confirms, checks the order's pay link went to the pay app, has the order marked paid if asked, comes back. */
    private String confirmAndReturn(PayActivity pay, boolean markPaid) {
        int sent = toCloud().size();
        pay.findViewById(R.id.confirm_the_payment).performClick();
        // Peeks first so the wait does not take the intent out of the queue. The next line takes
        // it and reads orderNo from its data URI.
        waitFor(() -> shadowOf(game.get()).peekNextStartedActivity() != null);
        String orderNo = shadowOf(game.get()).getNextStartedActivity().getData().getQueryParameter("orderNo");
        assertTrue(server.account().orders().containsKey(orderNo));
        if (markPaid) {
            server.account().markPaid(orderNo);
        }
        // Pausing and resuming the game as if coming back from the pay app is what triggers the
        // pay answer this method waits for.
        game.pause().resume();                                         // back from the pay app
        waitFor(() -> toCloud().size() > sent);
        return orderNo;
    }

    private void installPayApp(String scheme) {
        // The component is named pay.<scheme>; the intent filter below lets VIEW intents with that
        // scheme resolve to it.
        ComponentName app = new ComponentName("pay." + scheme, "pay." + scheme + ".PayActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        try {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The cloud device sends the app an event; returns once the app has acted on it. */
    private void cloud(String event, String data, BooleanSupplier handled) throws Exception {
        cloud.publish(event, data);
        waitFor(handled);
    }

    /** What the app has sent the cloud since the last clear: {event, data or null}. */
    private List<String[]> toCloud() {
        List<String[]> out = new ArrayList<>();
        List<JSONObject> all = cloud.received();
        for (JSONObject m : all.subList(skipped, all.size())) {
            // The event name and the data string as sent. The data is null when the message has no
            // data field, which is how the logout and refused-pay answers are told apart.
            out.add(new String[]{m.optString("event"), m.has("data") ? m.optString("data") : null});
        }
        return out;
    }

    private void clearToCloud() {
        skipped = cloud.received().size();
    }

    private static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

}
