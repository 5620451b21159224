package com.sybedor.game.loading;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 加载中: a spinner the user cannot dismiss; the code that shows it dismisses it.
 */
public class DialogMiniLoading extends Dialog {

    public static DialogMiniLoading build(Context context) {
        return new DialogMiniLoading(context);
    }

    public DialogMiniLoading(Context context) {
        super(context);
        // Must come before setContentView, since requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        // Neither back nor a touch outside closes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
