package com.sybedor.game;

// 公司库-静态常量.
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.nata.refantasia.mini";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "bate";
    public static final int VERSION_CODE = 201005;
    public static final String VERSION_NAME = "2.1.5";
    public static final Integer appSignPkg = 1;
    public static final Boolean enableNetIpMock = false; // 是否启用网络IP Mock数据生成.
    public static final Boolean enableSaveLocalMock = enableNetIpMock; // 启用网络IP Mock数据生成时，是否保存本地.
    public static final Boolean isDebug = enableSaveLocalMock; // 是否是测试.
    public static final String appVersionName = VERSION_NAME;
    public static final Integer passVersion = 16;
    public static final Boolean supportOaid = isDebug;
    public static final Boolean supportHume = supportOaid;

    public static final String yunGamePkgName = APPLICATION_ID;
    public static final String PLUGIN_apkUrl = "";
    public static final String PLUGIN_launcher = "com.unity3d.player.MainActivity";
    public static final String SANQI_APP_KEY = null; // 三七游戏分包
    public static final String SHENGQU_APP_ID = null; // 圣渠游戏APPID
    public static final String SHENGQU_APP_KEY = null; // 圣渠游戏APPKEY
    public static final String BDMTJ_appKey = "YOUR_BDMTJ_APP_KEY"; // 百度统计APPKEY
    public static final String BDMTJ_channel = "luzhou"; // 百度统计CHANNEL

    public static final String BUGLY_appId = null;
    public static final String BUGLY_channel = null;
    public static final String APPLOG_appId = null;
    public static final String APPLOG_channel = null;
    public static final String SHANYAN_appId = null;
    public static final String SHANYAN_appKey = null;
    public static final String LUZHOU_CHANNEL = "googleplay";
}
