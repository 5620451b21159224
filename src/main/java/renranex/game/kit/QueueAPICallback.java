package renranex.game.kit;

/**
 * 排队状态回调接口
 */
public interface QueueAPICallback {

    /**
     * 回调排队信息.
     * @param state {@link QueueInfo#STATUS_ON_QUEUE}
     * @param queueInfo 队列信息.
     * @param gameController 实际执行游戏的控制器.
     */
    void onQueueBateCallback(int state, QueueInfo queueInfo, GameController gameController);
}
