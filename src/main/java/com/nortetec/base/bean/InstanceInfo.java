/*
 * Turns a JSON server response into an instance description and chooses how to connect to it.
 * parse checks the response code, takes the first successList entry or the data object itself,
 * copies the scalar fields, and then fills the control, WebRTC control and remote endpoint lists
 * through parseControlList and parseRemoteList. chooseConnectionType then walks the stream modes
 * in order and returns the first transport whose first endpoint is complete, with "tcp" as the
 * fallback. A wrongly typed top-level field makes parse return null, while bad items inside the
 * lists or the stream mode list are skipped.
 */
package com.nortetec.base.bean;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstanceInfo {
    /**
     * 实例唯一标识
     */
    private String instanceCode;

    private String sessionId;

    /**
     * 游戏包名字
     */
    private String appPackageName;

    private String connectionType;

    /**
     * Default order of stream modes tried by chooseConnectionType when the response has no
     * non-empty streamModeList. Mode "3" is not in it, so the gateway transport is chosen only
     * when the server lists that mode.
     */
    private String[] streamModes = new String[]{"1", "2", "4"};

    /**
     * 控制信号地址
     */
    private List<ControlGroup> controlList = new ArrayList<>();
    /**
     * Filled from connData.webRtcControlList; chooseConnectionType looks only at its first group,
     * and only for mode "3".
     */
    private List<ControlGroup> webRtcControlList = new ArrayList<>();

    /**
     * May become null after parse, because parseRemoteList returns null when no entry could be
     * read; callers of getRemoteList must check for that.
     */
    private List<RemoteEndpoint> remoteList = new ArrayList<>();

    /**
     * The array order is the priority order that chooseConnectionType uses; a null or empty array
     * makes it fall straight back to "tcp".
     */
    public void setStreamModes(String[] modes) {
        this.streamModes = modes;
    }

    public String getInstanceCode() {
        return instanceCode;
    }

    public List<RemoteEndpoint> getRemoteList() {
        return remoteList;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String[] getStreamModes() {
        return streamModes;
    }

    public List<ControlGroup> getControlList() {
        return controlList;
    }

    public List<ControlGroup> getWebRtcControlList() {
        return webRtcControlList;
    }

    /**
     * For objects built by parse this holds one of "gw", "tcpP2P", "p2p" or "tcp"; for objects
     * built by hand it stays null until set.
     */
    public String getConnectionType() {
        return connectionType;
    }


    public void setRemoteList(List<RemoteEndpoint> remoteList) {
        this.remoteList = remoteList;
    }

    public void setControlList(List<ControlGroup> controlList) {
        this.controlList = controlList;
    }


    public void setInstanceCode(String instanceCode) {
        this.instanceCode = instanceCode;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }


    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setWebRtcControlList(List<ControlGroup> webRtcControlList) {
        this.webRtcControlList = webRtcControlList;
    }

    /**
     * Returns null when the text is not JSON, has no "code" key, has a non-zero code, has no
     * "data", carries only an errorList, or has a wrongly typed field outside the per-item lists.
     */
    public static InstanceInfo parse(String jsonString) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            return null;
        }

        // A response without "code" is not treated as success; control falls through to the final
        // return null.
        if (jsonObject.has("code")) {
            try {
                int respCode = jsonObject.getInt("code");
                if (respCode != 0) {
                    return null;
                }
                if (jsonObject.has("data")) {
                    JSONObject dataBean = jsonObject.getJSONObject("data");
                    // A non-empty successList replaces dataBean with its first entry, so the
                    // fields below are read from that entry and later entries are ignored. With
                    // neither list present, the fields are read from data itself.
                    JSONArray successList = dataBean.has("successList") ? dataBean.getJSONArray("successList") : null;
                    if (successList != null && successList.length() > 0) {
                        dataBean = successList.getJSONObject(0);
                    } else if (dataBean.has("errorList")) {
                        JSONArray errorList = dataBean.getJSONArray("errorList");
                        if (errorList != null && errorList.length() > 0) {
                            JSONObject errorBean = errorList.getJSONObject(0);
                            String errorMsg = null;
                            if (errorBean.has("errorMsg")) {
                                errorMsg = "only errorList errorMsg: " + errorBean.getString("errorMsg");
                            }
                            if (errorBean.has("errorCode")) {
                                errorMsg += "， errorCode: " + errorBean.getString("errorCode");
                            }
                            if (!TextUtils.isEmpty(errorMsg)) {
                                Log.e("InstanceInfoBean", errorMsg);
                            }
                        }
                        return null;
                    }

                    // Fields missing from the JSON stay null here, and the stream modes keep their
                    // default.
                    InstanceInfo instanceInfo = new InstanceInfo();
                    if (dataBean.has("instanceCode")) {
                        instanceInfo.setInstanceCode(dataBean.getString("instanceCode"));
                    }

                    if (dataBean.has("sessionId")) {
                        instanceInfo.setSessionId(dataBean.getString("sessionId"));
                    }

                    if (dataBean.has("appPackageName")) {
                        instanceInfo.setAppPackageName(dataBean.getString("appPackageName"));
                    }

                    if (dataBean.has("streamModeList")) {
                        // 保证这个读取失败的接口对大局不影响
                        try {
                            JSONArray streamModeList = dataBean.getJSONArray("streamModeList");
                            // An empty list leaves the default {"1", "2", "4"} in place. A
                            // malformed list is also dropped as a whole and keeps the default,
                            // because the array is set only after the loop finishes.
                            if (streamModeList != null && streamModeList.length() > 0) {
                                String[] streamModes = new String[streamModeList.length()];
                                for (int idx = 0; idx < streamModeList.length(); idx++) {
                                    streamModes[idx] = streamModeList.getString(idx);
                                }
                                instanceInfo.setStreamModes(streamModes);
                            }
                        } catch (JSONException ignored) {
                        }
                    }

                    // connData is optional. Without it, all three lists keep their empty defaults
                    // and chooseConnectionType ends with "tcp".
                    if (dataBean.has("connData")) {
                        JSONObject connData = dataBean.getJSONObject("connData");
                        if (connData != null) {
                            if (connData.has("controlList")) {
                                JSONArray controls = connData.getJSONArray("controlList");
                                List<ControlGroup> controlList = parseControlList(controls);
                                instanceInfo.setControlList(controlList);
                            }

                            if (connData.has("webRtcControlList")) {
                                JSONArray controls = connData.getJSONArray("webRtcControlList");
                                List<ControlGroup> controlList = parseControlList(controls);
                                instanceInfo.setWebRtcControlList(controlList);
                            }

                            if (connData.has("remoteList")) {
                                JSONArray remotePoints = connData.getJSONArray("remoteList");
                                List<RemoteEndpoint> remoteList = parseRemoteList(remotePoints);
                                instanceInfo.setRemoteList(remoteList);
                            }
                        }

                    }
                    // The choice must come after the lists are filled, since it checks the first
                    // entry of each list.
                    String connectionType = chooseConnectionType(instanceInfo);
                    if ("none".equals(connectionType)) {
                        return null;
                    }
                    instanceInfo.setConnectionType(connectionType);
                    return instanceInfo;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Reads each object in the array into a RemoteEndpoint, leaving absent fields unset. An entry
     * that is not an object, or that has a wrongly typed field, is logged and skipped. The list is
     * created lazily, so the result is null when the array is empty or no entry could be read.
     */
    private static List<RemoteEndpoint> parseRemoteList(JSONArray remoteList) {
        List<RemoteEndpoint> remoteEndpoints = null;
        if (remoteList != null && remoteList.length() > 0) {
            for (int idx = 0; idx < remoteList.length(); idx++) {
                try {
                    JSONObject point = remoteList.getJSONObject(idx);
                    if (point != null) {
                        RemoteEndpoint remoteEndpoint = new RemoteEndpoint();
                        if (point.has("remoteWsIp")) {
                            remoteEndpoint.setRemoteWsIp(point.getString("remoteWsIp"));
                        }
                        if (point.has("remoteWsPort")) {
                            remoteEndpoint.setRemoteWsPort(point.getInt("remoteWsPort"));
                        }
                        if (point.has("remoteUdpIp")) {
                            remoteEndpoint.setRemoteUdpIp(point.getString("remoteUdpIp"));
                        }
                        if (point.has("remoteUdpPort")) {
                            remoteEndpoint.setRemoteUdpPort(point.getInt("remoteUdpPort"));
                        }
                        if (point.has("remoteTcpIp")) {
                            remoteEndpoint.setRemoteTcpIp(point.getString("remoteTcpIp"));
                        }
                        if (point.has("remoteTcpPort")) {
                            remoteEndpoint.setRemoteTcpPort(point.getInt("remoteTcpPort"));
                        }
                        if (remoteEndpoints == null) {
                            remoteEndpoints = new ArrayList<>();
                        }
                        remoteEndpoints.add(remoteEndpoint);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return remoteEndpoints;
    }

    /**
     * Walks the stream modes in order and returns the first transport whose required endpoint data
     * is complete, looking only at the first entry of the relevant list; empty and unknown modes
     * are skipped. Example: with modes {"1", "2", "4"} and a first remote entry that holds only a
     * TCP ip and port 9000, mode "1" fails for lack of UDP and WebSocket data, mode "2" passes,
     * and "tcpP2P" is returned. When nothing passes, including when no modes are set, the result
     * is "tcp" even if the control list is empty.
     */
    private static String chooseConnectionType(InstanceInfo info) {
        // 默认均为控制信号方式
        if (info != null) {
            String[] streamModes = info.streamModes;
            if (streamModes != null && streamModes.length > 0) {
                for (String mode : streamModes) {
                    if (TextUtils.isEmpty(mode)) {
                        continue;
                    }
                    switch (mode) {
                        // The gateway transport needs the first WebRTC control group to have a
                        // first control entry with an ip and a positive port, plus a gateway with
                        // an ip and a positive port.
                        case "3":
                            if (info.webRtcControlList != null && info.webRtcControlList.size() > 0) {
                                ControlGroup controlInfo = info.webRtcControlList.get(0);
                                if (controlInfo != null && controlInfo.getInfoList() != null && controlInfo.getInfoList().size() > 0
                                        && !TextUtils.isEmpty(controlInfo.getInfoList().get(0).getControlIp())
                                        && controlInfo.getInfoList().get(0).getControlPort() > 0
                                        && controlInfo.getGateway() != null
                                        && !TextUtils.isEmpty(controlInfo.getGateway().getGatewayIp())
                                        && controlInfo.getGateway().getGatewayPort() > 0) {
                                    return "gw";
                                }
                            }
                            break;
                        // TCP peer-to-peer needs only the TCP ip and a positive TCP port on the
                        // first remote endpoint.
                        case "2":
                            if (info.remoteList != null && info.remoteList.size() > 0) {
                                RemoteEndpoint remoteEndpoint = info.remoteList.get(0);
                                if (remoteEndpoint != null
                                        && !TextUtils.isEmpty(remoteEndpoint.getRemoteTcpIp())
                                        && remoteEndpoint.getRemoteTcpPort() > 0) {
                                    return "tcpP2P";
                                }
                            }
                            break;
                        // UDP peer-to-peer needs both the UDP address and the WebSocket address of
                        // the first remote endpoint, each with a positive port.
                        case "1":
                            if (info.remoteList != null && info.remoteList.size() > 0) {
                                RemoteEndpoint remoteEndpoint = info.remoteList.get(0);
                                if (remoteEndpoint != null
                                        && !TextUtils.isEmpty(remoteEndpoint.getRemoteUdpIp())
                                        && remoteEndpoint.getRemoteUdpPort() > 0
                                        && !TextUtils.isEmpty(remoteEndpoint.getRemoteWsIp())
                                        && remoteEndpoint.getRemoteWsPort() > 0) {
                                    return "p2p";
                                }
                            }
                            break;
                        // Plain control-signal TCP needs the first entry of the first control
                        // group to have an ip and a positive port.
                        case "4":
                            if (info.controlList != null && info.controlList.size() > 0) {
                                ControlGroup controlInfo = info.controlList.get(0);
                                if (controlInfo != null && controlInfo.getInfoList() != null && controlInfo.getInfoList().size() > 0
                                        && !TextUtils.isEmpty(controlInfo.getInfoList().get(0).getControlIp())
                                        && controlInfo.getInfoList().get(0).getControlPort() > 0) {
                                    return "tcp";
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        return "tcp";
    }

    /**
     * Always returns a list, never null. An entry that is not an object, or whose group fails to
     * parse, is left out, so the list can be shorter than the array.
     */
    private static List<ControlGroup> parseControlList(JSONArray controlList) {
        List<ControlGroup> controlInfoList = new ArrayList<>();
        if (controlList != null && controlList.length() > 0) {
            for (int idx = 0; idx < controlList.length(); idx++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = controlList.getJSONObject(idx);
                    ControlGroup controlInfo = parseControl(jsonObject);
                    if (controlInfo != null) {
                        controlInfoList.add(controlInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return controlInfoList;
    }

    /**
     * Builds one group from its control entries and optional gateway. If both "controlInfoList"
     * and "webRtcControlInfoList" exist, the WebRTC list wins, because it is read second and
     * replaces the first. Any wrongly typed value, such as a gateway that is not an object,
     * discards the whole group by returning null.
     */
    private static ControlGroup parseControl(JSONObject jsonObject) {
        ControlGroup info = new ControlGroup();
        try {
            if (jsonObject.has("controlCode")) {
                info.setControlCode(jsonObject.getString("controlCode"));
            }

            JSONArray controlInfoList = null;
            if (jsonObject.has("controlInfoList")) {
                controlInfoList = jsonObject.getJSONArray("controlInfoList");
            }

            if (jsonObject.has("webRtcControlInfoList")) {
                controlInfoList = jsonObject.getJSONArray("webRtcControlInfoList");
            }
            if (controlInfoList != null) {
                for (int idx = 0; idx < controlInfoList.length(); idx++) {
                    // Entries are added even when the ip or port is missing; chooseConnectionType
                    // rejects such entries later when it checks the first one.
                    ControlInfo controlInfo = new ControlInfo();

                    if (controlInfoList.getJSONObject(idx).has("controlIp")) {
                        controlInfo.setControlIp(controlInfoList.getJSONObject(idx).getString("controlIp"));
                    }
                    if (controlInfoList.getJSONObject(idx).has("controlPort")) {
                        controlInfo.setControlPort(controlInfoList.getJSONObject(idx).getInt("controlPort"));
                    }
                    if (controlInfoList.getJSONObject(idx).has("traceServer")) {
                        controlInfo.setTraceServer(controlInfoList.getJSONObject(idx).getString("traceServer"));
                    }

                    info.getInfoList().add(controlInfo);
                }
            }
            // Without a "gateway" key the group keeps a null gateway, which rules it out for mode
            // "3".
            if (jsonObject.has("gateway")) {
                GatewayInfo gatewayInfo = new GatewayInfo();
                JSONObject gatewayJson = jsonObject.getJSONObject("gateway");
                if (gatewayJson.has("gatewayIp")) {
                    gatewayInfo.setGatewayIp(gatewayJson.getString("gatewayIp"));
                }
                if (gatewayJson.has("gatewayPort")) {
                    gatewayInfo.setGatewayPort(gatewayJson.getInt("gatewayPort"));
                }
                info.setGateway(gatewayInfo);
            }
            return info;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
