/*
 * Launch screen that gates the game behind a privacy agreement and then routes to either the
 * plugin app or the cloud game. onCreate ends at once when the activity is not the task root;
 * otherwise it shows the privacy dialog until agreement is stored. agreeArgument then initializes
 * the SDK and statistics and runs the update check. start() may first wait for the
 * notification-permission answer, which re-enters it through onRequestPermissionsResult, before
 * launching the installed plugin or LuzhouGameActivity.
 */
package com.sybedor.game;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.sybedor.game.bdmtj.BdMtjHelper;
import com.sybedor.game.update.AppUpdateHelper;
import com.sybedor.game.utils.Logger;
import com.sybedor.game.utils.SharedUtils;
import com.sybedor.game.utils.StringUtil;

import kp.cloud.game.GameInfo;
import kp.cloud.game.Params;

import renranex.game.kit.GameBoxManager;
import renranex.game.lib.core.analytics.BaseEvent;

public class LaunchActivity extends BaseActivity {

    private static final String TAG = "EmptyStartGameActivity";
    private String mChannel;
    private String mCorpKey;
    /**
     * 插件应用下载地址
     */
    public static final String mPluginApkurl = "";

    /**
     * 插件应用的启动Activity
     */
    public static final String mPluginLauncher = "com.unity3d.player.MainActivity";

    private boolean isPluginApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When other activities already sit below this one in its task, this instance closes
        // instead of repeating the launch flow.
        if(!isTaskRoot()){
            //不是任务栈的根 Activity 时直接结束
            finish();
            return;
        }
        setContentView(R.layout.activity_empty);
        setOrientation();
        mCorpKey = Enviroment.getInstance().getmCorpKey();
        // Fixed channel, passed both to the SDK preInit and to the game activity's extras.
        mChannel = "googleplay";
        int res = getMipmapResId(this);
        if (res > 0) {
            findViewById(R.id.layout).setBackgroundResource(res);
        }

        // The dialog path returns early, so agreeArgument runs only from onAgree. onAgree stores
        // the flag first so later launches skip the dialog; declining finishes the activity.
        if (!SharedUtils.isAgree(getApplicationContext())) {

            int orientation = Enviroment.getInstance().getGameOrientation();
            PrivacyDialog privacyDialog = new PrivacyDialog(this, orientation);
            String argumentContent = getString(R.string.third_argument_content);
            privacyDialog.setArgumentContent(argumentContent);
             privacyDialog.setCallback(new PrivacyDialog.OnLoginListener() {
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
             privacyDialog.show();
            return;
        }

        agreeArgument();


    }

    private void agreeArgument() {
        // 初始化 SDK 配置信息
        GameBoxManager.getInstance().preInit(getApplication(), mCorpKey, mChannel);
        BaseEvent.BASE.setPkgName(Enviroment.getInstance().getmGamePkgName());
        //百度统计
        BdMtjHelper.start(getApplicationContext());
        AppUpdateHelper.getInstance().checkNewVersion(this, new AppUpdateHelper.ICallback() {
            @Override
            public void onFinished(boolean success) {
                // If the update check failed, the game starts at once without asking for
                // notification permission. If it succeeded and a request was just issued, start()
                // runs later from onRequestPermissionsResult.
                if (success) {//检查更新成功后检查通知权限,未授予时等待权限申请结果
                    if (!checkNotifyPermission()) {
                        return;
                    }
                }
                start();
            }
        });
    }

    /**
     * 检查通知权限,未授予时发起申请
     * @return true 已授予或无需申请 false 已发起申请
     */
    private boolean checkNotifyPermission() {
        // Below Android 13 there is no runtime request, so this stays true. Request code 101 must
        // match the check in onRequestPermissionsResult.
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean isGranted = checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            if (!isGranted) {
                hasPermission = false;
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},101);
            }
        }
        return hasPermission;
    }

    private void start() {


        /**
         * 已安装插件时启动插件应用，否则启动云游戏
         */

        if (KpApplication.getInstance().hasPlugin()) {
            isPluginApp = true;

            KpApplication.getInstance().launchPlugin(this);
            return;
        }
        startGame(createGameInfo(), new Params());


    }

    private void setOrientation() {
        int orientation = Enviroment.getInstance().getGameOrientation();
        // Only the landscape and portrait constants are applied; any other configured value leaves
        // the requested orientation unchanged.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }



    private void startGame(GameInfo game, Params params) {
        // skipCheckLocalPackage is true only when BuildConfig.appSignPkg equals 1. This activity
        // finishes after starting the game, so it does not stay under the game activity.
        params.put("skipCheckLocalPackage", BuildConfig.appSignPkg == 1);
        params.put("gameOrientation", Enviroment.getInstance().getGameOrientation());
        params.put("miniAppVersion", "v2.1.5");
        params.put("startGameDelayTime", 3000);
        Intent intent = new Intent(this, LuzhouGameActivity.class);
        intent.putExtra("extra.corpid", mCorpKey);
        intent.putExtra("extra.channel", mChannel);
        intent.putExtra("extra.game", game);
        intent.putExtra("extra.params", params);
        startActivity(intent);
        finish();
    }

    /**
     * 创建 GameInfo
     *
     * @return
     */
    private GameInfo createGameInfo() {
        // Identity fields come from Enviroment. downloadUrl is set only when the resource string
        // is non-empty, and the loading cover reuses the ic_game_bg id when that mipmap exists.
        GameInfo game = new GameInfo();
        game.gid = Enviroment.getInstance().getmGameGId();
        game.pkgName = Enviroment.getInstance().getmGamePkgName();
        game.name = Enviroment.getInstance().getmGameName();
        
        // 游戏的 apk 下载地址，供下载安装游戏时使用
        String downloadUrl = getResources().getString(R.string.minigame_download_full_apk_url);
        if(StringUtil.isEmpty(downloadUrl)){
            if(!StringUtil.isEmpty("")){
            	downloadUrl = "";
            }
        }
        Logger.info(TAG,"===downloadUrl："+downloadUrl);
        if(!StringUtil.isEmpty(downloadUrl)){
            game.downloadUrl = downloadUrl;
        }
        game.downloadType = "1";
        int res = getMipmapResId(this);
        if (res > 0) {
            game.gameLoadingCover = res;
        }
        return game;
    }

    /**
     * Returns 0 both when the mipmap is missing and when the lookup throws; callers treat 0 as no
     * image through their res > 0 checks.
     */
    public static int getMipmapResId(Context context){
        try {
            return context.getResources().getIdentifier("ic_game_bg","mipmap",context.getPackageName());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // start() runs whatever the user chose, so a denied permission still continues into the
        // plugin or the game.
        if (requestCode == 101) {
            start();
        }
    }
}
