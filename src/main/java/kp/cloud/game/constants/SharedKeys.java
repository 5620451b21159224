/*
 * Holds string constants that name configuration and state entries: app credentials and service
 * URL, PaaS and ad settings, environment and logging, device and user ids, game menu, exit alert
 * and screen recording settings, login data, download and update timing, and payment
 * configuration.
 */
package kp.cloud.game.constants;

/**
 * Every member is a public static final String that is read only for its value; the class holds no
 * state or behaviour.
 */
public class SharedKeys {
    //appid
    public final static String KEY_GAME_APP_KEY = "kp_kit_gamekey";
    public final static String KEY_GAME_APP_SECRET = "kp_kit_gamesecret";
    public final static String KEY_GAME_APP_CHANNEL = "kp_kit_gamechannel";
    public final static String KEY_GAME_APP_WSURL = "kp_kit_game_ckiturl";

    /**
     * The PaaS, ad enable and ad JSON entries share the same kp_kit_ naming as the credential
     * entries above.
     */
    public final static String KEY_GAME_APP_PAAS = "kp_kit_gamepaas";
    public final static String KEY_GAME_APP_ADENABLE = "kp_kit_adenable";
    public final static String KEY_GAME_APP_ADJSON = "kp_kit_adjson";

    /**
     * Unlike most values here this one does not start with kp_kit_, so any code that matches keys
     * by that prefix would not include it.
     */
    public final static String KEY_GAME_APP_PAAS3CORPKEY = "key_game_app_paas3corpkey";

    //sdk初始化SDK的环境变量 非序列化后的字符串
    public final static String KEY_ENV_KEY = "kp_kit_env";

    public final static String KEY_ENABLE_LOG_KEY = "kp_kit_enable_log";


    //设备id相关 关联设备操作
    public final static String KEY_EVENT_DEVICE_ID = "kp_kit_event_deviceid";
    public final static String KEY_EVENT_USERID = "kp_kit_event_userid";

    /**
     * The four ad entries share the kp_kit_ad prefix and differ only in the type, token, code and
     * key suffix.
     */
    public final static String KEY_AD_TYPE = "kp_kit_adtype";
    public final static String KEY_AD_TOKEN = "kp_kit_adtoken";
    public final static String KEY_AD_CODE = "kp_kit_adcode";
    public final static String KEY_AD_KEY = "kp_kit_adkey";

    //游戏的控制菜单配置
    public final static String KEY_GAME_MENUITEM_CONTROL = "kp_kit_menuitem_control";
    /**
     * Exit alert count configuration, grouped with the menu control entry for the game's control
     * menu.
     */
    public final static String KEY_GAME_EXITALERTCOUNT_CONF = "kp_kit_game_exitalert";

    //录屏配置
    public final static String KEY_GAME_RECORD_SCREEN_CONF = "kp_kit_record_screen";

    //是否进行广告验证的flag
    public final static String KEY_AD_REWARD_VERIFY_FLAG = "kp_kit_ad_reward_verify";
    //存储用户登录数据的前缀 如kp_kit_userlogin_game1
    public final static String KEY_GAME_USER_LOGIN_DATA_PRE = "kp_kit_userlogin_";

    //通过gaid的方式获取 广告id
    public final static String KEY_OAID = "kp_kit_oaid";
    //虚拟登录 mock
    public final static String KEY_GAME_MOCK_SLEEPTIME = "kp_kit_mock_sleep";

    // 存储登录的账号id
    public final static String KEY_AUTH_ID = "kp_auth_id";
    //下载开始时间key
    public final static String KEY_DOWNLOAD_TIME = "kp_down_totaltime";
    //更新开始时间key
    public final static String KEY_UPDATE_TIME = "kp_update_totaltime";
    /**
     * Payment configuration entry; like the auth id and timing entries above it uses a value
     * different from its constant name.
     */
    public final static String KEY_PAY_CONF = "kp_kit_payconf";
}
