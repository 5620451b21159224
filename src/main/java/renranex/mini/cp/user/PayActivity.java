/*
 * A Dialog that runs a payment in three steps. The confirm button posts a create-order request; on
 * success the pay link goes to the chosen app through an ACTION_VIEW intent. A lifecycle watcher
 * waits for the host activity to resume and then queries the order. finish guards every path
 * through mDone, so the callback is reached at most once. The overridden dismiss reports 0 when
 * nothing was reported before, then unregisters the watcher. setParams, setUserInfo and
 * setCallback have to be called before the dialog is shown, because onCreate reads the params and
 * the phone.
 */
package renranex.mini.cp.user;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import renranex.game.kit.EventReporter;
import renranex.mini.cp.R;
import renranex.mini.cp.net.AccountTask;
import renranex.mini.cp.net.Urls;
import renranex.mini.cp.user.widget.Loading;
import renranex.mini.cp.utils.Logger;

import org.json.JSONObject;

/**
 * The pay dialog: shows the product and price from the pay params and the user, lets the user
 * choose WeChat or Alipay, creates the order at the pay server and hands its pay link to the
 * chosen pay app. When the game comes back to the front the order is asked for: code 1 if it was
 * paid, else 0. Closing the dialog before that answers 0. The callback is called once.
 */
public class PayActivity extends Dialog {
    private static final String TAG = "PayActivity";
    private static final String PAY_WX = "wx";
    private static final String PAY_ZFB = "zfb";

    private final Activity mActivity;
    private final String mCorpId;
    private final String mGameId;
    private final String mPkgName;
    /**
     * setParams stores the caller's map itself, not a copy. A null argument keeps this empty map.
     */
    private Map<String, Object> mParams = new HashMap<>();
    private String mGuid;
    private String mPhone;
    private ICallback mCallback;
    /**
     * Becomes true on the first finish, and every later finish does nothing.
     */
    private boolean mDone;
    /**
     * Starts as "wx", matching the WeChat radio button checked in onCreate; the radio listener
     * keeps it in step after that.
     */
    private String mPayType = PAY_WX;
    private String mOrderNo;
    private Loading mLoading;
    /**
     * Non-null only while waiting for the return from the pay app.
     */
    private Application.ActivityLifecycleCallbacks mReturnWatcher;

    public interface ICallback {
        void onResult(int code, String err, Map<String, Object> result);
    }

    public PayActivity(Activity activity, String corpId, String gameId, String pkgName) {
        super(activity, R.style.Kpcp_Theme_CustomDialog);
        mActivity = activity;
        mCorpId = corpId;
        mGameId = gameId;
        mPkgName = pkgName;
    }

    public void setParams(Map<String, Object> params) {
        if (params != null) {
            mParams = params;
        }
    }

    public void setUserInfo(String guid, String phone) {
        mGuid = guid;
        mPhone = phone;
    }

    public void setCallback(ICallback callback) {
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kp_activity_pay);
        setCanceledOnTouchOutside(false);
        // String.valueOf turns a missing key into the text "null".
        String price = String.valueOf(mParams.get("price"));
        ((TextView) findViewById(R.id.product_name)).setText(getContext().getString(R.string.kp_pay_goods_name, String.valueOf(mParams.get("productName"))));
        ((TextView) findViewById(R.id.product_price)).setText(getContext().getString(R.string.kp_pay_goods_money, price));
        ((TextView) findViewById(R.id.pay_price)).setText(getContext().getString(R.string.kp_pay_amount, price));
        ((TextView) findViewById(R.id.user_acct)).setText(getContext().getString(R.string.kp_pay_account, mPhone));
        RadioGroup radioGroup = findViewById(R.id.radiogroup);
        radioGroup.check(R.id.radio_wechat);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mPayType = checkedId == R.id.radio_alipay ? PAY_ZFB : PAY_WX;
            }
        });
        findViewById(R.id.confirm_the_payment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder();
            }
        });
        EventReporter.sendEvent("PAY_DIALOG_DISPLAY");
    }

    /**
     * Every way of closing goes through here, including cancel, so the watcher is always removed.
     * finish(0) only counts when no result was reported earlier.
     */
    @Override
    public void dismiss() {
        stopWatching();
        finish(0, null, null);
        super.dismiss();
    }

    private void finish(int code, String err, Map<String, Object> result) {
        if (mDone) {
            return;
        }
        mDone = true;
        if (mCallback != null) {
            mCallback.onResult(code, err, result);
        }
    }

    private void createOrder() {
        // Disabled so that repeated taps do not create several orders, and enabled again once the
        // server answers.
        findViewById(R.id.confirm_the_payment).setEnabled(false);
        showLoading();
        EventReporter.sendEvent("PAY_MAKETRADE_START");
        final JSONObject body = new JSONObject();
        try {
            body.put("corpKey", mCorpId);
            body.put("gameId", mGameId);
            body.put("pkgName", mPkgName);
            body.put("guid", mGuid);
            body.put("payType", mPayType);
            // The pay params are sent nested under "params", next to the fixed keys.
            body.put("params", new JSONObject(mParams));
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        new ServerTask(Urls.getCreateOrderUrl(), body) {
            @Override
            protected void onPostExecute(Map<String, Object> result) {
                hideLoading();
                findViewById(R.id.confirm_the_payment).setEnabled(true);
                // Three cases count as failure: null (server unreachable), an error entry, or
                // success without a payUrl. The dialog stays open for another try.
                if (result == null || result.containsKey("error") || result.get("payUrl") == null) {
                    String err = result != null && result.containsKey("error") ? result.get("error").toString()
                            : getContext().getString(R.string.kp_pay_create_order_failed);
                    EventReporter.sendEvent("PAY_MAKETRADE_FAILED");
                    Toast.makeText(getContext(), err, Toast.LENGTH_SHORT).show();
                    return;
                }
                EventReporter.sendEvent("PAY_MAKETRADE_SUCCESS");
                // A missing orderNo is stored as the text "null" and later sent as such in the
                // query.
                mOrderNo = String.valueOf(result.get("orderNo"));
                openPayApp(result.get("payUrl").toString());
            }
        }.execute();
    }

    private void openPayApp(String payUrl) {
        boolean wx = PAY_WX.equals(mPayType);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl));
        // No app can open the link: the payment is reported as failed with a message naming the
        // missing app, and the dialog closes. The finish inside dismiss then does nothing.
        if (intent.resolveActivity(getContext().getPackageManager()) == null) {
            EventReporter.sendEvent(wx ? "PAY_WXAPP_ERROR" : "PAY_ZFBAPP_ERROR");
            String err = getContext().getString(wx ? R.string.kp_pay_failed_no_wx : R.string.kp_pay_failed_no_zfb);
            Toast.makeText(getContext(), err, Toast.LENGTH_SHORT).show();
            finish(0, err, null);
            dismiss();
            return;
        }
        EventReporter.sendEvent(wx ? "PAY_WXAPP_START" : "PAY_ZFBAPP_START");
        mReturnWatcher = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Only the host activity's resume counts; other activities resuming are ignored.
                if (activity == mActivity) {
                    // Unregistered before querying, so a second resume cannot start a second
                    // query.
                    stopWatching();
                    queryOrder();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
        // Registered before startActivity, so the return to the game cannot be missed.
        mActivity.getApplication().registerActivityLifecycleCallbacks(mReturnWatcher);
        mActivity.startActivity(intent);
    }

    private void stopWatching() {
        if (mReturnWatcher != null) {
            mActivity.getApplication().unregisterActivityLifecycleCallbacks(mReturnWatcher);
            mReturnWatcher = null;
        }
    }

    private void queryOrder() {
        EventReporter.sendEvent("PAY_APP_FINISH");
        showLoading();
        JSONObject body = new JSONObject();
        try {
            body.put("orderNo", mOrderNo);
            body.put("guid", mGuid);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        new ServerTask(Urls.getQueryOrderUrl(), body) {
            @Override
            protected void onPostExecute(Map<String, Object> result) {
                hideLoading();
                // Only an Integer 1 counts as paid, as org.json gives for a JSON 1. "1" or true
                // would be reported as unpaid.
                if (result != null && Integer.valueOf(1).equals(result.get("paid"))) {
                    Toast.makeText(getContext(), R.string.kp_pay_operation_success, Toast.LENGTH_SHORT).show();
                    finish(1, "", result);
                } else {
                    String err = result != null && result.containsKey("error") ? result.get("error").toString()
                            : getContext().getString(R.string.kp_pay_failed);
                    Toast.makeText(getContext(), err, Toast.LENGTH_SHORT).show();
                    finish(0, err, result);
                }
                // Closes in both cases. The finish in dismiss is a no-op because a result has
                // already been reported.
                dismiss();
            }
        }.execute();
    }

    private void showLoading() {
        // One Loading is built on first use and reused for both requests.
        if (mLoading == null) {
            mLoading = Loading.build(getContext());
        }
        mLoading.show();
    }

    private void hideLoading() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }

    /**
     * One call to the pay server off the main thread; the answer as AccountTask gives it.
     */
    private static class ServerTask extends AsyncTask<Void, Void, Map<String, Object>> {
        private final String mUrl;
        private final JSONObject mBody;

        ServerTask(String url, JSONObject body) {
            mUrl = url;
            mBody = body;
        }

        @Override
        protected Map<String, Object> doInBackground(Void... voids) {
            try {
                // The map here is the one AccountTask.request builds: data's fields on code 0,
                // {"error": msg} otherwise, and null on any exception.
                return AccountTask.request(mUrl, mBody);
            } catch (Exception e) {
                Logger.error(TAG, "pay request failed: " + e.getMessage());
                return null;
            }
        }
    }
}
