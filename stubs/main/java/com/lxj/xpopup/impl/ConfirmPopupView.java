// Small working replacement for XPopup's ConfirmPopupView (com.lxj.xpopup, not served here): title,
// content, and cancel/confirm buttons; either button dismisses, then calls its listener.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends CenterPopupView {

    private final CharSequence title, content, cancelText, confirmText;
    private final OnConfirmListener confirmListener;
    private final OnCancelListener cancelListener;
    private final boolean hideCancel;

    public ConfirmPopupView(Context context, CharSequence title, CharSequence content, CharSequence cancelText,
                            CharSequence confirmText, OnConfirmListener confirmListener,
                            OnCancelListener cancelListener, boolean hideCancel) {
        super(context);
        this.title = title;
        this.content = content;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        this.hideCancel = hideCancel;
    }

    @Override
    protected void initPopupContent() {
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(pad / 2f);
        box.setBackground(bg);
        if (!TextUtils.isEmpty(title)) {
            TextView t = new TextView(getContext());
            t.setText(title);
            t.setTextColor(Color.BLACK);
            t.setTextSize(18);
            box.addView(t);
        }
        TextView c = new TextView(getContext());
        c.setText(content);
        c.setTextColor(Color.DKGRAY);
        c.setPadding(0, pad / 2, 0, pad / 2);
        box.addView(c);
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.END);
        if (!hideCancel) {
            Button cancel = new Button(getContext());
            // Empty text falls back to fixed English labels here; XPopup takes its default labels
            // from its string resources.
            cancel.setText(TextUtils.isEmpty(cancelText) ? "Cancel" : cancelText);
            cancel.setOnClickListener(v -> {
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            });
            buttons.addView(cancel);
        }
        Button confirm = new Button(getContext());
        confirm.setText(TextUtils.isEmpty(confirmText) ? "OK" : confirmText);
        confirm.setOnClickListener(v -> {
            // Dismisses first and always; XPopup calls onConfirm first and dismisses only when
            // auto-dismiss is on.
            dismiss();
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
        });
        buttons.addView(confirm);
        box.addView(buttons);
        int width = (int) (300 * getResources().getDisplayMetrics().density);
        addView(box, new LayoutParams(width, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
