/*
 * Drives the cloud game's third-party requests end to end. Each test posts a JSON request on the
 * DataBus key thirdMsgReceived, and the play screen's receiver answers on thirdMsgSend. The
 * collector parses those answers into replies, and the tests check each answer's status code and
 * receive payload. setUp builds a LuzhouGameActivity with corp key, channel, game and params
 * extras and then subscribes the collector. tearDown unsubscribes it before PlayScreens.end
 * removes the receiver, so both keys are empty again for the next test.
 */
package com.sybedor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.lifecycle.Observer;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInStore;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.renranex.xsupport.databus.DataBus;
import com.sybedor.game.social.LoginByFacebookActivity;
import com.sybedor.game.social.LoginByGoogleActivity;
import com.sybedor.game.social.ShareByFacebookActivivty;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import kp.cloud.game.GameInfo;
import kp.cloud.game.Params;
import support.TestSupport;

/** Third-party requests from the cloud game, through the play screen's receiver to SocialHelper. */
@RunWith(RobolectricTestRunner.class)
public class SocialBridgeTest {

    /**
     * Parsed replies in arrival order; send clears the list, so reply reads the first answer that
     * came after the latest request.
     */
    private final List<JSONObject> replies = new ArrayList<>();
    /**
     * Runs on each value posted to thirdMsgSend; a value that is not JSON becomes an
     * AssertionError instead of being skipped.
     */
    private final Observer<String> collector = s -> {
        try {
            replies.add(new JSONObject(s));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    };
    private Application app;
    private LuzhouGameActivity game;

    @Before
    public void setUp() {
        TestSupport.server();
        // the DataBus is static: a receiver left by an earlier test would answer these requests too
        assertFalse("left on thirdMsgReceived", DataBus.get().with("thirdMsgReceived").hasObservers());
        assertFalse("left on thirdMsgSend", DataBus.get().with("thirdMsgSend").hasObservers());
        app = RuntimeEnvironment.getApplication();
        // Empties StandInStore, which is static, so products and purchases added by an earlier
        // test do not carry over.
        StandInStore.clear();
        Intent intent = new Intent(app, LuzhouGameActivity.class);
        intent.putExtra("extra.corpid", app.getString(R.string.kp_corp_key));
        intent.putExtra("extra.channel", "googleplay");
        GameInfo info = new GameInfo();
        info.gid = 1001;
        info.pkgName = app.getString(R.string.kp_game_pkg_name);
        intent.putExtra("extra.game", info);
        intent.putExtra("extra.params", new Params());
        // setup drives the activity through create, start and resume before any request is sent.
        game = Robolectric.buildActivity(LuzhouGameActivity.class, intent).setup().get();
        // Subscribed without a lifecycle owner, so nothing removes it automatically; tearDown has
        // to do it.
        DataBus.get().with("thirdMsgSend", String.class).observeForever(collector);
    }

    @After
    public void tearDown() {
        // Removed first because DataBus is static; a collector left subscribed would make the next
        // setUp's observer check fail.
        DataBus.get().with("thirdMsgSend", String.class).removeObserver(collector);
        PlayScreens.end(game);
    }

    private void send(String action, JSONObject data) throws Exception {
        replies.clear();
        // The request text is an object holding id A01, the action name and its payload under
        // send; reply checks that the same id comes back.
        DataBus.get().with("thirdMsgReceived", String.class).setValue(
                new JSONObject().put("id", "A01").put("action", action).put("send", data).toString());
    }

    private JSONObject reply() {
        // Polls through TestSupport.waitFor, since several actions answer only after a bridge
        // screen returns a result; only the first reply is checked.
        TestSupport.waitFor(() -> !replies.isEmpty());
        JSONObject r = replies.get(0);
        assertEquals("A01", r.optString("id"));
        return r;
    }

    private JSONObject ask(String action, JSONObject data) throws Exception {
        send(action, data);
        return reply();
    }

    /**
     * The outcome sits under status.code. In these tests 0 is success, -1 a failed or unpaid store
     * call, and -2 a cancelled sign-in or share. A reply without status throws
     * NullPointerException.
     */
    private static int code(JSONObject reply) {
        return reply.optJSONObject("status").optInt("code");
    }

    @Test
    public void storeAnswersUnpaidUnlessTheAccountOwnsAPurchase() throws Exception {
        // Only gems_60 is known to the store, so of the two ids asked for just one comes back,
        // with the price given here.
        StandInStore.addProduct("gems_60", "inapp", "60 Gems", "$0.99");
        JSONArray wanted = new JSONArray().put(new JSONObject().put("product_id", "gems_60").put("product_type", "inapp"))
                .put(new JSONObject().put("product_id", "unknown").put("product_type", "inapp"));
        JSONObject products = ask("google_pay_get_products_info", new JSONObject().put("products", wanted));
        assertEquals(0, code(products));
        JSONArray list = products.getJSONObject("receive").getJSONArray("products");
        assertEquals(1, list.length());
        assertEquals("$0.99", list.getJSONObject(0).getString("price"));

        JSONObject order = new JSONObject().put("product_id", "gems_60").put("product_type", "inapp")
                .put("obfuscated_account_id", "order-1").put("obfuscated_profile_id", "role-1");
        // With no owned purchase, google_pay answers code -1 with receive.status 0 and returns the
        // order's account field as order_id.
        JSONObject unpaid = ask("google_pay", order);
        assertEquals(-1, code(unpaid));
        assertEquals(0, unpaid.getJSONObject("receive").getInt("status"));
        assertEquals("order-1", unpaid.getJSONObject("receive").getString("order_id"));
        // Acknowledging a token the store never issued fails with -1.
        assertEquals(-1, code(ask("google_pay_acknowledge", new JSONObject().put("token", "no-such-token"))));

        // Adds an owned, unacknowledged purchase of gems_60 under token tok-1; no other product is
        // covered.
        StandInStore.addPurchase(new Purchase(new JSONObject().put("orderId", "GPA.1").put("productId", "gems_60")
                .put("purchaseToken", "tok-1").put("purchaseState", 0).put("acknowledged", false).toString(), "sig"));
        // an owned purchase of another product does not pay for this one: the billing flow runs and ends unpaid
        StandInStore.addProduct("gems_120", "inapp", "120 Gems", "$1.99");
        JSONObject other = ask("google_pay", new JSONObject(order.toString()).put("product_id", "gems_120"));
        assertEquals(-1, code(other));
        assertEquals(0, other.getJSONObject("receive").getInt("status"));
        // For the owned product the answer turns into status 1, sets old_order and returns the
        // existing token, which consume then accepts with code 0.
        JSONObject owned = ask("google_pay", order).getJSONObject("receive");
        assertEquals(1, owned.getInt("status"));
        assertTrue(owned.getBoolean("old_order"));
        assertEquals("tok-1", owned.getString("token"));
        assertEquals(0, code(ask("google_pay_consume", new JSONObject().put("token", "tok-1"))));
    }

    @Test
    public void storePageReviewAndDeviceInfo() throws Exception {
        // No activity resolves the market intent yet, so the action reports that by message.
        assertEquals("GoogleMarket Intent not found",
                ask("show_google_pay_app_detail", new JSONObject()).getJSONObject("status").getString("msg"));
        // Registers a resolver for exactly this market URI and package, so the second request
        // finds an activity and starts it with the same data.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()))
                .setPackage("com.android.vending");
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        assertEquals(0, code(ask("show_google_pay_app_detail", new JSONObject())));
        assertEquals(market.getData(), shadowOf(game).getNextStartedActivity().getData());

        JSONObject review = ask("show_google_pay_app_review", new JSONObject());
        assertEquals(-1, code(review));
        assertTrue(review.getJSONObject("status").getString("msg").contains("Play Store"));

        // Read before the gms package is installed; the ad id check below repeats the request
        // after installing it.
        JSONObject device = ask("get_micro_device_info", new JSONObject()).getJSONObject("receive");
        assertEquals(android.os.Build.VERSION.RELEASE, device.getString("os_version"));
        assertEquals("", device.getString("ad_id"));

        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        // The expected id is read on a separate thread because
        // AdvertisingIdClient.getAdvertisingIdInfo refuses to run on the main thread; join waits
        // for it before comparing.
        String[] adId = new String[1];
        Thread reader = new Thread(() -> {
            try {
                adId[0] = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        reader.start();
        reader.join();
        assertEquals(adId[0], ask("get_micro_device_info", new JSONObject()).getJSONObject("receive").getString("ad_id"));
    }

    /**
     * Drains the main looper so the receiver's startActivity lands. It then checks that the next
     * started intent targets the expected bridge screen, and builds a controller from that intent
     * without starting it.
     */
    private <T extends Activity> ActivityController<T> bridge(Class<T> type) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started);
    }

    /** Answers the sign-in or share screen the bridge asked for, as that screen would. */
    private static void answer(Activity bridge, int resultCode, Intent data) {
        // The bridge must already have asked for a result; otherwise asked is null and this
        // throws.
        ShadowActivity.IntentForResult asked = shadowOf(bridge).getNextStartedActivityForResult();
        shadowOf(bridge).receiveResult(asked.intent, resultCode, data);
    }

    @Test
    public void googleSignInAnswersThroughPlayServices() throws Exception {
        // Without the gms package, creating the sign-in bridge is enough for it to answer with the
        // missing-services message.
        send("google_login", new JSONObject());
        bridge(LoginByGoogleActivity.class).create();
        assertEquals("The device does not have Google services", reply().getJSONObject("status").getString("msg"));

        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        send("google_login", new JSONObject());
        // With gms installed the bridge is created and started. The result fed back carries id,
        // email and id_token, and the reply passes on the email and token while the bridge
        // finishes.
        LoginByGoogleActivity signIn = bridge(LoginByGoogleActivity.class).create().start().get();
        answer(signIn, Activity.RESULT_OK, new Intent().putExtra("id", "g-7").putExtra("email", "p@example.com")
                .putExtra("id_token", "token-7"));
        JSONObject account = reply().getJSONObject("receive");
        assertEquals("p@example.com", account.getString("email"));
        assertEquals("token-7", account.getString("id_token"));
        assertTrue(signIn.isFinishing());

        // the user backs out of the account picker
        send("google_login", new JSONObject());
        answer(bridge(LoginByGoogleActivity.class).create().start().get(), Activity.RESULT_CANCELED, null);
        // A cancelled result answers code -2.
        assertEquals(-2, code(reply()));
    }

    @Test
    public void facebookLoginAndShareAnswerThroughFacebook() throws Exception {
        send("facebook_login", new JSONObject());
        // The login bridge only needs create before it asks for a result. The reply maps user_id
        // to id, name to name and access_token to token.
        LoginByFacebookActivity login = bridge(LoginByFacebookActivity.class).create().get();
        answer(login, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token")
                .putExtra("user_id", "fb-9").putExtra("name", "Pat"));
        JSONObject user = reply().getJSONObject("receive");
        assertEquals("fb-9", user.getString("id"));
        assertEquals("Pat", user.getString("name"));
        assertEquals("fb-token", user.getString("token"));

        send("facebook_share", new JSONObject().put("url", "https://example.com/invite"));
        ShareByFacebookActivivty share = bridge(ShareByFacebookActivivty.class).create().get();
        answer(share, Activity.RESULT_CANCELED, null);
        assertEquals(-2, code(reply()));
        // replies is not cleared between these two reads, so both look at the same cancelled
        // answer, which has no receive object.
        assertFalse(reply().has("receive"));

        // with the Facebook app installed, an image that is no base64 falls through to the link
        PackageInfo katana = new PackageInfo();
        katana.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(katana);
        // The image field here is not base64, so the intent the bridge starts carries the url
        // under link. peek leaves that intent queued for answer to take.
        send("facebook_share", new JSONObject().put("image", "image").put("url", "https://example.com/invite"));
        share = bridge(ShareByFacebookActivivty.class).create().get();
        Intent shown = shadowOf(share).peekNextStartedActivityForResult().intent;
        assertEquals("https://example.com/invite", shown.getStringExtra("link"));
        answer(share, Activity.RESULT_OK, new Intent().putExtra("post_id", "p-1"));
        assertEquals(0, code(reply()));
    }
}
