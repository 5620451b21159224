/*
 * Centered popup that shows the host app's update notes and opens the app's store page.
 * setUpdateInfo must be called before the popup is created, because onCreate reads updateInfo. The
 * update button leaves the dialog open, while the close button dismisses it and is hidden for
 * forced updates, so a forced prompt cannot be closed from the dialog itself.
 */
package com.sybedor.game.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybedor.game.R;
import com.lxj.xpopup.core.CenterPopupView;

import kp.cloud.game.net.bean.NewVersionBean;

import renranex.game.kit.EventReporter;

public class MiniNewVersionAlert extends CenterPopupView implements View.OnClickListener {

    private Context mContext;
    NewVersionBean.MiniNewVersion updateInfo;
    private ImageView mIvTop;
    private TextView mTvTitle;
    private TextView mTvUpdateInfo;
    private Button mBtnUpdate;
    private TextView mTvClose;

    /**
     * The context is kept for onClick, which can open the store page only when it is an Activity.
     */
    public MiniNewVersionAlert(Context context) {
        super(context);
        this.mContext = context;
    }

    public void setUpdateInfo(NewVersionBean.MiniNewVersion updateInfo) {
        this.updateInfo = updateInfo;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        initViews();
        initData();
    }

    /**
     * Notes are rendered as HTML, and the text view is hidden when they are null or empty.
     */
    private void initData() {
        if (updateInfo.desc != null && updateInfo.desc.length() > 0) {
            mTvUpdateInfo.setVisibility(VISIBLE);
            mTvUpdateInfo.setText(Html.fromHtml(updateInfo.desc));
        } else {
            mTvUpdateInfo.setVisibility(GONE);
        }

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
     * Tapping update opens the store page for this app's package name but does not dismiss, so the
     * prompt is still there on return. Both buttons report an event.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_update) {
            String packageName = mContext.getPackageName();
            if (mContext instanceof Activity) {
                ((Activity) mContext).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }

            EventReporter.sendEvent("UPDATE_MINI_BTNCONFIM");
        } else if (id == R.id.tv_close) {
            dismiss();
            EventReporter.sendEvent("UPDATE_MINI_BTNCANCEL");
        }
    }

    /**
     * This layout is shared with the plugin dialog, so it must provide every view id that
     * initViews looks up.
     */
    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_update_version;
    }

}
