/*
 * Centered popup that shows plugin update notes and passes the user's choice to an UpdateListener.
 * It uses the same layout as the host update dialog, but either button dismisses it before
 * notifying the listener. setUpdateInfo must be called before the popup is created, because
 * onCreate reads the update info.
 */
package com.sybedor.game.update;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybedor.game.R;
import com.lxj.xpopup.core.CenterPopupView;

import kp.cloud.game.net.bean.NewVersionBean;

public class PluginNewVersionAlert extends CenterPopupView implements View.OnClickListener {

    private Context mContext;
    private UpdateListener mListener;
    private NewVersionBean.PluginNewVersion updateInfo;

    private ImageView mIvTop;
    private TextView mTvTitle;
    private TextView mTvUpdateInfo;
    private Button mBtnUpdate;
    private TextView mTvClose;

    public PluginNewVersionAlert(Context context) {
        super(context);
        this.mContext = context;
    }

    public void setUpdateInfo(NewVersionBean.PluginNewVersion newVersion) {
        this.updateInfo = newVersion;
    }

    /**
     * Optional; without a listener, either button just closes the dialog.
     */
    public void setListener(UpdateListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        initViews();
        initData();
    }

    /**
     * Notes are rendered as HTML and hidden when empty. A forced update hides close, leaving
     * update as the only way out.
     */
    private void initData() {
        if (updateInfo.desc != null && updateInfo.desc.length() > 0) {
            mTvUpdateInfo.setVisibility(VISIBLE);
            mTvUpdateInfo.setText(Html.fromHtml(updateInfo.desc));
        } else {
            mTvUpdateInfo.setVisibility(GONE);
        }

        // 强制更新时隐藏关闭按钮
        if (updateInfo.isForce == 1) {
            mTvClose.setVisibility(GONE);
        }
    }

    protected void initViews() {
        mIvTop = findViewById(R.id.iv_top);
        mTvTitle = findViewById(R.id.tv_title);
        mTvUpdateInfo = findViewById(R.id.tv_update_info);
        mBtnUpdate = findViewById(R.id.btn_update);
        mTvClose = findViewById(R.id.tv_close);

        mBtnUpdate.setOnClickListener(this);
        mTvClose.setOnClickListener(this);
    }

    /**
     * Dismisses first, then notifies the listener, so any new UI the listener shows does not stack
     * on this dialog.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_update) {
            dismiss();
            if (mListener != null) {
                mListener.onUpdate();
            }
        } else if (id == R.id.tv_close) {
            dismiss();
            if (mListener != null) {
                mListener.onCancel();
            }
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_update_version;
    }

    /**
     * onUpdate is called for the update button and onCancel for the close button, each once per
     * tap after the dialog is dismissed.
     */
    public interface UpdateListener {
        void onUpdate();

        void onCancel();
    }
}
