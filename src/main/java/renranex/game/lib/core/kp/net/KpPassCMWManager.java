/*
 * Lazily created singleton that sends device-apply, status-report and queue requests to background
 * threads. Each request is a Runnable that returns its result to the caller through its callback.
 * One-shot requests run on a cached thread pool. Queue heartbeats repeat on a two-thread scheduled
 * pool, which shutDownScheduleExecutor stops and getQueueInfo recreates when it is next needed.
 */
package renranex.game.lib.core.kp.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import renranex.game.lib.core.analytics.event.ActionEvent;
import renranex.game.lib.core.bean.AppInfo;
import renranex.game.lib.core.log.Logger;

/**
 * Description:通信调用管理类，包括设备申请、状态回传、队列管理等操作
 */
public class KpPassCMWManager {
    final private static String TAG = "KpPassCMWManager";
    private static KpPassCMWManager instance;
    private final ExecutorService executor;
    private ScheduledExecutorService scheduleExecutor;

    private KpPassCMWManager() {
        executor = Executors.newCachedThreadPool();
        scheduleExecutor = Executors.newScheduledThreadPool(2);
    }

    public static KpPassCMWManager getInstance() {
        if (instance == null) {
            synchronized (KpPassCMWManager.class) {
                if (instance == null) {
                    instance = new KpPassCMWManager();
                }
            }
        }
        return instance;
    }

    /**
     * 申请设备
     *
     * @param corpKey    申请密钥
     * @param deviceId   设备Id
     * @param pkgName    包名
     * @param libSupport 支持的库
     * @param extraParams   其他参数
     * @param callback   申请接口回调
     */
    public void applyDevice(String corpKey, String deviceId, String pkgName, int libSupport, ExtraParams extraParams,
                            PassCMWCallback callback) {
        // The app uid and trace id are read on the calling thread, before the request is queued,
        // and are passed into the Runnable as fixed values.
        String appUid = AppInfo.getDeviceId(); //appUid
        String traceid = ActionEvent.BASE.getSessionId(); //traceid
        executor.execute(new RunnableApplyDevice(corpKey, deviceId, pkgName, libSupport, appUid, traceid, extraParams, callback));
    }

    /**
     * 设备状态上报
     *
     * @param ticket 申请凭证
     * @param callback 回调
     */
    public void reportStatus(String ticket, RunnableReportState.ICallback callback) {
        executor.execute(new RunnableReportState(ticket, callback));
    }

    /**
     * Push排队
     *
     * @param ticket
     * @param callback
     */
    public void pushQueue(String ticket, RunnableQueue.IQueuePushCallback callback) {
        executor.execute(new RunnableQueue(ticket, callback));
    }

    /**
     * 队列查询心跳请求
     *
     * @param ticket
     * @param delay
     * @param peroid
     * @param callback
     */
    public void getQueueInfo(String ticket, long delay, long peroid, RunnableQueue.IQueueHeatBeatCallback callback) {
        // A shut-down pool rejects new tasks, so a fresh two-thread pool replaces it. That is why
        // scheduleExecutor is not final.
        if (scheduleExecutor.isShutdown()) {
            scheduleExecutor = Executors.newScheduledThreadPool(2);
        }
        // The heartbeat first runs after delay ms, then every peroid ms until the pool is shut
        // down. For example, delay 0 and peroid 3000 poll at once and then every 3 s.
        scheduleExecutor.scheduleAtFixedRate(new RunnableQueue(ticket, callback), delay, peroid, TimeUnit.MILLISECONDS);
    }

    /**
     * Pop排队请求
     *
     * @param ticket
     * @param callback
     */
    public void popQueue(String ticket, RunnableQueue.IQueuePopCallback callback) {
        executor.execute(new RunnableQueue(ticket, callback));
    }

    /**
     * Stops every heartbeat; the next getQueueInfo starts a new executor.
     */
    public void shutDownScheduleExecutor() {
        if (scheduleExecutor != null && !scheduleExecutor.isShutdown()) {
            Logger.Info("停止队列心跳任务");
            // shutdownNow interrupts running heartbeats and drops queued ones, so every heartbeat
            // scheduled so far stops, not only the one for a single ticket.
            scheduleExecutor.shutdownNow();  // 强制关闭
        }
    }
}
