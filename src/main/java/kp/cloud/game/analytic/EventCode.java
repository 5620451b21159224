/*
 * Defines the names of custom analytics events as string constants, grouped by area: plugin
 * upgrade, install and revert, plugin process exit, activity lifecycle, settings, the exit list,
 * screen recording and publishing, third-party SDK and payment, and notification and service
 * downloads. Every value is its constant's own name spelled out, except the three old plugin
 * update constants, which reuse the install strings. As compile-time constants the values are
 * copied into callers, so a changed value only takes effect in callers that are recompiled.
 */
package kp.cloud.game.analytic;

/**
 * 自定义事件
 */
public class EventCode {
    //********************************插件升级***********************************//
    public static final String UPDATE_MINI_SHOW = "UPDATE_MINI_SHOW";   // 小程序升级弹窗
    /**
     * Cancel and confirm pair with UPDATE_MINI_SHOW above, and the plugin group below repeats the
     * same three suffixes.
     */
    public static final String UPDATE_MINI_BTNCANCEL = "UPDATE_MINI_BTNCANCEL";   // 取消升级
    public static final String UPDATE_MINI_BTNCONFIM = "UPDATE_MINI_BTNCONFIM";   // 确定升级
    public static final String UPDATE_PLUGIN_SHOW = "UPDATE_PLUGIN_SHOW";   // 插件升级弹窗
    public static final String UPDATE_PLUGIN_BTNCANCEL = "UPDATE_PLUGIN_BTNCANCEL";   // 取消升级
    public static final String UPDATE_PLUGIN_BTNCONFIM = "UPDATE_PLUGIN_BTNCONFIM";   // 确定升级
    /**
     * FORCESTART has no mini-program counterpart and is the only upgrade event outside the show,
     * cancel and confirm triple.
     */
    public static final String UPDATE_PLUGIN_FORCESTART = "UPDATE_PLUGIN_FORCESTART";   // 强制打开游戏

    //********************************插件安装***********************************//
    public static final String PLUGIN_INSTALL_SUCCESS = "PLUGIN_INSTALL_SUCCESS";
    /**
     * START, SUCCESS, ERROR and FAILED are four separate strings, so ERROR and FAILED are counted
     * apart even though both name an install that did not succeed.
     */
    public static final String PLUGIN_INSTALL_ERROR = "PLUGIN_INSTALL_ERROR";
    public static final String PLUGIN_INSTALL_START = "PLUGIN_INSTALL_START";
    public static final String PLUGIN_INSTALL_FAILED = "PLUGIN_INSTALL_FAILED";

    //********************************旧版插件代码***********************************//
    public static final String PLUGIN_UPDATE_SUCCESS = "PLUGIN_INSTALL_SUCCESS";
    /**
     * These constants, like PLUGIN_UPDATE_SUCCESS above, hold the PLUGIN_INSTALL_ strings rather
     * than their own names, so once sent, an update event is identical to the matching install
     * event.
     */
    public static final String PLUGIN_UPDATE_ERROR = "PLUGIN_INSTALL_ERROR";
    public static final String PLUGIN_UPDATE_START = "PLUGIN_INSTALL_START";
    //*********************************插件回退*******************************//
    public static final String PLUGIN_REVERT_SUCCESS = "PLUGIN_REVERT_SUCCESS";
    /**
     * Revert follows the START, SUCCESS, ERROR shape but has its own PLUGIN_REVERT_ strings, so
     * reverts stay separable from installs.
     */
    public static final String PLUGIN_REVERT_ERROR = "PLUGIN_REVERT_ERROR";
    public static final String PLUGIN_REVERT_START = "PLUGIN_REVERT_START";

    //********************************插件宕机***********************************//
    public static final String PLUGIN_PROCESS_EXIT = "PLUGIN_PROCESS_EXIT";

    //********************************Activity Life***********************************//
    public static final String PLUGIN_ACTIVITY_MAIN = "PLUGIN_ACTIVITY_MAIN";
    /**
     * MAINERROR and MAINSUCC are the two outcomes that go with PLUGIN_ACTIVITY_MAIN, and COMPLETED
     * is a separate string.
     */
    public static final String PLUGIN_ACTIVITY_MAINERROR = "PLUGIN_ACTIVITY_MAINERROR";
    public static final String PLUGIN_ACTIVITY_MAINSUCC = "PLUGIN_ACTIVITY_MAINSUCC";
    public static final String PLUGIN_ACTIVITY_COMPLETED = "PLUGIN_ACTIVITY_COMPLETED";
    /**
     * From here the prefix changes from PLUGIN_ACTIVITY_ to ACTIVITY_. These constants cover
     * reloading after a play error, download and setting clicks, the download view, and the play
     * page's destroy and display.
     */
    public static final String ACTIVITY_PLAYERROR_RELOAD = "ACTIVITY_PLAYERROR_RELOAD";
    public static final String ACTIVITY_DOWNLOAD_CLICK = "ACTIVITY_DOWNLOAD_CLICK";
    public static final String ACTIVITY_SETTING_CLICK = "ACTIVITY_SETTING_CLICK";
    public static final String ACTIVITY_DOWNLOAD_VIEW = "ACTIVITY_DOWNLOAD_VIEW";
    public static final String ACTIVITY_PLAYGAME_DESTORY = "ACTIVITY_PLAYGAME_DESTORY";
    public static final String ACTIVITY_PLAYGAME_DISPLAY = "ACTIVITY_PLAYGAME_DISPLAY";

    //********************************设置页***********************************//
    public static final String SETTING_BACKBTN_SEND = "SETTING_BACKBTN_SEND";
    /**
     * The audio and video switch events name only the toggle, and no on or off state is part of
     * the string.
     */
    public static final String SETTING_AUDIO_SWITCH = "SETTING_AUDIO_SWITCH";
    public static final String SETTING_VIDEO_SWITCH = "SETTING_VIDEO_SWITCH";

    //********************************退出列表***********************************//
    public static final String EXITLIST_DIALOG_DISPLAY = "EXITLIST_DIALOG_DISPLAY";
    /**
     * The exit list has one display event plus one event for each control: a game entry, cancel
     * and exit.
     */
    public static final String EXITLIST_GAME_CLICK = "EXITLIST_GAME_CLICK";
    public static final String EXITLIST_CANCELBTN_CLICK = "EXITLIST_CANCELBTN_CLICK";
    public static final String EXITLIST_EXITBTN_CLICK = "EXITLIST_EXITBTN_CLICK";

    //********************************录屏接口***********************************//
    public static final String RECORD_API_STOP = "RECORD_API_STOP";
    /**
     * The recording API events span start, pause, resume and stop, then SUCCESS or ERR, and then
     * publish and upload.
     */
    public static final String RECORD_API_START = "RECORD_API_START";
    public static final String RECORD_API_PAUSE = "RECORD_API_PAUSE";
    public static final String RECORD_API_RESUME = "RECORD_API_RESUME";
    public static final String RECORD_API_SUCCESS = "RECORD_API_SUCCESS";
    public static final String RECORD_API_PUBLISH = "RECORD_API_PUBLISH";
    public static final String RECORD_API_ERR = "RECORD_API_ERR";
    public static final String RECORD_API_UPLOAD = "RECORD_API_UPLOAD";

    //********************************录屏操作***********************************//
    public static final String RECORD_CLICK_STOPBTN = "RECORD_CLICK_STOPBTN";
    public static final String RECORD_CLICK_STARTBTN = "RECORD_CLICK_STARTBTN";
    public static final String RECORD_MINTIME_DISPLAY = "RECORD_MINTIME_DISPLAY";
    public static final String RECORD_FINISHED_DISPLAY = "RECORD_FINISHED_DISPLAY";
    /**
     * This constant sits in the recording operation group even though its prefix matches the
     * publish page constants below. The grouping is by comment only and does not affect the value.
     */
    public static final String RECORD_PUBLISH_DESTORY = "RECORD_PUBLISH_DESTORY";

    //********************************发布页***********************************//
    public static final String RECORD_PUBLISH_DISPLAY = "RECORD_PUBLISH_DISPLAY";
    /**
     * The publish page events are display, the publish button, the success toast and the back
     * button.
     */
    public static final String RECORD_PUBLISH_PUBBTN = "RECORD_PUBLISH_PUBBTN";
    public static final String RECORD_PUBLISH_SUCCTOAST = "RECORD_PUBLISH_SUCCTOAST";
    public static final String RECORD_PUBLISH_BACKBTN = "RECORD_PUBLISH_BACKBTN";

    //********************************录屏完成页***********************************//
    public static final String RECORD_FINISHED_CALBTN = "RECORD_FINISHED_CALBTN";
    /**
     * CALBTN and SUBBTN are the two buttons of the finished page, whose display event is
     * RECORD_FINISHED_DISPLAY in the operation group.
     */
    public static final String RECORD_FINISHED_SUBBTN = "RECORD_FINISHED_SUBBTN";

    //********************************第三方信息***********************************//
    public static final String THIRD_DEVICE_INFO = "THIRD_DEVICE_INFO";
    /**
     * The group covers device info, login completion and payment completion.
     * EXPERIENCE_GAME_FINISH, below, sits here without the THIRD_ prefix.
     */
    public static final String THIRD_LOGIN_FINISH = "THIRD_LOGIN_FINISH";
    public static final String THIRD_PAY_FINISH = "THIRD_PAY_FINISH";
    public static final String EXPERIENCE_GAME_FINISH = "EXPERIENCE_GAME_FINISH";

    //********************************通用信息***********************************//
    public static final String INFO_NET_TYPE = "INFO_NET_TYPE";

    //********************************通知栏下载***********************************//
    public static final String NOTIFY_DOWNLOAD_START = "NOTIFY_DOWNLOAD_START";
    /**
     * The notification download events are start, stop, install and close.
     */
    public static final String NOTIFY_DOWNLOAD_STOP = "NOTIFY_DOWNLOAD_STOP";
    public static final String NOTIFY_DOWNLOAD_INSTALL = "NOTIFY_DOWNLOAD_INSTALL";
    public static final String NOTIFY_DOWNLOAD_CLOSE = "NOTIFY_DOWNLOAD_CLOSE";

    //********************************服务下载***********************************//
    public static final String SERVICE_UPDATE_ONERROR = "SERVICE_UPDATE_ONERROR";
    /**
     * This group and the next share one heading but use distinct SERVICE_UPDATE_ and
     * SERVICE_DOWNLOAD_ prefixes, so their values never collide. Each group has an MD5ERROR event
     * separate from its general error.
     */
    public static final String SERVICE_UPDATE_MD5ERROR = "SERVICE_UPDATE_MD5ERROR";
    public static final String SERVICE_UPDATE_ONSTART = "SERVICE_UPDATE_ONSTART";
    public static final String SERVICE_UPDATE_ONCOMPLETE = "SERVICE_UPDATE_ONCOMPLETE";
    public static final String SERVICE_UPDATE_ONSTOP = "SERVICE_UPDATE_ONSTOP";

    //********************************服务下载***********************************//
    public static final String SERVICE_DOWNLOAD_ONERROR = "SERVICE_DOWNLOAD_ONERROR";
    public static final String SERVICE_DOWNLOAD_MD5ERROR = "SERVICE_DOWNLOAD_MD5ERROR";
    /**
     * Besides the ONSTART and ONSTOP callback events, this group has plain START and STOP plus
     * CONTINUE, INSTALL and BEHIND, so starting and stopping each have two separately named
     * events.
     */
    public static final String SERVICE_DOWNLOAD_ONSTART = "SERVICE_DOWNLOAD_ONSTART";
    public static final String SERVICE_DOWNLOAD_ONCOMPLETE = "SERVICE_DOWNLOAD_ONCOMPLETE";
    public static final String SERVICE_DOWNLOAD_ONSTOP = "SERVICE_DOWNLOAD_ONSTOP";
    public static final String SERVICE_DOWNLOAD_INSTALL = "SERVICE_DOWNLOAD_INSTALL";
    public static final String SERVICE_DOWNLOAD_CONTINUE = "SERVICE_DOWNLOAD_CONTINUE";
    public static final String SERVICE_DOWNLOAD_START = "SERVICE_DOWNLOAD_START";
    public static final String SERVICE_DOWNLOAD_STOP = "SERVICE_DOWNLOAD_STOP";
    public static final String SERVICE_DOWNLOAD_BEHIND = "SERVICE_DOWNLOAD_BEHIND";

    //********************************活动页面下载页埋点***********************************//
    public static final String DOWNLOAD_INSTALL_SHOW = "DOWNLOAD_INSTALL_SHOW";
    /**
     * Stop pairs with resume, and limit speed pairs with full speed, with DOWNLOAD_INSTALL_SHOW
     * above as the page's display event.
     */
    public static final String DOWNLOAD_STOP_CLICK = "DOWNLOAD_STOP_CLICK";
    public static final String DOWNLOAD_RESUME_CLICK = "DOWNLOAD_RESUME_CLICK";
    public static final String DOWNLOAD_LIMITSPEED_CLICK = "DOWNLOAD_LIMITSPEED_CLICK";
    public static final String DOWNLOAD_FULLSPEED_CLICK = "DOWNLOAD_FULLSPEED_CLICK";

    //********************************第三方sdk基建***********************************//
    public static final String THIRDSDK_INIT_START = "THIRDSDK_INIT_START";
    /**
     * SDK initialisation reports START, then ERROR or OK.
     */
    public static final String THIRDSDK_INIT_ERROR = "THIRDSDK_INIT_ERROR";
    public static final String THIRDSDK_INIT_OK = "THIRDSDK_INIT_OK";
    /**
     * The message events cover sending, then payment received, finished or error, plus a separate
     * screenshot received event.
     */
    public static final String THIRDMSG_SEND_START = "THIRDMSG_SEND_START";
    public static final String THIRDMSG_PAY_RECEIVED = "THIRDMSG_PAY_RECEIVED";
    public static final String THIRDMSG_PAY_FINISHED = "THIRDMSG_PAY_FINISHED";
    public static final String THIRDMSG_PAY_ERROR = "THIRDMSG_PAY_ERROR";
    public static final String THIRDMSG_SCRSHOT_RECEIVED = "THIRDMSG_SCRSHOT_RECEIVED";
    /**
     * The payment app events use ZFB and WX tags, each with an ERROR event and an APP_START event.
     */
    public static final String THIRDPAY_ZFB_ERROR = "THIRDPAY_ZFB_ERROR";
    public static final String THIRDPAY_ZFBAPP_START = "THIRDPAY_ZFBAPP_START";
    public static final String THIRDPAY_WX_ERROR = "THIRDPAY_WX_ERROR";
    public static final String THIRDPAY_WXAPP_START = "THIRDPAY_WXAPP_START";
}
