/*
 * Holds integer codes 1003 to 1010 for a failed game-activity start and for queue events: updates,
 * accelerate prompts before and after, success, manual exit, failure and timeout. getConstantCode
 * ignores its argument.
 */
package renranex.game.lib.pass.bdmcc;

/** 错误码全局定义 */
public class ErrorCode {

    /** 启动游戏Activity出错 */
    public static final int START_GAME_ACTIVITY_ERROR = 1003;

    /** 排队信息更新 */
    public static final int QUEUE_UPDATE = 1004;

    /** 加速弹框before */
    public static final int QUEUE_ACCELERATE_BEFORE = 1005;

    /** 加速弹框after */
    public static final int QUEUE_ACCELERATE_AFTER = 1006;

    /** 排队成功 */
    public static final int QUEUE_SUCCESS = 1007;

    /** 退出排队（人为） */
    public static final int QUEUE_EXIT = 1008;

    /** 排队失败 */
    public static final int QUEUE_FAILED = 1009;

    /** 超过排队时间 */
    public static final int QUEUE_NO_QUEUE = 1010;

    /**
     * 未映射任何常量，始终返回0
     */
    public static int getConstantCode(int code){
        return 0;
    }
}
