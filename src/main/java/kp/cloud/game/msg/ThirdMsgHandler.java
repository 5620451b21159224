/*
 * Takes cloud messages named "third", moves them to the main thread as Handler messages, and
 * dispatches them by the "action" field of their JSON. A screenshot request takes a screenshot,
 * shows a toast and replies through the activity with code 1 or 0. A pay request checks that the
 * pay app for its type is installed, opens a PaymentDialog on its URL, and when the dialog reports
 * completion sends a game_pay reply with code 1 and the request's ext, then dismisses the dialog.
 * Any other action is published on the DataBus channel "thirdMsgReceived". Analytics events are
 * sent at each stage.
 */
package kp.cloud.game.msg;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.renranex.xsupport.databus.DataBus;

import kp.cloud.game.R;
import kp.cloud.game.activity.PlayActivity;
import kp.cloud.game.msg.dialog.PaymentDialog;
import kp.cloud.game.screenshot.OnScreenShotListener;
import kp.cloud.game.screenshot.ScreenShotUtil;
import kp.cloud.game.utils.IsInstallUtils;
import kp.cloud.game.utils.Logger;
import kp.cloud.game.utils.StringUtil;
import kp.cloud.game.widget.TToast;

import renranex.game.kit.CloudMessageListener;
import renranex.game.kit.EventReporter;

import org.json.JSONObject;

/**
 * 处理云服务器的第三方消息
 */
public class ThirdMsgHandler extends Handler implements CloudMessageListener {
    private static final String TAG = ThirdMsgHandler.class.getSimpleName();

    /**
     * The what value onMessage puts on queued messages and handleMessage switches on.
     */
    public static final int MSG_THIRD = 7;
    /**
     * Values of the request's "type" field; any other type skips the install check and goes
     * straight to the dialog.
     */
    private static final int PAY_TYPE_WECHAT = 1;
    private static final int PAY_TYPE_ALIPAY = 2;

    /**
     * Supplies the UI context, string resources and sendCloudMessage for replies; destory sets it
     * to null.
     */
    private PlayActivity mActivity;

    public void destory(){
        try {
            mActivity = null;
        } catch (Exception e) {
            Logger.error("MsgHandler", e.getMessage());
        }
    }

    public ThirdMsgHandler(PlayActivity activity) {
        // Bound to the main looper so handleMessage runs on the UI thread, where toasts and
        // dialogs can be shown, whatever thread onMessage was called on.
        super(Looper.getMainLooper());
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case MSG_THIRD: {
                // obj holds the raw message string that onMessage queued.
                handleThirdMsg(msg.obj.toString());
                break;
            }
        }
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onMessage(String name, String message) {
        // Only the name "third" is queued; all other names are dropped.
        if (name == null) {
            return;
        }
        if (name.equals("third")) {
            Message msg = Message.obtain(this, MSG_THIRD, message);
            sendMessage(msg);
        }
    }

    /**
     * action:
     * 1. game_screenshot
     * 2. game_pay
     *
     * game_screenshot:
     * response: {"action": "game_screenshot", "code": 1}  (code 0 on failure)
     *
     * game_pay:
     * request: {"action": "game_pay", "type": 1, "url": "w.w.w", "ext":""}
     * response: {"action": "game_pay", "code": 1, "msg": "", "ext": ""}
     *
     * other actions are passed on via DataBus "thirdMsgReceived"
     */
    private boolean handleThirdMsg(String data) {
        String action = "";
        String payUrl = null;
        String ext = null;
        int payType = 0;
        try {
            JSONObject obj = new JSONObject(data);
            // Without an action key the message is neither handled nor forwarded.
            if (!obj.has("action")) {
                return false;
            }
            // A present but non-string action is converted to its string form by optString.
            action = obj.optString("action", "");
            if ("game_screenshot".equals(action)) {
                EventReporter.sendEvent("THIRDMSG_SCRSHOT_RECEIVED");
                ScreenShotUtil.getInstance().screenShot(mActivity, new OnScreenShotListener() {
                    @Override
                    public void screenShot(boolean isSuccess) {
                        if (isSuccess) {
                            TToast.showCenterToast(mActivity, mActivity.getString(R.string.msg_screenshot_success), Toast.LENGTH_SHORT);
                            try {
                                JSONObject object = new JSONObject();
                                object.put("action", "game_screenshot");
                                object.put("code", 1);
                                mActivity.sendCloudMessage(object.toString());
                            } catch (Exception e) {
                                Logger.error(TAG, e.getMessage());
                            }
                        } else {
                            TToast.showCenterToast(mActivity, mActivity.getString(R.string.msg_screenshot_failed), Toast.LENGTH_SHORT);
                            try {
                                JSONObject object = new JSONObject();
                                object.put("action", "game_screenshot");
                                object.put("code", 0);
                                mActivity.sendCloudMessage(object.toString());
                            } catch (Exception e) {
                                Logger.error(TAG, e.getMessage());
                            }
                        }
                    }
                });
                return true;
            } else if (!"game_pay".equals(action)) {
                // 交给上层处理
                DataBus.get().with("thirdMsgReceived").setValue(data);
                // Forwarded actions return false, the same as a failed parse.
                return false;
            }

            // 支付
            payUrl = obj.optString("url", null);
            ext = obj.optString("ext", null);
            // optInt gives 0 when "type" is missing or not numeric, so such requests skip both
            // install checks.
            payType = obj.optInt("type");
            // An empty or missing URL stops here, before any pay event is reported.
            if (StringUtil.isEmpty(payUrl)) {
                Logger.error(TAG, "pay url cannot be null");
                return false;
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
            return false;
        }

        // Kept in its own try so a failure building or sending the event cannot block the payment.
        try {
            JSONObject object = new JSONObject();
            object.put("type", payType);
            EventReporter.sendEvent("THIRDMSG_PAY_RECEIVED", object);
        } catch (Exception e) {
        }

        try {
            // check if installed
            if (payType == PAY_TYPE_ALIPAY) {
                // When the app is missing the user sees a toast, an error event is sent and no
                // reply goes to the cloud.
                if (!IsInstallUtils.isAliPayInstalled(mActivity)) {
                    Logger.error(TAG, "pay error: " + mActivity.getString(R.string.app_not_exist_zfb));
                    Toast.makeText(mActivity, mActivity.getString(R.string.app_not_exist_zfb), Toast.LENGTH_SHORT).show();
                    JSONObject object = new JSONObject();
                    object.put("type", payType);
                    object.put("errmsg", "alipay not install");
                    EventReporter.sendEvent("THIRDMSG_PAY_ERROR", object);
                    return false;
                }
            } else if (payType == PAY_TYPE_WECHAT) {
                if (!IsInstallUtils.isWeixinInstalled(mActivity)) {
                    Logger.error(TAG, "pay error: " + mActivity.getString(R.string.app_not_exist_wx));
                    Toast.makeText(mActivity, mActivity.getString(R.string.app_not_exist_wx), Toast.LENGTH_SHORT).show();
                    JSONObject object = new JSONObject();
                    object.put("type", payType);
                    object.put("errmsg", "wx not install");
                    EventReporter.sendEvent("THIRDMSG_PAY_ERROR", object);
                    return false;
                }
            }
            // A one-element array lets the callback clear its own dialog reference, since a lambda
            // can only capture effectively final locals.
            PaymentDialog[] dialogs = {new PaymentDialog(mActivity, payUrl)};
            // Effectively final copy of ext for the callback.
            String finalExt = ext;
            // PaymentDialog calls this once it hands the URL to a pay app, either on open or from
            // a page navigation.
            dialogs[0].showDialog(() -> {
                // 回调给游戏
                try {
                    JSONObject object = new JSONObject();
                    object.put("action", "game_pay");
                    object.put("code", 1);
                    object.put("ext", finalExt);
                    object.put("msg", "");
                    Logger.info(TAG, "send message：" + object.toString());
                    mActivity.sendCloudMessage(object.toString());
                    EventReporter.sendEvent("THIRDMSG_PAY_FINISHED");
                } catch (Exception e) {
                    Logger.error(TAG, e.getMessage());
                }
                // posted: the pay-app path calls this from onCreate, before show() has returned
                post(() -> {
                    Logger.info(TAG, "close dialog");
                    // The null check means a second callback does nothing, so the dialog is
                    // dismissed and released at most once.
                    if (dialogs[0] != null) {
                        if (dialogs[0].isShowing()) {
                            dialogs[0].dismiss();
                        }
                        dialogs[0] = null;
                    }
                });
            });
        } catch (Exception e) {
            // A failure here is only printed, and the method still returns true.
            e.printStackTrace();
        }
        return true;
    }
}
