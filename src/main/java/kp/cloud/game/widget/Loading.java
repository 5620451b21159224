/*
 * Builds a modal loading dialog. A Builder collects the tip text, whether to show it, and the two
 * cancel options. Then create() inflates the loading layout, fills or hides the tip text, and
 * applies the cancel flags to a Loading themed with the loading style. The static build shortcut
 * gives a dialog with no tip text that a back press cannot cancel.
 */
package kp.cloud.game.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import kp.cloud.game.R;

/**
 * 加载中
 */
public class Loading extends Dialog {

    /**
     * Outside-touch cancel keeps the Builder default of false, so the result ignores both back
     * presses and taps outside the dialog.
     */
    public static Loading build(Context context) {
        return new Builder(context)
                .setShowMessage(false)
                .setCancelable(false)
                .create();
    }

    public Loading(Context context) {
        super(context);
    }

    public Loading(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        private String message;
        /**
         * Defaults to true, so a builder that never calls setMessage still shows the tip view,
         * with a null message.
         */
        private boolean isShowMessage = true;
        private boolean isCancelable = false;
        private boolean isCancelOutside = false;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置提示信息
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 设置是否显示提示信息
         */
        public Builder setShowMessage(boolean isShowMessage) {
            this.isShowMessage = isShowMessage;
            return this;
        }

        /**
         * 设置是否可以按返回键取消
         */
        public Builder setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        /**
         * 设置是否可以点击外部取消
         */
        public Builder setCancelOutside(boolean isCancelOutside) {
            this.isCancelOutside = isCancelOutside;
            return this;
        }

        /**
         * 创建
         */
        public Loading create() {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with no parent, so the layout's root parameters take effect only once
            // setContentView attaches the view to the dialog.
            View view = inflater.inflate(R.layout.kp_dialog_loading, null);
            Loading loadingDialog = new Loading(context, R.style.KpDialogLoadingStyle);
            TextView tipTextView = view.findViewById(R.id.tipTextView);
            if (isShowMessage) {
                tipTextView.setText(message);
            } else {
                // GONE rather than INVISIBLE, so the hidden tip takes no space in the layout.
                tipTextView.setVisibility(View.GONE);
            }

            loadingDialog.setContentView(view);
            loadingDialog.setCancelable(isCancelable);
            loadingDialog.setCanceledOnTouchOutside(isCancelOutside);
            return loadingDialog;
        }
    }
}
