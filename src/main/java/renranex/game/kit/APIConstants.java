/*
 * Declares the SDK's fixed values as public static final constants. These are two pad key ids,
 * integer result codes grouped by prefix (11xx init, 12xx device apply, 13xx game start, 15xx
 * queue, 14xx device connection, 40xx errors) and string video quality grades.
 */
package renranex.game.kit;

/**
 * sdk相关的常量定义
 *
 */
public class APIConstants {

    /**
     * Key ids 1 and 2 lie below every result code here, so the two sets cannot be mistaken for
     * each other.
     */
    public static final int PAD_KEY_HOME = 1;
    public static final int PAD_KEY_BACK = 2;

    //初始化回调
    public static final int INIT_SDK_SUCCESS = 1101;
    public static final int INIT_SDK_ERROR = 1102;
    public static final int INIT_SDK_NOT_INIT = 1103;

    //申请设备回调
    public static final int APPLY_DEVICE_SUCCESS = 1201;
    public static final int APPLY_DEVICE_ERROR = 1202;
    public static final int APPLY_DEVICE_BUSY = 1203;

    //游戏相关错误
    public static final int GAME_START_SUCCESS = 1301;
    public static final int GAME_START_ERROR = 1302;
    public static final int GAME_PALYING_ERROR = 1303;
    public static final int GAME_AVAILABLE_TIMEOUT = 1304;

    //排队相关错误
    public static final int QUEUE_ENTER_SUCCESS = 1501;
    public static final int QUEUE_APPLY_DEVICE_SUCCESS = 1502;
    public static final int QUEUE_UPDATE_INFO = 1503;
    public static final int QUEUE_ENTER_ERROR = 1504;
    public static final int QUEUE_EXIT_SUCCESS = 1506;
    public static final int QUEUE_UPDATE_ERROR = 1507;

    //设备连接相关错误
    public static final int DEVICE_RELEASE_SUCCESS = 1401;
    public static final int DEVICE_CONNECT_LOST = 1402;


    /**
     * 0xFFFF equals 65535, above every other code, so this catch-all never overlaps a grouped
     * code.
     */
    public static final int ERROR_OTHER = 0xFFFF;
    public static final int ERROR_SDK_PARAMS = 4001;//lib层参数异常
    public static final int ERROR_GAME_INFO = 4002;//游戏信息错误
    public static final int ERROR_NETWORK = 4003;//网络异常
    public static final int ERROR_CALL_API = 4004;//调用api异常


    /**
     * Quality grades are Strings, so comparisons against them need equals rather than ==.
     */
    public static final String DEVICE_VIDEO_QUALITY_AUTO = "GRADE_LEVEL_AUTO";
    public static final String DEVICE_VIDEO_QUALITY_FLUENCY = "GRADE_LEVEL_FLUENCY";
    public static final String DEVICE_VIDEO_QUALITY_SD = "GRADE_LEVEL_SD";
    public static final String DEVICE_VIDEO_QUALITY_HD = "GRADE_LEVEL_HD";
    public static final String DEVICE_VIDEO_QUALITY_FHD = "GRADE_LEVEL_FHD";

}
