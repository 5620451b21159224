/*
 * Provides a manual test screen that either launches an installed plugin or lets buttons fire
 * sample third-party requests. On the non-plugin path, onCreate shows the layout, requests storage
 * and phone permissions and registers a LuzhouMessageReceiver on the thirdMsgReceived DataBus
 * channel, and onDestroy removes it. A click builds a TestMsgParams with a fixed id and an action
 * and payload chosen by the button, then publishes its JSON on that same channel. The install
 * button instead broadcasts an install request for a plugin file and returns without publishing.
 */
package com.sybedor.game.test;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.renranex.xsupport.databus.DataBus;
import com.sybedor.game.EmptyStartGameActivity;
import com.sybedor.game.KpApplication;
import com.sybedor.game.LuzhouMessageReceiver;
import com.sybedor.game.R;

import kp.cloud.game.broadcase.KpLocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "TestActivity";

    private static final int request_code_login = 1101;

    private boolean isPluginApp;

    private LuzhouMessageReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With a plugin present, the plugin is launched and onCreate returns early: no layout is
        // set, no permissions are asked for and no receiver is registered. isPluginApp records
        // that path.
        if (KpApplication.getInstance().hasPlugin()) {
            super.onCreate(savedInstanceState);
            isPluginApp = true;
            KpApplication.getInstance().launchPlugin(this);
            return;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        checkPermission();

        // The receiver observes the same thirdMsgReceived channel that onClick publishes on, so
        // each click's JSON reaches it.
        receiver = new LuzhouMessageReceiver(this);
        DataBus.get().with("thirdMsgReceived", String.class).observeForever(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.isPluginApp) {

        }
        // Undoes the observeForever registration made in onCreate.
        DataBus.get().with("thirdMsgReceived", String.class).removeObserver(receiver);
    }

    @Override
    public void onClick(View v) {
        // Every request built on this screen shares the id A01. Only action and send differ per
        // button.
        TestMsgParams params = new TestMsgParams();
        params.setId("A01");

        try {
            if (v.getId() == R.id.cloud_game) {
                startActivity(new Intent(this, EmptyStartGameActivity.class));
                finish();
            } else if (v.getId() == R.id.install_plygin) {
                String filepath;
                // From Android 10 (Q), the file is expected in the app-specific Downloads
                // directory. Before that, it is expected in the Download folder at the root of
                // shared external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    filepath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/plugin_cloud_refantasia_release_1_46_3.apk";
                } else {
                    filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/plugin_cloud_refantasia_release_1_46_3.apk";
                }
                Intent intent = new Intent();
                intent.setAction("action_apk_install");
                intent.putExtra("filePath", filepath);
                // Requests the install through a local broadcast carrying action_apk_install and
                // the file path. The return means no DataBus message is published for this button.
                KpLocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
                return;

            } else if (v.getId() == R.id.google_auth) {
                params.setAction("google_login");

            } else if (v.getId() == R.id.facebook_auth) {
                params.setAction("facebook_login");

            } else if (v.getId() == R.id.facebook_share) {
                params.setAction("facebook_share");
                // Sample share payload: an empty image field plus an image URL and a page URL.
                JSONObject send = new JSONObject();
                send.put("image", "");
                send.put("image_url", "https://img1.baidu.com/it/u=2186720242,2793587472&fm=253&fmt=auto&app=120&f=JPEG?w=1422&h=800");
                send.put("url", "https://www.baidu.com");
                params.setSend(send);

            } else if (v.getId() == R.id.get_products) {
                // Same shape that SocialHelper.getProduct reads: send.products as an array of
                // objects, each with product_id and product_type.
                params.setAction("google_pay_get_products_info");
                JSONArray products = new JSONArray();
                JSONObject product = new JSONObject();
                product.put("product_id", "normal.mtest5xen.200");
                product.put("product_type", "inapp");
                products.put(product);

                JSONObject send = new JSONObject();
                send.put("products", products);
                params.setSend(send);

            } else if (v.getId() == R.id.google_pay) {
                params.setAction("google_pay");
                JSONObject send = new JSONObject();
                send.put("product_id", "normal.mtest5xen.100");
                send.put("obfuscated_account_id", "90636024149092859904");
                send.put("obfuscated_profile_id", "1.00|USD|90636024149092859904");
                send.put("product_type", "inapp");
                params.setSend(send);

            } else if (v.getId() == R.id.show_app_detail) {
                params.setAction("show_google_pay_app_detail");

            } else if (v.getId() == R.id.show_app_review) {
                params.setAction("show_google_pay_app_review");

            } else if (v.getId() == R.id.acknowledge_order) {
                // Acknowledge and consume carry only a token under send, the single field
                // payAcknowledge and payConsume read.
                params.setAction("google_pay_acknowledge");
                JSONObject send = new JSONObject();
                send.put("token", "PURCHASE_TOKEN_PLACEHOLDER");
                params.setSend(send);

            } else if (v.getId() == R.id.custom_order) {
                params.setAction("google_pay_consume");
                JSONObject send = new JSONObject();
                send.put("token", "PURCHASE_TOKEN_PLACEHOLDER");
                params.setSend(send);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String json = params.getJsonStr();
        // onClick runs on the UI thread, so setValue is called from there. Every button except the
        // install one reaches this line.
        DataBus.get().with("thirdMsgReceived").setValue(json);
    }

    /**
     * 申请权限
     *
     * @return 权限
     */
    private boolean checkPermission() {
        // Below Android 6 (M), permissions are granted at install time, so the method returns true
        // without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean writePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            boolean phonePermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
            boolean packageUsage = checkSelfPermission(Manifest.permission.MANAGE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;

            // If any of the three is missing, all three are requested together with request code 1
            // and false is returned. The user's answer arrives later, not in this call.
            if (writePermission || phonePermission || packageUsage) {
                requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.MANAGE_EXTERNAL_STORAGE
                }, 1);
                return false;
            }
        }
        return true;
    }

}
