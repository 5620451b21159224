/*
 * Provides a test screen that installs a plugin APK from external storage, restarts the app and
 * launches a game activity inside the installed plugin. Installation runs on a worker thread, then
 * on the main thread saves the plugin name through PluginUtils and shows a toast. The launch
 * button uses the name read when the activity was created, so a newly installed plugin is launched
 * only after the activity is created again, for example after a restart. A failed launch opens
 * PluginFailedDialog.
 */
package com.sybedor.game.plugin;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.renranex.regeng.RePlugin;
import com.renranex.regeng.model.PluginInfo;
import com.sybedor.game.R;

import java.io.File;

import kp.cloud.game.plugin.PluginUtils;
import kp.cloud.game.utils.AppUtils;

public class PluginTestActivity extends Activity {

    /**
     * Class name of the activity started inside the plugin by the launch button.
     */
    public static final String mPluginLauncher = "com.unity3d.player.MainActivity";
    /**
     * Set while an install runs, so repeated taps start only one worker thread.
     */
    boolean isPluginApkInstalling;
    boolean isPluginApp = false;


    public static final String mPluginApkurl ="";

    /**
     * APK file name looked up at the root of external storage.
     */
    private String apkFile = "plugin-refantasia_release_1_34_5.apk";
    private String pluginName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pluginName = PluginUtils.getPluginName(getApplicationContext());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin_test);


        findViewById(R.id.btn_install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File sdCard = null;
                // If storage is not mounted, sdCard stays null and the File constructor treats the
                // name as a path with no parent directory.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    sdCard = Environment.getExternalStorageDirectory();
                }
                File pluginFile = new File(sdCard, apkFile);
                String pluginFilePath = pluginFile.getAbsolutePath();
                install(pluginFilePath);

            }
        });

        findViewById(R.id.btn_restart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.restartApp(PluginTestActivity.this);
            }
        });


        findViewById(R.id.btn_start_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Does nothing when no name was saved or the plugin is not installed; only a false
                // result from startActivity opens the failure dialog.
                if (pluginName != null && RePlugin.isPluginInstalled(pluginName)) {
                    Intent i = RePlugin.createIntent(pluginName, mPluginLauncher);
                    boolean result = RePlugin.startActivity(PluginTestActivity.this, i);
                    if (!result) {
                        PluginFailedDialog pluginFailedDialog = new PluginFailedDialog(PluginTestActivity.this, pluginName);
                        pluginFailedDialog.show();
                    }

                }
            }
        });

        // From Android 6.0 storage access is a runtime permission, so it is requested here with
        // request code 1 if not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int storage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (storage != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    private void install(final String pluginFilePath) {
        if (isPluginApkInstalling) {
            return;
        }
        isPluginApkInstalling = true;

        final ProgressDialog pd = ProgressDialog.show(PluginTestActivity.this,
                "Installing...", "Please wait...", true, true);


        new Thread() {
            @Override
            public void run() {
                final String pluginName;

                PluginInfo pi = null;
                // A missing file leaves pi null, which leads to the failure toast below.
                if (new File(pluginFilePath).exists()) {
                    pi =RePlugin.install(pluginFilePath);
                }

                pluginName = pi == null ? null : pi.getName();

                if (pluginName != null) {
                    RePlugin.preload(pi);
                }

                // Dismissal and toasts must run on the main thread, hence the post; the installed
                // state is checked again there before the name is saved.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        pd.dismiss();
                        if (pluginName != null && RePlugin.isPluginInstalled(pluginName)) {
                            PluginUtils.savePluginName(getApplicationContext(), pluginName);
                            Toast.makeText(getApplicationContext(), "安装成功，请立即重启", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "安装失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                isPluginApkInstalling = false;
            }
        }.start();
    }
}
