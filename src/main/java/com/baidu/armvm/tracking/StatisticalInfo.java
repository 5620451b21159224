/*
 * Holds session quality statistics for network delay, packet loss, received-frame delay, quality
 * changes and reconnects, and renders them as a JSON string. Only the three thresholds have
 * setters here, each ignoring values at or below its floor so the previous threshold stays in
 * force; the counters, maxima and averages have package access and are read back through getters.
 * toString writes the aggregates, reports the reconnect minimum as 0 while it still holds its
 * initial 8, and adds the reconnect histories only when their builders exist.
 */
package com.baidu.armvm.tracking;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticalInfo {

    /**
     * Default kept until setNetWorkDelayThreshold receives a positive value; the thresholds
     * themselves are not written by toString.
     */
    int netWorkDelayThreshold = 100;
    long netWorkDelayNum = 0;
    int netWorkDelayMaxValue = 0;
    int netWorkDelayAverageValue = 0;
    long netWorkDelay = 0;

    /**
     * Default 0.001; setPacketLossRateThreshold replaces it only with a value above 0.0001, so for
     * example 0.00005 is ignored and 0.001 remains.
     */
    float packetLossRateThreshold = 0.001f;
    int packetLossRateNum = 0;
    float packetLossRateMaxValue = 0.0f;
    float packetLossAverageValue = 0.0f;
    float packetLoss = 0.0f;

    int receiveFrameDelayThreshold = 100;
    long receiveFrameDelayNum = 0;
    int receiveFrameDelayMaxValue = 0;
    int receiveFrameDelayAverageValue = 0;
    long receiveFrameDelay = 0;

    /**
     * Stays null until filled; JSONObject.put drops a null value, so the key is then absent from
     * the JSON.
     */
    StringBuilder qualityChangeInfo = null;

    int reconnectNum = 0;
    int reconnectMaxNum = 0;
    /**
     * toString treats 8 as the no-record marker and reports 0 for it, so a real minimum of exactly
     * 8 is also reported as 0.
     */
    int reconnectMinNum = 8;
    int reconnectAverageNum = 0;
    long reconnectTotal = 0;
    long reconnectMaxTime = 0;
    long reconnectMinTime = 0;
    int reconnectMinAverageTime = 0;
    /**
     * Both histories start null; toString adds each one only when its builder is non-null,
     * converting it to a plain string first.
     */
    StringBuilder reconnectHistoryNum = null;
    StringBuilder reconnectHistoryTime = null;
    long reconnetTotalTime = 0;

    public int getNetWorkDelayAverageValue() {
        return netWorkDelayAverageValue;
    }

    public int getNetWorkDelayMaxValue() {
        return netWorkDelayMaxValue;
    }

    public long getNetWorkDelayNum() {
        return netWorkDelayNum;
    }

    public float getPacketLossAverageValue() {
        return packetLossAverageValue;
    }

    public float getPacketLossRateMaxValue() {
        return packetLossRateMaxValue;
    }

    public int getPacketLossRateNum() {
        return packetLossRateNum;
    }

    public StringBuilder getQualityChangeInfo() {
        return qualityChangeInfo;
    }

    public int getReceiveFrameDelayAverageValue() {
        return receiveFrameDelayAverageValue;
    }

    public int getReceiveFrameDelayMaxValue() {
        return receiveFrameDelayMaxValue;
    }

    public long getReceiveFrameDelayNum() {
        return receiveFrameDelayNum;
    }

    public int getReconnectAverageNum() {
        return reconnectAverageNum;
    }

    public StringBuilder getReconnectHistoryNum() {
        return reconnectHistoryNum;
    }

    public StringBuilder getReconnectHistoryTime() {
        return reconnectHistoryTime;
    }

    public int getReconnectMaxNum() {
        return reconnectMaxNum;
    }

    public long getReconnectMaxTime() {
        return reconnectMaxTime;
    }

    public int getReconnectMinAverageTime() {
        return reconnectMinAverageTime;
    }

    public int getReconnectMinNum() {
        return reconnectMinNum;
    }

    public long getReconnectMinTime() {
        return reconnectMinTime;
    }

    public int getReconnectNum() {
        return reconnectNum;
    }

    /**
     * Zero or negative inputs are ignored, leaving the previous threshold in place; the
     * frame-delay setter below follows the same rule.
     */
    public void setNetWorkDelayThreshold(int netWorkDelayThreshold) {
        if (netWorkDelayThreshold > 0) {
            this.netWorkDelayThreshold = netWorkDelayThreshold;
        }
    }

    public void setPacketLossRateThreshold(float packetLossRateThreshold) {
        if (packetLossRateThreshold > 0.0001f) {
            this.packetLossRateThreshold = packetLossRateThreshold;
        }
    }

    public void setReceiveFrameDelayThreshold(int receiveFrameDelayThreshold) {
        if (receiveFrameDelayThreshold > 0) {
            this.receiveFrameDelayThreshold = receiveFrameDelayThreshold;
        }
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("netWorkDelayNum", getNetWorkDelayNum());
            jsonObject.put("netWorkDelayMaxValue", getNetWorkDelayMaxValue());
            jsonObject.put("netWorkDelayAverageValue", getNetWorkDelayAverageValue());
            jsonObject.put("packetLossRateNum", getPacketLossRateNum());
            jsonObject.put("packetLossRateMaxValue", getPacketLossRateMaxValue());
            jsonObject.put("packetLossAverageValue", getPacketLossAverageValue());
            jsonObject.put("receiveFrameDelayNum", getReceiveFrameDelayNum());
            jsonObject.put("receiveFrameDelayMaxValue", getReceiveFrameDelayMaxValue());
            jsonObject.put("receiveFrameDelayAverageValue", getReceiveFrameDelayAverageValue());
            // Passed as the StringBuilder object itself rather than its string; when it is null
            // the key is simply absent.
            jsonObject.put("qualityChangeInfo", getQualityChangeInfo());

            jsonObject.put("reconnectNum", getReconnectNum());
            jsonObject.put("reconnectMaxNum", getReconnectMaxNum());
            // 8 is the initial value, meaning no reconnect was recorded
            jsonObject.put("reconnectMinNum", getReconnectMinNum() == 8 ? 0 : getReconnectMinNum());
            jsonObject.put("reconnectAverageNum", getReconnectAverageNum());
            jsonObject.put("reconnectMaxTime", getReconnectMaxTime());
            jsonObject.put("reconnectMinTime", getReconnectMinTime());
            jsonObject.put("reconnectMinAverageTime", getReconnectMinAverageTime());
            if (reconnectHistoryNum != null) {
                jsonObject.put("reconnectHistoryNum", getReconnectHistoryNum().toString());
            }
            if (reconnectHistoryTime != null) {
                jsonObject.put("reconnectHistoryTime", getReconnectHistoryTime().toString());
            }
        } catch (JSONException e) {
            // Returns the partially filled object instead of throwing, so a failed put only drops
            // the keys after it.
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
