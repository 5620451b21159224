/*
 * A Dialog despite its name. PhoneLoginView does the login work. This class reports only the
 * outcome: a successful login closes the dialog and tells the listener at once. A failed try just
 * records its message, which is reported when the user backs out. mLoggedIn ties the two paths
 * together, so one dialog never reports both.
 */
package renranex.mini.cp.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Map;

import renranex.mini.cp.R;
import renranex.mini.cp.user.view.PhoneLoginView;

/**
 * The login dialog: phone + SMS code login through PhoneLoginView. A failed try keeps the dialog
 * open for another; the listener hears of success once, or of the last failure when the user
 * closes the dialog without logging in.
 */
public class AccountActivity extends Dialog {
    private final String mCorpKey;
    private final String mPkgName;
    private final String mMessage;
    private OnLoginListener mListener;
    /**
     * Stays null until a try fails, so cancelling before any try reports onLoginFailed(null).
     */
    private String mLastError;
    /**
     * Set on success so that a later cancel does not also report a failure.
     */
    private boolean mLoggedIn;

    public interface OnLoginListener {
        void onLoginSuccess(Map<String, Object> data);

        void onLoginFailed(String err);
    }

    public AccountActivity(Activity activity, String corpKey, String pkgName, String message) {
        super(activity, R.style.Kpcp_Theme_CustomDialog);
        mCorpKey = corpKey;
        mPkgName = pkgName;
        mMessage = message;
    }

    public void setCallback(OnLoginListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kp_activity_account);
        // Outside touches do not close the dialog, which leaves cancelling (for example the back
        // key) as the user's way out; that runs the cancel listener below.
        setCanceledOnTouchOutside(false);
        if (!TextUtils.isEmpty(mMessage)) {
            Toast.makeText(getContext(), mMessage, Toast.LENGTH_LONG).show();
        }
        PhoneLoginView phoneLoginView = findViewById(R.id.ph_login_view);
        phoneLoginView.setCorpKey(mCorpKey, mPkgName);
        phoneLoginView.setOnLoginListener(new PhoneLoginView.OnLoginListener() {
            @Override
            public void onLoginSuccess(Map<String, Object> map) {
                // Set before dismiss and the listener call, so the flag is already true if
                // anything after this leads to a cancel.
                mLoggedIn = true;
                dismiss();
                if (mListener != null) {
                    mListener.onLoginSuccess(map);
                }
            }

            @Override
            public void onLoginFailed(Map<String, Object> map) {
                // Uses the server's error text when the result carries one, and the generic
                // login-failed string otherwise, for example when the map is null because the
                // server could not be reached.
                mLastError = map != null && map.get("error") != null
                        ? map.get("error").toString() : getContext().getString(R.string.kp_user_login_faile);
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!mLoggedIn && mListener != null) {
                    mListener.onLoginFailed(mLastError);
                }
            }
        });
    }
}
