/*
 * Integer result codes: 1 marks success and every other constant is negative. The failure codes
 * fall into blocks of a thousand, so the block a code sits in, such as -41xxx for -41002, tells
 * which group raised it.
 */
package renranex.game.lib.core.err;

public class ErrorCode {
    public final static int CODE_SUCCESS                = 1;

    /**
     * The -10001 to -10006 block covers initialization and device application failures that carry
     * no group prefix.
     */
    public final static int CODE_INIT_API_ERROR          = -10001;
    public final static int CODE_INIT_SDK_ERROR          = -10002;
    public final static int CODE_APPLY_DEVICE_UNSUPPORT = -10003;
    public final static int CODE_APPLY_DEVICE_API_RESULT  = -10004;
    public final static int CODE_APPLY_DEVICE_API_JSON = -10005;
    public final static int CODE_APPLY_DEVICE_MANAGERNULL = -10006;


    /**
     * Each prefixed group below has its own block: HW is -41xxx, BD is -42xxx, VOLC is -43xxx, MCC
     * is -44xxx, VOLC2 is -45xxx and DLY is -46xxx, whatever order they appear in.
     */
    public final static int CODE_HW_VIDEO_VIEW_EXP = -41001;
    public final static int CODE_HW_VIDEO_START_EXP = -41002;

    public final static int CODE_VOLC_VIDEO_START_CONFIG = -43001;

    public final static int CODE_DLY_VIDEO_START = -46001;
    public final static int CODE_DLY_VIDEO_RUNNING = -46002;
    public final static int CODE_DLY_VIDEO_KICKOFF = -46003;

    public final static int CODE_VOLC2_VIDEO_START_CONFIG = -45001;

    public final static int CODE_BD_APPLY_DEVICE_GAMEINFO = -42001;
    public final static int CODE_BD_APPLY_DEVICE_GAMEBOX = -42002;


    public final static int CODE_MCC_START_GAME_ACTIVITY = -44001;
    public final static int CODE_MCC_START_GAME_VIEW     = -44002;
    public final static int CODE_MCC_START_GAME_PARAMS   = -44003;
    public final static int CODE_MCC_START_GAME_RETURN   = -44004;


}
