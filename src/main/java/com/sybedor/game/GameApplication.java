/*
 * Application subclass that installs MultiDex as soon as the base context is attached. In onCreate
 * it initializes Enviroment before any activity reads it, logs the channel and sets the game-box
 * debug flag from BuildConfig.
 */
package com.sybedor.game;

import android.content.Context;

import com.renranex.xsupport.XMultiDex;

import kp.cloud.game.utils.ChannelUtils;
import kp.cloud.game.utils.Logger;
import kp.cloud.game.utils.StringUtil;

import renranex.game.kit.GameBoxManager;

public class GameApplication extends KpApplication {
    private final static String TAG = "GameApplication";

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This must run here, before any class outside the main dex is loaded.
        XMultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG, "App onCreate");
        Enviroment.init(this);

        // 获取渠道号
        String channel = ChannelUtils.getChannel(getApplicationContext());
        // A null or empty channel becomes an empty string, so the log line never prints null.
        channel = StringUtil.isEmpty(channel) ? "" : channel;
        Logger.error("channel", "channel:" + channel);

        // debug模式随构建标志
        GameBoxManager.setDebug(BuildConfig.isDebug);
    }

}
