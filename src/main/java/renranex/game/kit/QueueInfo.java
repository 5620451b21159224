/*
 * Holds the queue state reported to QueueAPICallback: a status taken from the constants below, the
 * queue total and current position, and an error message. Error and cancel states are built
 * through updateErrorMsg.
 */
package renranex.game.kit;

/**
 * 排队详情数据.
 */
public class QueueInfo {

    /** 队列状态，排队中 . **/
    public static final int STATUS_ON_QUEUE = 0;
    /** 队列状态，分配成功 . **/
    public static final int STATUS_ALLOCA_SUCCESS = 1;
    /** 队列状态，取消排队 . **/
    public static final int STATUS_CANCELED_QUEUE = 3;
    /** 队列状态，排队异常 . **/
    public static final int STATUS_ERROR_QUEUE = 4;
    /** 当前排队状态. **/
    public int status;
    /** 总排队数. **/
    public int totalNum;
    /** 游戏当前排队编号. **/
    public int currentNum;
    /** 当前排队异常的错误信息. **/
    public String errorMsg;

    public QueueInfo() {
    }

    public QueueInfo(int queueStatus, String msg) {
        updateErrorMsg(queueStatus, msg);
    }

    /**
     * 更新队列异常数据.
     * @param queueStatus 排队状态
     * @param msg 错误消息.
     */
    public void updateErrorMsg(int queueStatus, String msg) {
        // Both counters reset to zero so an error or cancel state carries no old position. For
        // example, (STATUS_ERROR_QUEUE, "busy") yields status 4, totalNum 0, currentNum 0.
        this.status = queueStatus;
        this.totalNum = 0;
        this.currentNum = 0;
        this.errorMsg = msg;
    }

    @Override
    public String toString() {
        return "QueueInfo{" +
                "status=" + status +
                ", totalNum=" + totalNum +
                ", currentNum=" + currentNum +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }
}
