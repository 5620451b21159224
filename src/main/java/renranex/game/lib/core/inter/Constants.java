/*
 * Shared codes and values for callbacks and controls. The status codes use the hundreds digit for
 * the stage: 11xx for init, 12xx for applying a device, 13xx for the game, 14xx for device release
 * and 15xx for the queue. Alongside them are pad key ids, video quality grade strings, screen
 * rotation values and 4xxx error categories.
 */
package renranex.game.lib.core.inter;

public class Constants {

    public final static int INIT_SDK_SUCCESS                = 1101;
    public final static int INIT_SDK_ERROR                  = 1102;
    public final static int INIT_SDK_NOT_INIT               = 1103;

    public final static int APPLY_DEVICE_SUCCESS = 1201;
    public final static int APPLY_DEVICE_ERROR  = 1202;
    public final static int APPLY_DEVICE_BUSY = 1203;

    public final static int GAME_START_SUCCESS = 1301;
    public final static int GAME_START_ERROR   = 1302;
    public final static int GAME_PALYING_ERROR   = 1303;
    public final static int GAME_AVAILABLE_TIMEOUT   = 1304;

    public final static int DEVICE_RELEASE_SUCCESS          = 1401;
    public final static int DEVICE_CONNECT_LOST             = 1402;

    /**
     * The queue block has no 1505, so 1504 is followed by 1506; code that maps these values must
     * not assume a contiguous range.
     */
    public final static int QUEUE_ENTER_SUCCESS             = 1501;
    public final static int QUEUE_APPLY_DEVICE_SUCCESS      = 1502;
    public final static int QUEUE_UPDATE_INFO               = 1503;
    public final static int QUEUE_ENTER_ERROR               = 1504;
    public final static int QUEUE_EXIT_SUCCESS              = 1506;
    public final static int QUEUE_UPDATE_ERROR              = 1507;



    /**
     * Key ids in the int form that IDeviceControl.sendPadKey takes.
     */
    public final static int PAD_KEY_HOME = 1;
    public final static int PAD_KEY_BACK = 2;
    public final static int PAD_KEY_MENU = 3;

    /**
     * Quality grades as strings, in the String form that switchQuality takes and getVideoQuality
     * returns; callers must compare the string values themselves.
     */
    public final static String DEVICE_VIDEO_QUALITY_FLUENCY = "GRADE_LEVEL_FLUENCY";
    public final static String DEVICE_VIDEO_QUALITY_SD      = "GRADE_LEVEL_SD";
    public final static String DEVICE_VIDEO_QUALITY_HD      = "GRADE_LEVEL_HD";
    public final static String DEVICE_VIDEO_QUALITY_FHD     = "GRADE_LEVEL_FHD";
    public final static String DEVICE_VIDEO_QUALITY_AUTO    = "GRADE_LEVEL_AUTO";

    /**
     * 0 is portrait and 1 is landscape.
     */
    public final static int SCREEN_ROTATION_PORTRAIT = 0;
    public final static int SCREEN_ROTATION_LANDSCAPE = 1;

    public final static int ERROR_SDK_PARAMS = 4001;
    public final static int ERROR_GAME_INFO = 4002;
    public final static int ERROR_NETWORK = 4003;
    public final static int ERROR_CALL_API = 4004;
    /**
     * 65535 is 0xFFFF, the largest unsigned 16-bit value, which keeps it well apart from the 4001
     * to 4004 run.
     */
    public final static int ERROR_OTHER = 65535;

}
