/*
 * Turns session events into one-line JSON reports logged under the tag "Tracking", and folds
 * reconnect episodes and play-info delay samples into the session's StatisticalInfo. Each public
 * method returns at once on a null context or base info. Statistics updates lock the
 * StatisticalInfo object, so concurrent reports for one session apply one at a time.
 */
package com.baidu.armvm.tracking;

import com.baidu.armvm.log.SWLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills a session's statistics and writes its tracking reports (JSON lines) to the SDK log.
 */
public class TrackingHelper {
    private static final String TAG = "Tracking";

    public static void reportStreamResult(BaseInfo baseInfo, boolean success) {
        if (baseInfo == null) {
            return;
        }
        // The base info's text goes in as a string value, so it appears quoted inside the report
        // rather than as a nested object.
        report("streamResult", "success", success, "baseInfo", baseInfo.toString());
    }

    /** One reconnect episode: count attempts over durationMs until the stream was back. */
    public static void reportReconnect(TrackingContext context, int count, long durationMs) {
        if (context == null) {
            return;
        }
        StatisticalInfo info = context.getStatisticalInfo();
        synchronized (info) {
            info.reconnectNum++;
            info.reconnectTotal += count;
            info.reconnetTotalTime += durationMs;
            info.reconnectMaxNum = Math.max(info.reconnectMaxNum, count);
            info.reconnectMinNum = Math.min(info.reconnectMinNum, count);
            // Example: an episode of 3 attempts in 1200 ms, then one of 1 attempt in 400 ms, gives
            // reconnectNum 2, reconnectTotal 4, average 2, average time 800 and the histories
            // "3,1" and "1200,400"; both averages truncate.
            info.reconnectAverageNum = (int) (info.reconnectTotal / info.reconnectNum);
            info.reconnectMaxTime = Math.max(info.reconnectMaxTime, durationMs);
            // The first episode sets the minimum time directly, so the field's starting value
            // never wins the comparison.
            info.reconnectMinTime = info.reconnectNum == 1 ? durationMs : Math.min(info.reconnectMinTime, durationMs);
            info.reconnectMinAverageTime = (int) (info.reconnetTotalTime / info.reconnectNum);
            if (info.reconnectHistoryNum == null) {
                info.reconnectHistoryNum = new StringBuilder();
                info.reconnectHistoryTime = new StringBuilder();
            } else {
                info.reconnectHistoryNum.append(',');
                info.reconnectHistoryTime.append(',');
            }
            info.reconnectHistoryNum.append(count);
            info.reconnectHistoryTime.append(durationMs);
        }
        report("reconnect", "count", count, "duration", durationMs);
    }

    /** A play-info sample (JSON with delayTime in ms) goes into the network-delay statistics. */
    public static void reportPlayInfo(TrackingContext context, String json) {
        if (context == null || json == null) {
            return;
        }
        int delay;
        try {
            // A missing delayTime becomes -1 and is dropped below, as is unparsable JSON; such
            // samples leave playInfoCount unchanged, so the average covers only counted samples.
            delay = new JSONObject(json).optInt("delayTime", -1);
        } catch (JSONException e) {
            return;
        }
        if (delay < 0) {
            return;
        }
        StatisticalInfo info = context.getStatisticalInfo();
        synchronized (info) {
            context.playInfoCount++;
            info.netWorkDelay += delay;
            if (delay > info.netWorkDelayThreshold) {
                info.netWorkDelayNum++;
            }
            info.netWorkDelayMaxValue = Math.max(info.netWorkDelayMaxValue, delay);
            // Example: samples of 40 and 70 with a threshold of 50 give a total of 110, one sample
            // over the threshold, a maximum of 70 and an average of 55.
            info.netWorkDelayAverageValue = (int) (info.netWorkDelay / context.playInfoCount);
        }
    }

    public static void reportEvent(TrackingContext context, String event) {
        if (context == null) {
            return;
        }
        report("event", "sessionId", context.getBaseInfo().getSessionId(), "data", event);
    }

    /**
     * The keys are fixed strings; a failed put is printed, and the object is still logged with the
     * fields put before it.
     */
    private static void report(String name, String key1, Object value1, String key2, Object value2) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put(key1, value1);
            json.put(key2, value2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SWLog.i(TAG, json.toString());
    }
}
