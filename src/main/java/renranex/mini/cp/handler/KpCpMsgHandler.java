/*
 * Runs login, logout, pay and exit on the main thread and reports each outcome to the game through
 * GameController.sendCloudMessage as a "login", "pay" or "logout" event. Login branches on the
 * registered controller's authType: USER and AUTH ask it for data through the promise callbacks,
 * which are re-posted as MSG_THIRD_USER or MSG_THIRD_AUTH and checked by an AccountTask; otherwise
 * the cached login or a login dialog is used. mAuthType records the chosen path so stray callbacks
 * are dropped, and once destroy nulls mActivity no further results are sent.
 */
package renranex.mini.cp.handler;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import renranex.game.kit.EventReporter;
import renranex.game.kit.GameBoxManager;
import renranex.game.kit.GameController;
import renranex.game.kit.GameInfo;
import renranex.mini.cp.R;
import renranex.mini.cp.auth.AuthType;
import renranex.mini.cp.auth.AuthUserController;
import renranex.mini.cp.auth.AuthUserManager;
import renranex.mini.cp.auth.PromiseAuthInfo;
import renranex.mini.cp.auth.PromiseUserInfo;
import renranex.mini.cp.model.AuthInfo;
import renranex.mini.cp.model.LoginInfo;
import renranex.mini.cp.net.AccountTask;
import renranex.mini.cp.user.AccountActivity;
import renranex.mini.cp.user.PayActivity;
import renranex.mini.cp.user.widget.Loading;
import renranex.mini.cp.utils.Logger;

import org.json.JSONObject;

public class KpCpMsgHandler extends Handler implements PromiseAuthInfo, PromiseUserInfo {
    private static final String TAG = "KpCpMsgHandler";
    public static final int MSG_LOGIN = 1;
    public static final int MSG_RELOGIN = 2;
    public static final int MSG_PAY = 3;
    public static final int MSG_LOGOUT = 4;
    public static final int MSG_EXIT = 5;

    /**
     * Internal codes, posted only by thirdUserInfo and thirdAuthInfo to move controller data onto
     * the main thread.
     */
    public static final int MSG_THIRD_USER = 21;
    public static final int MSG_THIRD_AUTH = 22;


    private GameController mController;
    private Activity mActivity;
    /**
     * At most one pay dialog and one login dialog are tracked; their dismiss listeners clear these
     * fields so a later request can open a new one.
     */
    private PayActivity mPayDialog;
    private AccountActivity mLoginDialog;
    /**
     * The activity's system UI visibility flags, captured before a dialog opens and restored when
     * it is dismissed; -1 means nothing has been captured yet.
     */
    private int systemUi = -1;
    /**
     * Starts as NONE, so promise callbacks arriving before any login are ignored; it is only ever
     * set in handleLogin and keeps its last value afterwards.
     */
    private AuthType mAuthType = AuthType.NONE;

    private String mCorpId, mPkgName, mGameId, mChannelId;
    private AuthUserController mAuthController;

    public KpCpMsgHandler(Activity activity, GameBoxManager manager, GameController controller) {
        // Binding to the main looper means handleMessage, dialogs and toasts run on the UI thread
        // whatever thread posts the event or calls a promise.
        super(Looper.getMainLooper());
        mActivity = activity;
        if (manager != null) {
            mCorpId = manager.getCorpKey();
            mChannelId = manager.getChannel();
        }
        if (controller != null) {
            mController = controller;
            GameInfo gameInfo = controller.getGameInfo();
            if (gameInfo != null) {
                mPkgName = gameInfo.pkgName;
                mGameId = gameInfo.id;
            }
        }
        // Read once, so a controller set in AuthUserManager after construction is not seen by this
        // handler.
        mAuthController = AuthUserManager.getInstance().getAuthUserController();
    }

    /**
     * Drops pending messages, dismisses any open dialogs and drops the activity, so later
     * callbacks skip sending cloud messages.
     */
    public void destroy() {
        // A null token removes every queued message and callback of this handler, so events posted
        // before destroy are never handled.
        removeCallbacksAndMessages(null);
        try {
            if (mPayDialog != null) {
                if (mPayDialog.isShowing()) {
                    mPayDialog.dismiss();
                }
                mPayDialog = null;
            }
            if (mLoginDialog != null) {
                if (mLoginDialog.isShowing()) {
                    mLoginDialog.dismiss();
                }
                mLoginDialog = null;
            }
            // The null activity is what onLogin, onPay, onLogout and the task callbacks test to
            // stay silent after destroy.
            mActivity = null;
            mAuthController = null;
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOGIN:
                handleLogin();
                break;
            case MSG_RELOGIN:
                handleRelogin();
                break;
            case MSG_PAY:
                handlePay(String.valueOf(msg.obj));
                break;
            case MSG_LOGOUT:
                handleLogout();
                break;
            case MSG_EXIT:
                // Exit is carried out as a back press, and only while the activity is alive.
                if (null != mActivity && !mActivity.isFinishing()) {
                    mActivity.onBackPressed();
                }
                break;

            case MSG_THIRD_USER:
                // msg.obj is the map the controller passed to thirdUserInfo.
                checkThirdLoginUserInfo((Map) msg.obj);
                break;
            case MSG_THIRD_AUTH:
                loginByAuthInfo((Map) msg.obj);
                break;
        }
    }

    @Override
    public void thirdUserInfo(Map info) {
        // Data is accepted only while the USER path is active, and null maps are dropped.
        if (mAuthType == AuthType.USER && info != null) {
            Message.obtain(this, MSG_THIRD_USER, info).sendToTarget();
        }
    }

    @Override
    public void thirdAuthInfo(Map info) {
        // Same gate for the AUTH path.
        if (mAuthType == AuthType.AUTH && info != null) {
            Message.obtain(this, MSG_THIRD_AUTH, info).sendToTarget();
        }
    }

    private void handleLogin() {
        // A missing controller, or an authType other than USER or AUTH, falls through to the
        // cached login.
        if (mAuthController != null) {
            AuthType at = mAuthController.authType();
            if (at == AuthType.USER) {
                mAuthType = AuthType.USER;
                mAuthController.loadUserInfo(this);
                Logger.info(TAG, "Third user info login");
                return;
            }
            if (at == AuthType.AUTH) {
                mAuthType = AuthType.AUTH;
                mAuthController.loadAuthInfo(this);
                Logger.info(TAG, "Third auth info login");
                return;
            }
        }


        try {
            Map<String, Object> loginData = LoginInfo.getLoginData(mActivity);
            LoginInfo loginInfo = LoginInfo.buildLoginInfo(loginData);
            // The cache counts only with a guid, a token and a non-empty phone; for example, a
            // cached phone of "" sends the user to the login dialog instead.
            if (loginInfo.guid != null && loginInfo.token != null && loginInfo.phone != null && loginInfo.phone.length() > 0) {
                // Success is reported straight from the cache without contacting the server;
                // failures in the event reporting below are swallowed and do not lead to the
                // dialog.
                onLogin(1, "", loginData);
                //cache
                try {
                    EventReporter.setUserGuid(loginInfo.guid);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("acct", loginInfo.phone);
                    EventReporter.sendEvent("ACCOUNT_CACHELOGIN_OK", jsonObject);
                } catch (Exception ignore) {
                }

                return;
            }
        } catch (Exception e) {
            // Any exception while reading the cache also ends at the login dialog.
            Logger.error(TAG, e.getMessage());
        }

        //show dialog
        showLoginDialog(null);
    }

    private void handlePay(String payParams) {
        // A pay request while the pay dialog is open is dropped without any pay reply.
        if (mPayDialog != null && mPayDialog.isShowing()) {
            return;
        }
        if (mActivity == null || mActivity.isFinishing()) {
            // With a finishing activity the game gets a failure reply; with a null activity onPay
            // sends nothing.
            onPay(0, mActivity != null ? mActivity.getString(R.string.msg_params_error) : null, null);
            return;
        }

        Map<String, Object> newParams = new HashMap<>();
        try {
            // Copies every top-level key except "event": {"event":"pay","amount":6} becomes
            // {amount=6}. Text that is not a JSON object is logged and leaves the map empty, and
            // the dialog still opens with no params.
            JSONObject jsonObject = new JSONObject(payParams);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if ("event".equals(key)) continue;
                newParams.put(key, jsonObject.get(key));
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
        Map<String, Object> loginData = LoginInfo.getLoginData(mActivity);
        LoginInfo loginInfo = LoginInfo.buildLoginInfo(loginData);
        // Paying needs a cached guid; without one the user sees a toast and the game gets a
        // failure reply.
        if (loginInfo == null || loginInfo.guid == null) {
            if (mActivity != null) {
                Toast.makeText(mActivity, mActivity.getString(R.string.msg_user_not_login), Toast.LENGTH_SHORT).show();
            }
            onPay(0, mActivity.getString(R.string.msg_user_not_login), null);
            return;
        }

        mPayDialog = new PayActivity(mActivity, mCorpId, mGameId, mPkgName);
        mPayDialog.setParams(newParams);

        mPayDialog.setUserInfo(loginInfo.guid, loginInfo.phone);
        mPayDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mPayDialog = null;
                try {
                    if (systemUi != -1) {
                        mActivity.getWindow().getDecorView().setSystemUiVisibility(systemUi);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e.getMessage());
                }
            }
        });
        mPayDialog.setCallback(new PayActivity.ICallback() {
            @Override
            public void onResult(int code, String err, Map<String, Object> result) {
                // Any result code other than 1 is reported as 0.
                onPay(code == 1 ? 1 : 0, err, result);
            }
        });
        // Captured just before show so the flags restored on dismiss are the ones from before the
        // dialog.
        systemUi = mActivity.getWindow().getDecorView().getSystemUiVisibility();
        mPayDialog.show();
    }

    private void handleLogout() {
        // Logout is local: the cache is cleared and the logout reply is sent without a server
        // call.
        LoginInfo.clearCacheLoginData(mActivity);
        try {
            EventReporter.sendEvent("ACCOUNT_LOGOUT_OK");
            EventReporter.setUserGuid(null);
        } catch (Exception ignore) {
        }

        onLogout();
    }

    private void handleRelogin() {
        // Clearing first stops handleLogin from reusing the old cached login; the USER and AUTH
        // paths never read the cache anyway.
        LoginInfo.clearCacheLoginData(mActivity);
        handleLogin();
    }

    private void showLoginDialog(final String message) {
        if (mActivity == null || mActivity.isFinishing()) {
            // Same failure handling as pay: a reply only when the activity exists but is
            // finishing.
            onLogin(0, mActivity != null ? mActivity.getString(R.string.msg_params_error) : null, null);
            return;
        }

        systemUi = mActivity.getWindow().getDecorView().getSystemUiVisibility();

        // A second login request while the dialog is open gets no reply of its own; the open
        // dialog's outcome answers it.
        if (mLoginDialog != null && mLoginDialog.isShowing()) {
            return;
        }
        mLoginDialog = new AccountActivity(mActivity, mCorpId, mPkgName, message);
        mLoginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mLoginDialog = null;
                try {
                    if (systemUi != -1 && mActivity != null) {
                        mActivity.getWindow().getDecorView().setSystemUiVisibility(systemUi);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e.getMessage());
                }
            }
        });
        mLoginDialog.setCallback(new AccountActivity.OnLoginListener() {
            @Override
            public void onLoginSuccess(Map<String, Object> data) {
                // Caching on success lets the next handleLogin take the cached path without the
                // dialog.
                LoginInfo.cacheLoginData(mActivity, data);
                onLogin(1, "", data);
            }

            @Override
            public void onLoginFailed(String err) {
                onLogin(0, err, null);
            }
        });
        mLoginDialog.show();
    }

    private void checkThirdLoginUserInfo(final Map<String, Object> loginData) {
        try {
            final LoginInfo loginInfo = LoginInfo.buildLoginInfo(loginData);
            // When the map yields no login info the flow ends silently: neither the game nor the
            // controller is told.
            if (loginInfo == null) {
                Logger.error(TAG, "Check third login user null");
                return;
            }
            // The loading view stays up until the account task calls back.
            showLoading();
            AccountTask accountTask = new AccountTask(mActivity, "11");
            accountTask.setCorpKey(mCorpId);
            accountTask.setPkgName(mPkgName);
            accountTask.setCallback(new AccountTask.ICallback() {
                @Override
                public void onResult(Map<String, Object> result) {
                    hideLoading();
                    // Destroyed while the task ran: there is no screen or game left to answer.
                    if (mActivity == null) {
                        return;
                    }
                    // Success requires a "user" entry equal to 1 in the server result.
                    if (result != null && result.containsKey("user") && ((int) result.get("user")) == 1) {
                        EventReporter.setUserGuid(loginInfo.guid);
                        // The controller-supplied map is cached here, not the server result.
                        LoginInfo.cacheLoginData(mActivity, loginData);
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("acct", loginInfo.phone);
                            EventReporter.sendEvent("ACTIVITY_CHECKLOGIN_SUCCESS", jsonObject);
                        } catch (Exception ignore) {
                        }

                        onLogin(1, "", loginData);
                        try {
                            if (mAuthController != null) {
                                mAuthController.authResult(1, "");
                            }
                        } catch (Exception ignore) {
                        }
                        return;
                    }
                    String err;
                    // The server's "error" text is shown if present, otherwise a fixed failure
                    // string.
                    if (result != null && result.containsKey("error")) {
                        err = result.get("error").toString();
                    } else {
                        err = mActivity.getString(R.string.kp_user_check_login_fail);
                    }
                    Toast.makeText(mActivity, err, Toast.LENGTH_SHORT).show();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("acct", loginInfo.phone);
                        jsonObject.put("error", err);
                        jsonObject.put("guid", loginInfo.guid);
                        EventReporter.sendEvent("ACTIVITY_CHECKLOGIN_ERROR", jsonObject);
                    } catch (Exception ignore) {
                    }

                    // Both the game and the controller learn the outcome, with the same error
                    // text.
                    onLogin(0, err, null);
                    try {
                        if (mAuthController != null) {
                            mAuthController.authResult(0, err);
                        }
                    } catch (Exception ignore) {
                    }
                }
            });
            // The task is sent the guid, token and phone taken from the controller's data.
            accountTask.execute(loginInfo.guid, loginInfo.token, loginInfo.phone);
        } catch (Exception e) {
            // A failure while setting up the task is only printed; no reply reaches the game or
            // the controller.
            e.printStackTrace();
        }
    }

    public void loginByAuthInfo(final Map authData) {
        try {
            final AuthInfo authInfo = AuthInfo.buildAuthInfo(authData);
            if (authInfo == null) {
                Logger.error(TAG, "Login by auth info null " + authInfo);
                return;
            }
            showLoading();
            AccountTask accountTask = new AccountTask(mActivity, "12");
            accountTask.setCorpKey(mCorpId);
            accountTask.setPkgName(mPkgName);
            accountTask.setChannelId(mChannelId);
            accountTask.setCallback(new AccountTask.ICallback() {
                @Override
                public void onResult(Map<String, Object> result) {
                    hideLoading();
                    // Destroyed while the task ran: there is no screen or game left to answer.
                    if (mActivity == null) {
                        return;
                    }
                    String err = null;
                    // Outcomes: a null or empty result gives a fixed failure string, an "error"
                    // entry gives its text, a result without "guid" gives "guid empty", and
                    // anything else is a success.
                    if (result == null || result.size() <= 0) {
                        err = mActivity.getString(R.string.kp_user_auth_fail);
                    } else {
                        if (result.containsKey("error")) {
                            err = result.get("error").toString();
                        } else if (!result.containsKey("guid")) {
                            err = "guid empty";
                        }
                    }
                    if (err != null) {
                        Toast.makeText(mActivity, err, Toast.LENGTH_SHORT).show();
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("acct", authInfo.phone);
                            jsonObject.put("error", err);
                            jsonObject.put("uninqueId", authInfo.uninqueId);
                            EventReporter.sendEvent("ACTIVITY_USERAUTH_ERROR", jsonObject);
                        } catch (Exception ignore) {
                        }

                        onLogin(0, err, null);
                        try {
                            if (mAuthController != null) {
                                mAuthController.authResult(0, err);
                            }
                        } catch (Exception ignore) {
                        }
                        return;
                    }

                    // The request's unique id is filled in when the server omits it, so the cached
                    // login carries it.
                    if (!result.containsKey("uninqueId")) {
                        result.put("uninqueId", authInfo.uninqueId);
                    }
                    // Concatenating with "" turns whatever value "guid" holds into a string.
                    EventReporter.setUserGuid(result.get("guid") + "");
                    // Unlike the USER path, the server result itself becomes the cached login.
                    LoginInfo.cacheLoginData(mActivity, result);

                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("acct", authInfo.phone);
                        jsonObject.put("uninqueId", authInfo.uninqueId);
                        EventReporter.sendEvent("ACTIVITY_USERAUTH_SUCCESS", jsonObject);
                    } catch (Exception ignore) {
                    }
                    onLogin(1, "", result);
                    try {
                        if (mAuthController != null) {
                            mAuthController.authResult(1, "");
                        }
                    } catch (Exception ignore) {
                    }
                }
            });
            // The task receives the unique id, ak, sign, time and phone from the controller's auth
            // data.
            accountTask.execute(authInfo.uninqueId, authInfo.ak, authInfo.sign, authInfo.time, authInfo.phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * code is 1 for success and 0 for failure.
     */
    public void onLogin(int code, String err, final Map<String, Object> data) {
        // Only the code and error text are logged; the data itself is not.
        Logger.info(TAG, "sendLogin , code: " + code + ((err == null) ? "" : ", err: " + err));
        String result = null;
        if (data != null) {
            // The map is serialised as JSON for the game; null data sends a null message.
            JSONObject jsonObject = new JSONObject(data);
            result = jsonObject.toString();
        }
        // the login data carries the user token, so only its presence is logged
        Logger.info(TAG, "onLogin:" + (result != null));
        if (mActivity != null) {
            // Skipped after destroy, so late results are dropped.
            sendCloudMessage("login", result);
        }
    }

    public void onPay(int code, String err, Map<String, Object> data) {
        Logger.info(TAG, "sendPay , code: " + code + ((err == null) ? "" : ", err: " + err));
        String result = null;
        if (data != null) {
            JSONObject jsonObject = new JSONObject(data);
            result = jsonObject.toString();
        }
        if (mActivity != null) {
            sendCloudMessage("pay", result);
        }
    }

    public void onLogout() {
        Logger.info(TAG, "sendLogout ");
        if (mActivity != null) {
            sendCloudMessage("logout", null);
        }
    }

    private void sendCloudMessage(String event, String message) {
        // Without a game controller the result cannot be delivered and is only logged.
        if (mController == null) {
            Logger.error(TAG, "send cloud message mController is null");
            return;
        }
        Logger.info(TAG, "sendCloudMessage " + event);
        mController.sendCloudMessage(event, message);
    }

    /**
     * Built on first use and reused for every later account task.
     */
    private Loading mLoading;

    private void showLoading() {
        if (mActivity != null && !mActivity.isFinishing()) {
            if (mLoading == null) {
                mLoading = Loading.build(mActivity);
            }
            mLoading.show();
        }
    }

    private void hideLoading() {
        // Does nothing when no loading view was ever built.
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }
}
