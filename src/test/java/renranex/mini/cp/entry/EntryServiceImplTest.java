package renranex.mini.cp.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import renranex.game.kit.CloudMessage;
import renranex.game.kit.GameBoxManager;
import renranex.game.kit.GameController;
import renranex.game.kit.GameInfo;
import renranex.game.kit.initer.msg.IMessageCallback;
import renranex.game.kit.initer.msg.IMessageHelperProxy;
import renranex.game.lib.core.inter.IDeviceControl;
import renranex.mini.cp.R;
import renranex.mini.cp.net.Urls;
import renranex.mini.cp.user.AccountActivity;
import renranex.mini.cp.user.PayActivity;
import renranex.mini.cp.user.WebViewActivity;
import standin.AccountEndpoints;
import standin.StandInServer;
import support.TestSupport;

/**
 * The cloud game's login / pay / logout / exit messages reaching the mini CP plug-in: GameController.startGame
 * loads EntryServiceImpl from the manifest, and the messages come in through CloudMessage's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryServiceImplTest {
    private static final String PHONE = "13800138000";

    private StandInServer server;
    private ActivityController<Activity> game;
    private final List<String[]> toCloud = new ArrayList<>();
    private IMessageCallback fromCloud;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        GameBoxManager.getInstance().preInit(app, "corp-cp", "ch");
        // The cloud side until the MQTT helper is here: what the app publishes, and its message callback.
        TestSupport.setStatic(CloudMessage.class, "mMsgManager", null);
        CloudMessage.init(app, true);
        set(CloudMessage.getInstance(), "helperProxy", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMessageHelperProxy.class}, (p, m, a) -> {
                    if (m.getName().equals("sendMessage")) {
                        toCloud.add(new String[]{(String) a[0], (String) a[3]});
                    }
                    return null;
                }));
        fromCloud = (IMessageCallback) get(CloudMessage.getInstance(), "messageCallback");

        game = Robolectric.buildActivity(Activity.class).setup();
        GameInfo info = new GameInfo();
        info.pkgName = "com.game.demo";
        info.id = "g1";
        IDeviceControl device = (IDeviceControl) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IDeviceControl.class}, (p, m, a) -> null);
        Constructor<GameController> c = GameController.class.getDeclaredConstructor(IDeviceControl.class, GameInfo.class);
        c.setAccessible(true);
        c.newInstance(device, info).startGame(game.get(), android.R.id.content);
    }

    @Test
    public void phoneLoginRefusesBadPhoneAndWrongCode() {
        cloud("login", null);
        Dialog login = showing(AccountActivity.class);
        assertNotNull(login);
        EditText phone = login.findViewById(R.id.phone);
        EditText code = login.findViewById(R.id.phone_code);
        Button codeBtn = login.findViewById(R.id.phone_code_btn);
        Button submit = login.findViewById(R.id.submit_login);
        assertFalse(codeBtn.isEnabled() || submit.isEnabled());       // empty phone

        phone.setText(" 1380013800");                                  // 11 characters, 10 digits
        code.setText("123456");
        codeBtn.performClick();
        assertEquals(text(R.string.kp_user_input_phone_hint), ShadowToast.getTextOfLatestToast());
        submit.performClick();
        assertEquals(text(R.string.kp_user_input_phone_format), ShadowToast.getTextOfLatestToast());

        phone.setText(PHONE);
        requestCode(login);
        String right = server.account().smsCode(PHONE);
        code.setText(right.equals("000000") ? "111111" : "000000");
        submit.performClick();
        TestSupport.waitFor(submit::isEnabled);
        assertEquals("wrong or expired SMS code", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isShowing());
        assertNull(server.account().user(PHONE));
        assertTrue(toCloud.isEmpty());
    }

    @Test
    public void loginThroughDialogIsCachedAndLogoutClearsIt() throws Exception {
        JSONObject data = new JSONObject(logIn());
        AccountEndpoints.User user = server.account().user(PHONE);
        assertEquals(user.guid, data.getString("guid"));
        assertEquals(PHONE, data.getString("phone"));
        assertTrue(data.has("token"));

        toCloud.clear();
        cloud("login", null);                                          // cached: answered at once
        assertEquals(1, toCloud.size());
        assertEquals(user.guid, new JSONObject(toCloud.get(0)[1]).getString("guid"));
        assertNull(showing(AccountActivity.class));

        cloud("logout", null);
        assertEquals("logout", toCloud.get(1)[0]);
        assertNull(toCloud.get(1)[1]);
        cloud("login", null);
        assertEquals(2, toCloud.size());
        assertNotNull(showing(AccountActivity.class));
    }

    @Test
    public void payNeedsLoginCreatesTheOrderAndEndsUnpaidUnlessMarkedPaid() throws Exception {
        String params = "{\"event\":\"pay\",\"productName\":\"100 gems\",\"price\":6}";
        cloud("pay", params);                                          // no login
        assertEquals("pay", toCloud.get(0)[0]);
        assertNull(toCloud.get(0)[1]);
        assertEquals(text(R.string.msg_user_not_login), ShadowToast.getTextOfLatestToast());
        cloud("pay", null);                                            // no params: answered, no crash
        assertEquals(2, toCloud.size());

        logIn();
        installPayApp("weixin");
        toCloud.clear();
        PayActivity pay = openPay(params);
        assertEquals(text(R.string.kp_pay_goods_name, "100 gems"), ((TextView) pay.findViewById(R.id.product_name)).getText().toString());
        assertEquals(text(R.string.kp_pay_account, PHONE), ((TextView) pay.findViewById(R.id.user_acct)).getText().toString());
        String orderNo = confirmAndReturn(pay, null);
        assertEquals(1, server.account().orders().size());
        assertEquals("100 gems", server.account().orders().get(orderNo).getString("productName"));
        assertEquals("pay", toCloud.get(0)[0]);
        assertEquals(0, new JSONObject(toCloud.get(0)[1]).getInt("paid"));
        assertEquals(text(R.string.kp_pay_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isShowing());

        pay = openPay(params);
        confirmAndReturn(pay, server.account());
        JSONObject paid = new JSONObject(toCloud.get(1)[1]);
        assertEquals(1, paid.getInt("paid"));
        assertEquals(text(R.string.kp_pay_operation_success), ShadowToast.getTextOfLatestToast());

        pay = openPay(params);                                         // Alipay is not installed
        ((android.widget.RadioGroup) pay.findViewById(R.id.radiogroup)).check(R.id.radio_alipay);
        pay.findViewById(R.id.confirm_the_payment).performClick();
        TestSupport.waitFor(() -> toCloud.size() == 3);
        assertNull(toCloud.get(2)[1]);
        assertEquals(text(R.string.kp_pay_failed_no_zfb), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitActsAsBack() {
        cloud("exit", null);
        assertTrue(game.get().isFinishing());
    }

    @Test
    public void protocolAndPrivacyLinksOpenTheWebView() {
        cloud("login", null);
        TextView argument = showing(AccountActivity.class).findViewById(R.id.argument);
        ClickableSpan[] links = ((Spanned) argument.getText()).getSpans(0, argument.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] urls = {Urls.getUserProtocolUrl(), Urls.getPrivatePolicyUrl()};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(argument);
            Intent started = shadowOf(game.get()).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(urls[i], started.getStringExtra("url"));
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
            assertEquals(urls[i], shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        }
        assertTrue(urls[0].startsWith(server.url()));
    }

    /** Logs in through the dialog with the code the server sent; returns the login data the cloud got. */
    private String logIn() {
        cloud("login", null);
        Dialog login = showing(AccountActivity.class);
        ((EditText) login.findViewById(R.id.phone)).setText(PHONE);
        requestCode(login);
        ((EditText) login.findViewById(R.id.phone_code)).setText(server.account().smsCode(PHONE));
        int sent = toCloud.size();
        login.findViewById(R.id.submit_login).performClick();
        TestSupport.waitFor(() -> toCloud.size() > sent);
        assertFalse(login.isShowing());
        assertEquals("login", toCloud.get(sent)[0]);
        assertNotNull(toCloud.get(sent)[1]);
        return toCloud.get(sent)[1];
    }

    /** Asks for an SMS code and waits until the countdown has started. */
    private static void requestCode(Dialog login) {
        Button codeBtn = login.findViewById(R.id.phone_code_btn);
        codeBtn.performClick();
        TestSupport.waitFor(() -> codeBtn.getText().toString().equals(text(R.string.kp_user_code_wait_time, 59)));
    }

    private static Dialog showing(Class<? extends Dialog> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    private PayActivity openPay(String params) {
        cloud("pay", params);
        Dialog pay = showing(PayActivity.class);
        assertNotNull(pay);
        return (PayActivity) pay;
    }

    /** Confirms with the chosen app, checks the pay link went to it, marks the order paid if asked, comes back. */
    private String confirmAndReturn(PayActivity pay, AccountEndpoints markPaid) {
        int sent = toCloud.size();
        int orders = server.account().orders().size();
        pay.findViewById(R.id.confirm_the_payment).performClick();
        TestSupport.waitFor(() -> server.account().orders().size() > orders && shadowOf(game.get()).peekNextStartedActivity() != null);
        Intent toPayApp = shadowOf(game.get()).getNextStartedActivity();
        String orderNo = toPayApp.getData().getQueryParameter("orderNo");
        assertTrue(server.account().orders().containsKey(orderNo));
        if (markPaid != null) {
            markPaid.markPaid(orderNo);
        }
        game.pause().resume();                                         // back from the pay app
        TestSupport.waitFor(() -> toCloud.size() > sent);
        return orderNo;
    }

    private void installPayApp(String scheme) {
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

    private void cloud(String event, String data) {
        fromCloud.onMessageReceived(event, data);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
