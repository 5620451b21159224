/*
 * Shows a modal consent dialog that the back key and outside taps cannot close. The caller passes
 * an orientation to the constructor, and may set agreement text and an OnLoginListener before
 * showing it. onCreate sizes the window, fills in the text and wires up the two buttons. The
 * agreement line gets two tappable spans, one around each bracketed title in the kp_argument_link
 * string, and each span opens WebViewActivity on a page whose URL ends in the device language
 * code. Agree dismisses the dialog and then calls onAgree, while disagree only calls onDisagree
 * and leaves the dialog showing.
 */
package com.sybedor.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sybedor.game.utils.DensityUtil;

import java.util.Locale;

public class PrivacyDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "AccountActivity";
    private OnLoginListener mCallback;
    private OnDismissListener mOnDismissListener;
    private String argumentContent;
    private int orientation;

    /**
     * Holds a single listener, so each call replaces the previous one; with none set, both buttons
     * only do their own dialog work.
     */
    public void setCallback(OnLoginListener cb){
        mCallback = cb;
    }

    /**
     * Keeps its own reference and also registers the listener with Dialog, so it fires on every
     * dismiss, including the one the agree button triggers.
     */
    public void setOnDismissListener(OnDismissListener dismissListener) {
        mOnDismissListener = dismissListener;
        super.setOnDismissListener(dismissListener);
    }

    /**
     * The orientation is compared only against the ActivityInfo portrait and landscape constants
     * in onCreate.
     */
    public PrivacyDialog(Activity context , int orientation) {
        super(context, R.style.MyTheme_CustomDialog_Background);
        this.orientation = orientation;
    }

    public void setArgumentContent(String argumentContent) {
        this.argumentContent = argumentContent;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_dialog_privacy);
        setCanceledOnTouchOutside(false);

        // Portrait gets 320 dp width and wrapped height, and landscape gets 420 dp width and
        // wrapped height. Any other value, such as a sensor orientation, gets a fixed 320 by 320
        // dp box.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            lp.width = DensityUtil.dip2px(getContext(), 320);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else if(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            lp.width = DensityUtil.dip2px(getContext(), 420);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            lp.width = DensityUtil.dip2px(getContext(), 320);
            lp.height = DensityUtil.dip2px(getContext(), 320);
        }

        // Null or empty content keeps whatever text the layout already holds for argument_content.
        if (argumentContent != null && argumentContent.length() > 0) {
            TextView textView = findViewById(R.id.argument_content);
            textView.setText(argumentContent);
        }

        argumentView();

        findViewById(R.id.login_demo_privace_cancel).setOnClickListener(this);
        findViewById(R.id.login_demo_privacy_ensure).setOnClickListener(this);
    }

    /**
     * Expects the link string to hold two titles in 《》 brackets, and each span covers a title
     * together with both of its brackets. For "read 《T》 and 《P》", the first span runs from 5 to 8
     * (the index of 》 plus one). The second search starts at 8, finds 《 at 13, and ends at 16.
     */
    private void argumentView() {
        TextView textView = findViewById(R.id.argument);
        String linkText = getContext().getString(R.string.kp_argument_link);

        SpannableStringBuilder style = new SpannableStringBuilder();
        // 设置文字
        style.append(linkText);

        int point = linkText.indexOf("《");
        int end = linkText.indexOf("》",point)+1;
        // 设置部分文字点击事件
        ClickableSpan userClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getContext(),WebViewActivity.class);
                intent.putExtra("url","https://elb3.gamehost.example/user/" + Locale.getDefault().getLanguage() );
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#304ece"));
                ds.setUnderlineText(false);	//去除超链接的下划线
            }
        };

        style.setSpan(userClickableSpan, point,
                end,
                0);	//设置指定位置文字的点击事件


        // Searching from end, just past the first title, makes this find the second 《 rather than
        // the first one again.
        point = linkText.indexOf("《",end);
        // 设置部分文字点击事件
        ClickableSpan privClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getContext(),WebViewActivity.class);
                intent.putExtra("url","https://elb3.gamehost.example/privacy/" + Locale.getDefault().getLanguage());
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#304ece"));
                ds.setUnderlineText(false);	//去除超链接的下划线
            }
        };

        style.setSpan(privClickableSpan, point,
                linkText.indexOf("》",point)+1,
                0);	//设置指定位置文字的点击事件
        // Without LinkMovementMethod, the TextView does not pass taps on to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(style, TextView.BufferType.SPANNABLE);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Disagree does not dismiss, so the dialog stays on screen unless the callback closes
            // it.
            case R.id.login_demo_privace_cancel:
                if (mCallback != null) {
                    mCallback.onDisagree();
                }
                break;
            case R.id.login_demo_privacy_ensure:
                // The dialog is dismissed before onAgree runs, so a dismiss listener fires before
                // the agree callback.
                dismiss();
                if (mCallback != null) {
                    mCallback.onAgree();
                }
                break;
            default:
                break;
        }

    }

    public interface OnLoginListener{
        void onAgree();
        void onDisagree();
    }

    /**
     * Returning true consumes every key event, so Dialog's default key handling never runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    /**
     * 无论如何，用户不能返回.
     */
    @Override
    public void onBackPressed() {

    }
}
