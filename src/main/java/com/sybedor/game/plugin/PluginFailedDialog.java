/*
 * Shows a dialog with three recoveries after a plugin fails to launch: close exits the app,
 * restart restarts it, and the third button uninstalls the plugin and clears its saved name before
 * restarting. An optional message replaces the title text when the dialog is created.
 */
package com.sybedor.game.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renranex.regeng.RePlugin;
import com.sybedor.game.R;

import kp.cloud.game.plugin.PluginUtils;
import kp.cloud.game.utils.AppUtils;

public class PluginFailedDialog extends Dialog implements View.OnClickListener {
    private TextView mTitleView;
    private String msg;
    private String pluginName = null;
    private Activity activity;

    public PluginFailedDialog(Activity context, String pluginName) {
        // The activity is kept as well as used as the context because the exit and restart helpers
        // take an Activity.
        super(context, R.style.KpTheme_CustomDialog);
        this.activity = context;
        initView(context);
        this.pluginName = pluginName;
    }

    private void initView(Context context) {
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_plugin_failed, null));
        setCanceledOnTouchOutside(true);
        findViewById(R.id.ivClose).setOnClickListener(this);
        findViewById(R.id.restart).setOnClickListener(this);
        findViewById(R.id.restart_mini).setOnClickListener(this);
        mTitleView = findViewById(R.id.tvTitle);
    }

    /**
     * Works only if called before the first show(), because the title is set in onCreate, which
     * runs when the dialog is first shown.
     */
    public void setMsg(String msg){
        this.msg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null or empty message leaves the layout's own title text.
        if(msg != null && msg.length() > 0){
            mTitleView.setText(msg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ivClose:
            dismiss();
            AppUtils.exitApp(activity);
            break;
        case R.id.restart:
            AppUtils.restartApp(activity);
            break;
        case R.id.restart_mini:
            // Uninstall and name removal are best effort: an exception is printed and the restart
            // below still runs.
            try {
                RePlugin.uninstall(pluginName);
                PluginUtils.removePluginName(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppUtils.restartApp(activity);
            break;
        }

    }
}
