/*
 * A Dialog subclass used as a loading indicator, assembled by the nested Builder. The setters
 * record the message, its visibility and the two cancel flags, and create() inflates the layout,
 * applies them and returns the dialog without showing it. build gives a preset with the message
 * hidden.
 */
package renranex.mini.cp.user.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import renranex.mini.cp.R;

public class Loading extends Dialog {

    public Loading(Context context) {
        super(context);
    }

    public Loading(Context context, int theme) {

        super(context, theme);
    }

    /**
     * The Builder also leaves isCancelOutside false by default, so this preset cannot be dismissed
     * by the back key or by an outside touch; the caller shows and dismisses it.
     */
    public static Loading build(Context context){
        return new Builder(context).setShowMessage(false).setCancelable(false).create();
    }


    public static class Builder {

        private String message;
        /**
         * Defaults until the setters change them: the message is shown, and neither the back key
         * nor an outside touch cancels the dialog.
         */
        private boolean isShowMessage = true;
        private boolean isCancelable = false;
        private boolean isCancelOutside = false;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置提示信息
         */
        public Loading.Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 设置是否显示提示信息
         */
        public Loading.Builder setShowMessage(boolean isShowMessage) {
            this.isShowMessage = isShowMessage;
            return this;
        }

        /**
         * true可以用物理返回键取消,反之不可以
         */
        public Loading.Builder setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        /**
         * true可以点击窗口外取消,反之不可以
         */
        public Loading.Builder setCancelOutside(boolean isCancelOutside) {
            this.isCancelOutside = isCancelOutside;
            return this;
        }

        /**
         * 创建自定义进度条
         */
        public Loading create() {
            // Inflated with a null parent because setContentView below attaches it; the layout
            // must contain tipTextView or the loadingTextView calls below throw.
            View view = LayoutInflater.from(context).inflate(R.layout.kp_dialog_loading, null);
            // 创建自定义样式dialog
            Loading loadingDialog = new Loading(context, R.style.Kpcp_Dialog_Loading);
            TextView loadingTextView = view.findViewById(R.id.tipTextView);

            // When hidden, GONE rather than INVISIBLE takes the tip view out of the layout so it
            // leaves no empty space.
            if (isShowMessage) {
                loadingTextView.setText(message);
            } else {
                loadingTextView.setVisibility(View.GONE);
            }
            loadingDialog.setContentView(view);
            // The Builder's flags are copied onto the dialog here, so changing the Builder after
            // create() does not affect a dialog that was already created.
            loadingDialog.setCancelable(isCancelable);
            loadingDialog.setCanceledOnTouchOutside(isCancelOutside);
            return loadingDialog;
        }
    }

}
