/*
 * Groups string key constants for game parameters such as orientation, loading icon, timeouts and
 * Wi-Fi auto-download. Each is a compile-time constant, so its value is copied into every class
 * that uses it.
 */
package kp.cloud.game;

public class ParamKey {
    public static final String GAME_ORIENTATION = "gameOrientation";     // 游戏横竖屏
    public static final String ACTIVITY_LOADING_ICON = "loadingIcon";   // loading icon
    public static final String MINI_APP_VERSION = "miniAppVersion";
    /**
     * The field name and its string differ, so lookups match on "skipCheckLocalPackage", not on
     * the constant's name.
     */
    public static final String RUN_SKIP_CHECL_LOCAL = "skipCheckLocalPackage"; // 本地跑的包跳过校验param
    public static final String START_GAME_DELAY_TIME = "startGameDelayTime";
    public static final String GAME_OPT_TIMEOUT_BACK = "gameTimeoutBack"; // 游戏内操作超时返回
    public static final String GAME_OPT_TIMEOUT_FONT = "gameTimeoutFont"; // 游戏内操作超时弹框文案
    public static final String DOWNLOAD_WIFI_AUTO = "wifiAutoDownload"; // wifi自动下载
    public static final String VMS_MOCK_INFO = "vmsMockInfo"; // vms mock info
}
