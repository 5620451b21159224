/*
 * A phone-number and SMS-code login form built as a LinearLayout that inflates its own child
 * layout. Text watchers enable the code button once the phone field holds 11 characters, and
 * enable the login button once both fields are filled. The code button runs an AccountTask that
 * stores the returned smsCodeId and starts a 60-second countdown on a main-looper Handler. The
 * login button runs a second AccountTask with the phone, code and stored smsCodeId, reports
 * analytics events through EventReporter, and passes the result map to OnLoginListener. The corp
 * key and package name from setCorpKey are handed to both tasks.
 */
package renranex.mini.cp.user.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

import renranex.game.kit.EventReporter;
import renranex.mini.cp.R;
import renranex.mini.cp.net.AccountTask;
import renranex.mini.cp.net.Urls;
import renranex.mini.cp.user.WebViewActivity;
import renranex.mini.cp.user.widget.Loading;

import org.json.JSONObject;

public class PhoneLoginView extends LinearLayout implements View.OnClickListener{
    private Context mContext;
    private OnLoginListener mOnLoginListener;
    private String mCorpKey;
    private String mUserSign;
    private String mPkgName;

    private EditText mPLoginPhoneText;
    private EditText mPLoginCodeText;
    private Button mPLoginBtn;
    private Button mPLoginCodeBtn;
    /**
     * Created lazily on the first successful code request and reused afterwards, so later
     * countdowns share the same Handler.
     */
    private Handler mHandler = null;
    /**
     * True while a countdown runs; the phone watcher checks it so that editing the number cannot
     * re-enable the code button mid-countdown.
     */
    private boolean mLockCodeBtn = false;
    /**
     * Seconds left in the countdown; reset to 60 on every successful code request and decremented
     * once per Handler message.
     */
    private int mCodeTimerCount = 60;
    private Loading mLoading;
    /**
     * Value returned by the last successful code request and sent with the login; it stays empty
     * until a code response contains the "smsCodeId" key.
     */
    private String smsCodeId = "";


    /**
     * Constructor used when the view is declared in XML; it inflates the child layout immediately
     * so the children exist before onFinishInflate runs.
     */
    public PhoneLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public void setOnLoginListener(OnLoginListener listener) {
        mOnLoginListener = listener;
    }

    private void init() {
        // Passing this as the root attaches the layout's children directly to this LinearLayout.
        inflate(mContext, R.layout.kp_view_login_phone, this);
    }

    public void setCorpKey(String corpKey, String pkgName) {
        mCorpKey = corpKey;
        mPkgName = pkgName;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPLoginPhoneText = findViewById(R.id.phone);
        mPLoginCodeText = findViewById(R.id.phone_code);
        mPLoginBtn = findViewById(R.id.submit_login);
        mPLoginBtn.setOnClickListener(this);

        mPLoginCodeBtn = findViewById(R.id.phone_code_btn);
        mPLoginCodeBtn.setOnClickListener(this);

        // The feedback entry is optional in the layout, so it is wired only when present.
        View feedback = findViewById(R.id.feedback);
        if (feedback != null) {
            feedback.setOnClickListener(this);
        }

        // Both buttons start disabled, and only the text watchers below turn them on.
        mPLoginCodeBtn.setEnabled(false);
        mPLoginBtn.setEnabled(false);
        mPLoginPhoneText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing the 11th digit with no countdown running enables the code
                // button, and also enables the login button if a code is already typed; any other
                // length, or an active countdown, disables the code button.
                if(!mLockCodeBtn && s.length() == 11) {
                    mPLoginCodeBtn.setEnabled(true);
                    if(mPLoginCodeText.getText().toString().length() > 0) {
                        mPLoginBtn.setEnabled(true);
                    }
                } else {
                    mPLoginCodeBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mPLoginCodeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The phone length is checked untrimmed here, while login() trims, so the button
                // state and the submit check can differ when the field has spaces.
                if(s.length() > 0 && mPLoginPhoneText.getText().toString().length() == 11) {
                    mPLoginBtn.setEnabled(true);
                } else {
                    mPLoginBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        argumentView();
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id because this view is the single listener for all three
        // controls.
        if (v.getId() == R.id.submit_login) {
            login();
        } else if (v.getId() == R.id.phone_code_btn) {
            getPhoneCode();
        } else if (v.getId() == R.id.feedback) {
            feedback();
        }
    }

    private void feedback() {
        // Opens WebViewActivity on a fixed feedback page passed through the "url" extra.
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("url", "https://support.example/h5demo/Toc/feedback/feedback_form.html");
        mContext.startActivity(intent);
    }

    private void login() {
        final String phone = mPLoginPhoneText.getText().toString().trim();
        // Trims before checking for exactly 11 characters; a missing phone is reported before a
        // missing code.
        if(!"".equals(phone) && phone.length() == 11) {
            String code = mPLoginCodeText.getText().toString().trim();
            if("".equals(code)) {
                Toast.makeText(mContext, mContext.getString(R.string.kp_user_input_code_hint), Toast.LENGTH_LONG).show();
            } else {
                requestLogin(phone, code);
            }
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.kp_user_input_phone_format), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reports a start event, disables the login button, shows a Loading dialog, then runs
     * AccountTask with action "1" and the arguments phone, code, the stored smsCodeId and an empty
     * string.
     */
    private void requestLogin(final String phone, String code) {
        // Analytics failures are swallowed so they never block the login request.
        try {
            JSONObject param = new JSONObject();
            param.put("acct", phone);
            EventReporter.sendEvent("ACCOUNT_PHELOGIN_START", param);
        } catch (Exception ignored){

        }

        // Disabled so the same login cannot be submitted twice while the request is running; the
        // callback re-enables it whatever the outcome.
        if(mPLoginBtn != null) {
            mPLoginBtn.setEnabled(false);
        }
        mLoading = Loading.build(mContext);
        mLoading.show();
        new AccountTask(mContext, "1")
            .setCorpKey(mCorpKey)
            .setPkgName(mPkgName)
            .setCallback(new AccountTask.ICallback() {
                @Override
                public void onResult(Map<String, Object> map) {
                    mLoading.dismiss();
                    if(mPLoginBtn != null) {
                        mPLoginBtn.setEnabled(true);
                    }

                    // The result is derived from the map: a null or empty map becomes the generic
                    // failure string, a map with "error" uses that text, and any other map counts
                    // as success. For example, {} fails and {"guid": 42} succeeds.
                    String error = null;
                    if (map != null && map.size() > 0) {
                        if (map.containsKey("error")) {
                            error = map.get("error").toString();
                        }
                    } else {
                        error = mContext.getString(R.string.kp_user_login_faile);
                    }

                    if (error != null) {
                        Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                        try {
                            JSONObject param = new JSONObject();
                            param.put("acct", phone);
                            param.put("error", error);
                            EventReporter.sendEvent("ACCOUNT_PHELOGIN_ERROR", param);
                        } catch (Exception ignored){

                        }

                        // The listener receives the raw map, which can be null when the task
                        // returned nothing.
                        if(mOnLoginListener != null) {
                            mOnLoginListener.onLoginFailed(map);
                        }
                    } else {
                        try {
                            // The guid is passed to EventReporter as a string; any exception here
                            // is ignored so the login can still succeed.
                            if(map.containsKey("guid")) {
                                Object value = map.get("guid");
                                if(value != null) {
                                    EventReporter.setUserGuid(value + "");
                                }
                            }
                        } catch (Exception ex) {
                        }

                        // 1 means the account was registered during this login
                        int isDoreg = 0;
                        try{
                            if(map.containsKey("doreg")) {
                                // A value that is not an Integer throws ClassCastException, which
                                // is caught and leaves isDoreg at 0. A string "1", for example, is
                                // reported as a plain login.
                                isDoreg = (Integer) map.get("doreg");
                            }
                        } catch (Exception ex){

                        }

                        try {
                            String eventId = "ACCOUNT_PHELOGIN_OK";
                            // A registration during login is reported under its own event name;
                            // both event names carry the phone and the reg flag.
                            if(isDoreg == 1) {
                                eventId = "ACCOUNT_PHEREGLOGIN_OK";
                            }
                            JSONObject param = new JSONObject();
                            param.put("acct", phone);
                            param.put("reg", isDoreg);
                            EventReporter.sendEvent(eventId, param);
                        } catch (Exception ignored){

                        }

                        // The success callback runs only after all analytics steps, which cannot
                        // throw out of this block.
                        if(mOnLoginListener != null) {
                            mOnLoginListener.onLoginSuccess(map);
                        }
                    }
                }
            })
            .execute(phone, code, smsCodeId, "");
    }


    /**
     * Uses the same trimmed 11-character rule as login(), but shows the phone-hint message instead
     * of the format message.
     */
    private void getPhoneCode() {
        final String phone = mPLoginPhoneText.getText().toString().trim();
        if(!"".equals(phone) && phone.length() == 11) {
            requestPhoneCode(phone);
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.kp_user_input_phone_hint), Toast.LENGTH_LONG).show();
        }
    }

    private void requestPhoneCode(String phone) {
        // The code button stays disabled during the request; the error path re-enables it, and the
        // success path leaves it disabled until the countdown ends.
        if(mPLoginCodeBtn != null) {
            mPLoginCodeBtn.setEnabled(false);
        }
        mLoading = Loading.build(mContext);
        mLoading.show();
        new AccountTask(mContext, "5")
                .setCorpKey(mCorpKey)
                .setPkgName(mPkgName)
                .setCallback(new AccountTask.ICallback() {
                    @Override
                    public void onResult(Map<String, Object> map) {
                        mLoading.dismiss();
                        String error = null;
                        if(map != null && map.size() > 0) {
                            if (map.containsKey("error")) {
                                error = map.get("error").toString();
                            }
                        } else {
                            error = mContext.getString(R.string.kp_user_get_code_failed);
                        }

                        if(error != null) {
                            mPLoginCodeBtn.setEnabled(true);
                            Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                            try {
                                JSONObject param = new JSONObject();
                                param.put("type", "phonelogin");
                                param.put("errmsg", error);
                                EventReporter.sendEvent("ACCOUNT_CERDITCODE_ERROR", param);
                            } catch (Exception ignored){

                            }
                        } else {
                            // Each successful request overwrites the stored smsCodeId, so login
                            // always sends the newest one.
                            if (map.containsKey("smsCodeId")) {
                                smsCodeId = map.get("smsCodeId").toString();
                            }
                            // Counts down once per second, re-enabling the code button at zero
                            if (mHandler == null) {
                                // Bound to the main looper so the button updates run on the UI
                                // thread. Each message decrements the count and schedules the next
                                // one a second later. Trace: starting at 60, the first message
                                // shows 59, and the message that brings the count to 0 restores
                                // the label, enables the button and clears the lock.
                                mHandler = new Handler(Looper.getMainLooper()){
                                    @Override
                                    public void handleMessage(Message msg) {
                                        mCodeTimerCount--;
                                        mPLoginCodeBtn.setText(getContext().getString(R.string.kp_user_code_wait_time, mCodeTimerCount));
                                        if(mCodeTimerCount > 0) {
                                            mHandler.sendEmptyMessageDelayed(1, 1000);
                                        } else {
                                            mPLoginCodeBtn.setText(R.string.kp_user_get_code);
                                            mPLoginCodeBtn.setEnabled(true);
                                            mLockCodeBtn = false;
                                        }
                                    }
                                };
                            }

                            // The count is reset before the first message so that a repeated
                            // request restarts the countdown from 60.
                            mCodeTimerCount =  60;
                            mHandler.sendEmptyMessage(1);
                            // Setting the lock keeps the phone watcher from re-enabling the code
                            // button while the countdown runs.
                            mLockCodeBtn = true;
                        }
                    }
                })
                .execute(phone, "4");
    }

    /**
     * Returns the untrimmed field text, or an empty string if the view has not been inflated yet.
     */
    public String getPhoneText() {
        if (mPLoginPhoneText != null) return mPLoginPhoneText.getText().toString();
        return "";
    }

    /**
     * A null value is ignored, so the field keeps its current text.
     */
    public void setPhoneText(String data) {
        if (mPLoginPhoneText != null && data != null)
            mPLoginPhoneText.setText(data);
    }

    /**
     * Makes the first two bracketed titles in the agreement string clickable. The first opens the
     * user agreement URL and the second opens the privacy policy URL, both in WebViewActivity.
     */
    private void argumentView() {
        TextView argumentView = findViewById(R.id.argument);
        String content = getContext().getString(R.string.kp_user_login_argument);

        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append(content);

        // First 《...》 links to the user agreement, the second to the privacy policy
        int start = content.indexOf("《");
        // The end index includes the closing bracket. Example: in "Agree 《A》 and 《B》", start is 6
        // and end is 9, so the span covers 《A》.
        int end = content.indexOf("》", start) + 1;
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url", Urls.getUserProtocolUrl());
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Uses the agreement color with no underline, replacing the default link styling.
                ds.setColor(getResources().getColor(R.color.user_agreement));
                ds.setUnderlineText(false);
            }
        }, start, end, 0);

        // The search starts after the first title, so it finds the second bracketed title.
        start = content.indexOf("《", end);
        end = content.indexOf("》", start) + 1;
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url", Urls.getPrivatePolicyUrl());
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.user_agreement));
                ds.setUnderlineText(false);
            }
        }, start, end, 0);


        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpans.
        argumentView.setMovementMethod(LinkMovementMethod.getInstance());
        argumentView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * Both callbacks run from the login task's callback with the result map: success when no error
     * was derived, and failure otherwise.
     */
    public interface OnLoginListener{
        void onLoginSuccess(Map<String, Object> map);
        void onLoginFailed(Map<String, Object> map);
    }
}
