/*
 * Launch screen that gates startup on privacy consent and permissions, then hands off either to a
 * plugin app or to a cloud game activity. onCreate shows the consent dialog, or skips it when
 * consent is stored. agreeArgument then runs the permission check, and start picks the plugin path
 * or the cloud path. The cloud path may first fetch IP addresses into fields. A main-thread
 * Handler then builds GameInfo and Params, adds the device info JSON, starts the game activity
 * named in manifest meta-data and finishes itself.
 */
package com.sybedor.game;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.sybedor.game.bdmtj.BdMtjHelper;
import com.sybedor.game.hume.HumeUtils;
import com.sybedor.game.oaid.OaidHelper;
import com.sybedor.game.utils.IpUtils;
import com.sybedor.game.utils.Logger;
import com.sybedor.game.utils.SharedUtils;
import com.sybedor.game.utils.StringUtil;

import java.util.Iterator;

import kp.cloud.game.GameInfo;
import kp.cloud.game.Params;

import org.json.JSONException;
import org.json.JSONObject;

public class EmptyStartGameActivity extends BaseActivity {
    private final static String TAG = "EmptyStartGameActivity";

    public static final String mPluginApkurl = BuildConfig.PLUGIN_apkUrl;
    public static final String mPluginLauncher = BuildConfig.PLUGIN_launcher;
    private boolean isPluginApp;

    /**
     * Read once in onCreate from Enviroment and passed to the game activity as extra.corpid.
     */
    private String mCorpKey;

    /**
     * Any message on this main-looper handler starts the game, so startGame runs on the main
     * thread even when the IP lookup callback fires on another thread; the message's what value is
     * ignored.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            startGame(createGameInfo(), new Params());
        }
    };

    /**
     * Both are set only by the IP lookup callback and stay null otherwise, in which case
     * addVmsMockInfo leaves out their keys.
     */
    private String mOutNetIp;// 网络出口IP
    private String mLoclIp;   //本地IP

    // -- start: usages for adapting.
    protected String mHumeChannel;

    // -- end: usages for adapting.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is not the root of its task it closes before any setup, so a relaunch
        // into an existing task does not run the startup flow again.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_empty);
        setOrientation();
        mCorpKey = Enviroment.getInstance().getmCorpKey();
        // Returns 0 when the app has no mipmap named ic_game_bg, which keeps the layout's own
        // background.
        int resid = getMipmapResId(EmptyStartGameActivity.this, "ic_game_bg");
        if (resid > 0) {
            View layout = findViewById(R.id.layout);
            layout.setBackgroundResource(resid);
        }

        // Stored consent skips the dialog. Otherwise agreeArgument runs only after onAgree has
        // saved the flag, and declining closes the activity.
        if (!SharedUtils.isAgree(getApplicationContext())) {
            int orientation = Enviroment.getInstance().getGameOrientation();
            PrivacyDialog login = new PrivacyDialog(EmptyStartGameActivity.this, orientation);
            login.setCallback(new PrivacyDialog.OnLoginListener() {
                @Override
                public void onAgree() {
                    SharedUtils.setAgreeFlag(getApplicationContext());

                    agreeArgument();

                }

                @Override
                public void onDisagree() {
                    finish();
                }
            });
            login.show();
        } else {
            agreeArgument();
        }

    }

    private void agreeArgument() {
        // Statistics start before the permission check, so they run even while permissions are
        // still pending.
        BdMtjHelper.start(getApplicationContext());

        // When permissions are missing, checkPermission has already requested them, and start is
        // called later from onRequestPermissionsResult.
        if (checkPermission()) {
            start();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermission() {
        // Before Android M permissions are granted at install time, so the check passes at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission1 = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permission2 = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            // If either permission is missing, both are requested together with request code 1 and
            // false is returned.
            if (permission1 != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 1);
                return false;
            }
        }
        return true;
    }

    private void start() {
        // The plugin path ends here; the cloud-game path leaves through startGame after the
        // handler message.
        if (KpApplication.getInstance().hasPlugin()) {
            isPluginApp = true;
            KpApplication.getInstance().launchPlugin(this);
        } else {
            startCloudGame();
        }
    }

    private void startCloudGame() {
        if (BuildConfig.supportOaid) {
            OaidHelper.load(getApplicationContext());
        }
        // In BuildConfig, supportOaid and enableNetIpMock both chain from the same flag. When it
        // is off, the handler is messaged directly and the IP fields stay null.
        if (BuildConfig.enableNetIpMock) {
            IpUtils.loadOutNetIp((loclIp, outNetIp) -> {
                mLoclIp = loclIp;
                mOutNetIp = outNetIp;

                mHandler.sendEmptyMessage(0);
            });
        } else {
            mHandler.sendEmptyMessage(0);
        }
    }

    private void setOrientation() {
        int orientation = Enviroment.getInstance().getGameOrientation();
        // Only the two fixed orientations are applied; any other value keeps the orientation from
        // the manifest.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void startGame(GameInfo gameInfo, Params params) {
        // 跳过本地包检测
        params.put("skipCheckLocalPackage", BuildConfig.appSignPkg == 1);
        params.put("gameOrientation", Enviroment.getInstance().getGameOrientation());
        params.put("miniAppVersion", "v" + BuildConfig.VERSION_NAME);

        // --start: for mock VM.
        addVmsMockInfo(params);
        // --end.

        Class<?> gameActivityClazz = null;
        try {
            PackageManager pm = getPackageManager();

            // Reads the CLOUD_GAME_ACTIVITY meta-data of this activity's own manifest entry. If
            // the entry has no meta-data, metaData is null, and the resulting exception is caught
            // and logged, like an unknown class name.
            ActivityInfo info = pm.getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String launcher = metaData.getString("CLOUD_GAME_ACTIVITY");
            if (launcher != null) {
                gameActivityClazz = Class.forName(launcher);
            }

        } catch (Exception e) {
            Logger.error(TAG, "CLOUD_GAME_ACTIVITY: " + e.getMessage());
        }

        // Falls back to CloudGameActivity whenever the meta-data is absent or could not be loaded.
        if (gameActivityClazz == null) {
            gameActivityClazz = CloudGameActivity.class;
        }

        // Calling finish after startActivity removes this screen from the back stack, so going
        // back from the game does not return here.
        Intent intent = new Intent(this, gameActivityClazz);
        intent.putExtra("extra.corpid", mCorpKey);
        intent.putExtra("extra.game", gameInfo);
        intent.putExtra("extra.params", params);
        startActivity(intent);
        finish();
    }

    /**
     * Builds one JSON object of device details and stores it as a string under vmsMockInfo. Each
     * source sits in its own try, so one failure only drops that source's keys.
     */
    protected void addVmsMockInfo(Params params) {
        JSONObject extJsonObj = new JSONObject();

        // - humeChannel
        try {
            String channel = mHumeChannel;
            // A non-empty mHumeChannel wins. Otherwise HumeUtils is asked, and a null result adds
            // no key. NoClassDefFoundError is caught so that a HumeUtils class absent at runtime
            // only skips this key.
            if (StringUtil.isEmpty(channel)) {
                channel = HumeUtils.getChannel(this);
                if (channel != null)
                    extJsonObj.put("humeChannel", channel);
            } else {
                extJsonObj.put("humeChannel", channel);
            }
        } catch (NoClassDefFoundError | JSONException e) {
            Log.e(TAG, e.getMessage());
        }

        // - oaid / vaid / aaid
        try {
            // OaidHelper.get returns a JSON object string, and each of its keys is copied in. For
            // example {"oaid": v} adds an oaid key beside humeChannel, and a key matching an
            // earlier one overwrites it.
            String oaid = OaidHelper.get();
            Log.i("test", "getOaid:" + oaid);
            if (oaid != null) {
                JSONObject oaidObj = new JSONObject(oaid);
                for (Iterator<String> it = oaidObj.keys(); it.hasNext(); ) {
                    String key = it.next();
                    extJsonObj.put(key, oaidObj.get(key));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        //ip address
        try {

            // Keys are added only for IPs the lookup set, so outNetIp and ipAddress are absent
            // when the lookup was skipped.
            if (mOutNetIp != null) {
                extJsonObj.put("outNetIp", mOutNetIp);
            }
            if (mLoclIp != null) {
                extJsonObj.put("ipAddress", mLoclIp);
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        params.put("vmsMockInfo", extJsonObj.toString());

        // The same string is also saved locally when enableSaveLocalMock is on, which BuildConfig
        // ties to enableNetIpMock.
        if (BuildConfig.enableSaveLocalMock) {
            SharedUtils.saveMockInfo(getApplicationContext(), extJsonObj.toString());
        }

    }


    /**
     * Builds the game description from Enviroment values and resources each time the handler
     * handles a message.
     */
    private GameInfo createGameInfo() {
        GameInfo game = new GameInfo();
        game.gid = Enviroment.getInstance().getmGameGId();
        game.pkgName = Enviroment.getInstance().getmGamePkgName();
        game.name = Enviroment.getInstance().getmGameName();

        String downloadUrl = getResources().getString(R.string.minigame_download_full_apk_url);
        // The resource URL comes first and PLUGIN_apkUrl is only a fallback. When both are empty,
        // game.downloadUrl keeps its default.
        if (StringUtil.isEmpty(downloadUrl)) {
            if (!StringUtil.isEmpty(mPluginApkurl)) {
                downloadUrl = mPluginApkurl;
            }
        }
        Logger.info(TAG, "===downloadUrl：" + downloadUrl);
        if (!StringUtil.isEmpty(downloadUrl)) {
            game.downloadUrl = downloadUrl;
        }

        game.downloadType = "1";

        // Same ic_game_bg lookup as in onCreate; a result of 0 leaves gameLoadingCover unset.
        int resid = getMipmapResId(EmptyStartGameActivity.this, "ic_game_bg");
        if (resid > 0) {
            game.gameLoadingCover = resid;
        }

        return game;
    }

    /**
     * getIdentifier returns 0 when no such resource exists, and 0 is also returned after an
     * exception, so callers test for a positive id.
     */
    public static int getMipmapResId(Context context, String resName) {
        int mipmap = 0;
        try {
            mipmap = context.getResources().getIdentifier(resName, "mipmap", context.getPackageName());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return mipmap;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Calls start whatever the grant results or request code are, so the launch continues once
        // the permission dialog closes.
        start();
    }
}
