/*
 * Groups shared UI codes: loading stages, error codes, video quality grade strings, pad key codes,
 * download buffer sizes, and download and install states.
 */
package renranex.mini.ui.param;

/**
 * 功能描述: UI相关常量
 */
public class UIConstants {

    // 进入run状态
    public static final int LOADING_STATUS_RUNGAME = 104;
    // 应用device
    public static final int LOADING_STATUS_APPLYDEVICE = 103;
    // 加载信息
    public static final int LOADING_STATUS_LOADINFO = 102;
    // 升级一些数据
    public static final int LOADING_STATUS_UPDATE = 101;
    // 开始
    public static final int LOADING_STATUS_START = 100;
    // 错误状态
    public static final int LOADING_STATUS_ERROR = 108;

    /**
     * The finished stage is 120, outside the 100 to 108 range of the other loading stages.
     */
    public static final int LOADING_STATUS_FINISHED = 120;

    /**
     * Error codes start at 201, so they do not overlap the 100-series loading statuses.
     */
    public static final int ERROR_CODE_PLAYING = 201;
    public static final int ERROR_CODE_TIMEOVER = 202;

    // 设备视频清晰度
    public static final String DEVICE_VIDEO_QUALITY_FHD = "GRADE_LEVEL_FHD";
    public static final String DEVICE_VIDEO_QUALITY_HD = "GRADE_LEVEL_HD";
    public static final String DEVICE_VIDEO_QUALITY_SD = "GRADE_LEVEL_SD";
    public static final String DEVICE_VIDEO_QUALITY_FLUENCY = "GRADE_LEVEL_FLUENCY";
    public static final String DEVICE_VIDEO_QUALITY_AUTO = "GRADE_LEVEL_AUTO";

    /**
     * Pad key codes for the home and back keys.
     */
    public static final int DEVICE_PAD_KEY_HOME = 1;
    public static final int DEVICE_PAD_KEY_BACK = 2;

    /**
     * The sizes are 524288 bytes (512 KiB), 1048576 bytes (1 MiB) and 2097152 bytes (2 MiB).
     * Unlike the other constants these are not final and can be changed at runtime.
     */
    public static long DOWNLOAD_BUF_SIZE_LOW = 512*1024;
    public static long DOWNLOAD_BUF_SIZE_MIDDLE = 1*1024*1024;
    public static long DOWNLOAD_BUF_SIZE_HIGH = 2*1024*1024;

    /**
     * States run from -1 (none) up to 7. Values 0 to 4 cover the download itself and 5 to 7 the
     * install that follows it.
     */
    public static final int DOWNLOAD_STATE_NONE = -1;   // none

    public static final int DOWNLOAD_STATE_WAITING = 0;   // waiting

    public static final int DOWNLOAD_STATE_STARTED = 1; // started

    public static final int DOWNLOAD_STATE_FINISHED = 2;// finished

    public static final int DOWNLOAD_STATE_STOPPED = 3; // stopped

    public static final int DOWNLOAD_STATE_ERROR = 4;   // error

    public static final int DOWNLOAD_STATE_INSTALLING = 5;  //installing

    public static final int DOWNLOAD_STATE_INSTALL_SUCCESS = 6; //install_success

    public static final int DOWNLOAD_STATE_INSTALL_ERROR = 7;   //install_error

}
