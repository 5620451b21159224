/*
 * Collects one playback session's client-side tracking record and serializes it to a JSON string.
 * Most setters are write-once: they assign only while the field still holds its unset marker (zero
 * or negative for times and counts, -1 for the link results, empty text for strings), so the first
 * accepted value wins and later reports are ignored. Identity fields such as session id, package
 * name and versions overwrite freely, and stop and play times can also be cleared by passing a
 * non-positive value. freeTime must be set before setPlayTime, because play time is reduced by it
 * at the moment it is stored. toString reads every field through its getter and nests the client
 * OS and decode-change objects as JSON.
 */
package com.baidu.armvm.tracking;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseInfo {

    private static final String TAG = "BaseInfo";

    /**
     * There is no setter for sdkType in this class, so this default is what toString always
     * reports for it.
     */
    private String sdkType = "Android";
    private String sdkVersion;
    private String soVersion;

    private String cloudPhoneType = "android";

    private String sessionId;

    /**
     * Created eagerly so toString can call its toString without a null check; with no setter, the
     * only access is getClientOsInfo, which hands out this same instance for in-place changes.
     */
    private ClientOsInfo clientOsInfo = new ClientOsInfo();
    private String packageName;
    private String padCode;
    private String logFile;

    private long startPlayTime;

    /**
     * -1 marks a link result not reported yet; the matching setter accepts a value only while the
     * field is still -1, so the first outcome sticks, and toString reports -1 if none arrived.
     */
    private int tcpLinkConnectResult = -1;
    private long tcpConnectTime;

    private int signalLinkConnectResult = -1;
    private long signalConnectTime;

    private int webrtcLinkConnectResult = -1;
    private long webrtcLinkConnectTime;

    private long firstFrameTime;
    private long firstFrameReceiveTime;

    private long cloudEncodeType;

    private String sdkDecodeType;

    private int bitrate;
    private int fps;
    private String resolution;

    /**
     * Unlike most string fields, setVideoStreamingType overwrites this default unconditionally.
     */
    private String videoStreamingType = "VideoStreaming";
    private String streamingProtocol;
    private String outputFormat;

    /**
     * Optional; while it stays null, toString leaves the key out instead of failing on it.
     */
    private DecodeChangeInfo decodeChangeInfo;

    private String surfaceResolution;

    private long stopPlayTime;

    private long playTime;

    public int getBitrate() {
        return bitrate;
    }

    public ClientOsInfo getClientOsInfo() {
        return clientOsInfo;
    }

    public long getCloudEncodeType() {
        return cloudEncodeType;
    }

    public String getCloudPhoneType() {
        return cloudPhoneType;
    }

    public DecodeChangeInfo getDecodeChangeInfo() {
        return decodeChangeInfo;
    }

    public long getFirstFrameReceiveTime() {
        return firstFrameReceiveTime;
    }

    public long getFirstFrameTime() {
        return firstFrameTime;
    }

    public int getFps() {
        return fps;
    }

    public String getLogFile() {
        return logFile;
    }

    public String getOutputFormat() {
        return outputFormat;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPadCode() {
        return padCode;
    }

    public long getPlayTime() {
        return playTime;
    }

    public String getResolution() {
        return resolution;
    }

    public String getSdkDecodeType() {
        return sdkDecodeType;
    }

    public String getSdkType() {
        return sdkType;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getSignalConnectTime() {
        return signalConnectTime;
    }

    public int getSignalLinkConnectResult() {
        return signalLinkConnectResult;
    }

    public String getSoVersion() {
        return soVersion;
    }

    public long getStartPlayTime() {
        return startPlayTime;
    }

    public long getStopPlayTime() {
        return stopPlayTime;
    }

    public String getStreamingProtocol() {
        return streamingProtocol;
    }

    public String getSurfaceResolution() {
        return surfaceResolution;
    }

    public long getTcpConnectTime() {
        return tcpConnectTime;
    }

    public int getTcpLinkConnectResult() {
        return tcpLinkConnectResult;
    }

    public String getVideoStreamingType() {
        return videoStreamingType;
    }

    public int getWebrtcLinkConnectResult() {
        return webrtcLinkConnectResult;
    }

    public long getWebrtcLinkConnectTime() {
        return webrtcLinkConnectTime;
    }

    /**
     * A positive bitrate already stored is kept; a zero or negative stored value leaves the slot
     * open, so calling with 0 first does not lock it.
     */
    public void setBitrate(int bitrate) {
        if (this.bitrate <= 0) {
            this.bitrate = bitrate;
        }
    }

    public void setCloudEncodeType(long cloudEncodeType) {
        if (this.cloudEncodeType <= 0) {
            this.cloudEncodeType = cloudEncodeType;
        }
    }

    public void setDecodeChangeInfo(DecodeChangeInfo decodeChangeInfo) {
        this.decodeChangeInfo = decodeChangeInfo;
    }

    public void setFirstFrameReceiveTime(long firstFrameReceiveTime) {
        if (this.firstFrameReceiveTime <= 0) {
            this.firstFrameReceiveTime = firstFrameReceiveTime;
        }
    }

    public void setFirstFrameTime(long firstFrameTime) {
        if (this.firstFrameTime <= 0) {
            this.firstFrameTime = firstFrameTime;
        }
    }

    public void setFps(int fps) {
        if (this.fps <= 0) {
            this.fps = fps;
        }
    }

    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    public void setOutputFormat(String outputFormat) {
        // TextUtils.isEmpty treats null and "" alike, so an empty value never locks the field and
        // the first non-empty value sticks.
        if (TextUtils.isEmpty(this.outputFormat)) {
            this.outputFormat = outputFormat;
        }
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPadCode(String padCode) {
        this.padCode = padCode;
    }

    public void setPlayTime(long playTime) {
        // Unlike the write-once setters, a non-positive argument always passes this guard, which
        // lets a caller reset play time; a positive value is accepted only while the stored one is
        // not positive.
        if (this.playTime <= 0 || playTime <= 0) {
            // Idle time is excluded from the recorded play time when it fits.
            if (playTime > 0 && playTime > freeTime) {
                // With playTime 60000 and freeTime 15000 this stores 45000; freeTime is read at
                // this moment, so a later setFreeTime does not change the stored result.
                this.playTime = playTime - freeTime;
                return;
            }
            // Reached when playTime is not positive or does not exceed freeTime, e.g. 10000
            // against freeTime 15000 stores 10000 unchanged rather than a negative value.
            this.playTime = playTime;
        }
    }

    public void setResolution(String resolution) {
        if (TextUtils.isEmpty(this.resolution)) {
            this.resolution = resolution;
        }
    }

    public void setSdkDecodeType(String sdkDecodeType) {
        if (TextUtils.isEmpty(this.sdkDecodeType)) {
            this.sdkDecodeType = sdkDecodeType;
        }
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSignalConnectTime(long signalConnectTime) {
        if (this.signalConnectTime <= 0) {
            this.signalConnectTime = signalConnectTime;
        }
    }

    public void setSignalLinkConnectResult(int signalLinkConnectResult) {
        // Only -1 counts as unset here, so a stored 0 is kept, unlike the time setters where 0 is
        // still overwritable.
        if (this.signalLinkConnectResult == -1) {
            this.signalLinkConnectResult = signalLinkConnectResult;
        }
    }

    public void setSoVersion(String soVersion) {
        this.soVersion = soVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setStartPlayTime(long startPlayTime) {
        if (this.startPlayTime <= 0) {
            this.startPlayTime = startPlayTime;
        }
    }

    public void setStopPlayTime(long stopPlayTime) {
        // Same reset rule as setPlayTime: a non-positive argument always clears the value, a
        // positive one only fills an unset field.
        if (this.stopPlayTime <= 0 || stopPlayTime <= 0) {
            this.stopPlayTime = stopPlayTime;
        }
    }

    public void setStreamingProtocol(String streamingProtocol) {
        if (TextUtils.isEmpty(this.streamingProtocol)) {
            this.streamingProtocol = streamingProtocol;
        }
    }

    public void setSurfaceResolution(String surfaceResolution) {
        if (TextUtils.isEmpty(this.surfaceResolution)) {
            this.surfaceResolution = surfaceResolution;
        }
    }

    public void setTcpConnectTime(long tcpConnectTime) {
        if (this.tcpConnectTime <= 0) {
            this.tcpConnectTime = tcpConnectTime;
        }
    }

    public void setTcpLinkConnectResult(int tcpLinkConnectResult) {
        if (this.tcpLinkConnectResult == -1) {
            this.tcpLinkConnectResult = tcpLinkConnectResult;
        }
    }

    public void setVideoStreamingType(String videoStreamingType) {
        this.videoStreamingType = videoStreamingType;
    }

    public void setWebrtcLinkConnectResult(int webrtcLinkConnectResult) {
        if (this.webrtcLinkConnectResult == -1) {
            this.webrtcLinkConnectResult = webrtcLinkConnectResult;
        }
    }

    public void setWebrtcLinkConnectTime(long webrtcLinkConnectTime) {
        if (this.webrtcLinkConnectTime <= 0) {
            this.webrtcLinkConnectTime = webrtcLinkConnectTime;
        }
    }

    public void setCloudPhoneType(String cloudPhoneType) {
        this.cloudPhoneType = cloudPhoneType;
    }

    /**
     * Subtracted from play time inside setPlayTime; it has no write-once guard, so the latest
     * value set before setPlayTime is the one used.
     */
    private long freeTime;

    public void setFreeTime(long freeTime) {
        this.freeTime = freeTime;
    }

    public long getFreeTime() {
        return freeTime;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put removes the key when the value is null, so unset string fields are
            // left out of the output rather than written as null.
            jsonObject.put("sdkType", getSdkType());
            jsonObject.put("sdkVersion", getSdkVersion());
            jsonObject.put("soVersion", getSoVersion());
            jsonObject.put("cloudPhoneType", getCloudPhoneType());
            jsonObject.put("sessionId", getSessionId());
            // Re-parses the nested object's string form, so ClientOsInfo.toString must return
            // valid JSON object text or a JSONException skips every later key.
            jsonObject.put("clientOsInfo", new JSONObject(getClientOsInfo().toString()));
            jsonObject.put("packageName", getPackageName());
            jsonObject.put("padCode", getPadCode());
            jsonObject.put("logFile", getLogFile());
            jsonObject.put("startPlayTime", getStartPlayTime());
            jsonObject.put("tcpLinkConnectResult", getTcpLinkConnectResult());
            jsonObject.put("tcpConnectTime", getTcpConnectTime());
            jsonObject.put("signalLinkConnectResult", getSignalLinkConnectResult());
            jsonObject.put("signalConnectTime", getSignalConnectTime());
            jsonObject.put("webrtcLinkConnectResult", getWebrtcLinkConnectResult());
            jsonObject.put("webrtcLinkConnectTime", getWebrtcLinkConnectTime());
            jsonObject.put("firstFrameTime", getFirstFrameTime());
            jsonObject.put("firstFrameReceiveTime", getFirstFrameReceiveTime());
            jsonObject.put("cloudEncodeType", getCloudEncodeType());
            jsonObject.put("sdkDecodeType", getSdkDecodeType());
            jsonObject.put("bitrate", getBitrate());
            jsonObject.put("fps", getFps());
            jsonObject.put("resolution", getResolution());
            jsonObject.put("videoStreamingType", getVideoStreamingType());
            jsonObject.put("streamingProtocol", getStreamingProtocol());
            jsonObject.put("outputFormat", getOutputFormat());
            // decodeChangeInfo may never be set, hence the null check; the same re-parse rule as
            // clientOsInfo applies to its toString.
            if (decodeChangeInfo != null) {
                jsonObject.put("decodeChangeInfo", new JSONObject(getDecodeChangeInfo().toString()));
            }
            jsonObject.put("surfaceResolution", getSurfaceResolution());
            jsonObject.put("stopPlayTime", getStopPlayTime());
            jsonObject.put("playTime", getPlayTime());

        } catch (JSONException e) {
            // Printing and falling through returns whatever keys were added before the failure
            // instead of throwing to the caller.
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
