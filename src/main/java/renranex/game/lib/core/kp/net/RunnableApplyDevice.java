/*
 * Performs one device-apply request on a worker thread. run builds the JSON body from the
 * constructor arguments, POSTs it to Urls.getConnectUrl() and parses the reply. When a callback is
 * given, it gets one outcome per run. Transport problems become non-zero ResponseResult codes. A
 * successful body is parsed into PassDeviceResponseBean, whose own code then selects success, busy
 * (10003) or error.
 */
package renranex.game.lib.core.kp.net;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import renranex.game.lib.core.err.ErrorCode;
import renranex.game.lib.core.inter.Constants;
import renranex.game.lib.core.log.Logger;

import org.json.JSONObject;

/**
 * Description:申请接口网络通信
 */
public class RunnableApplyDevice implements Runnable {
    private PassCMWCallback callback;
    private String corpKey;
    private String deviceId;
    private String pkgName;
    private String uid;
    private String traceid;
    private int libSupport;
    private ExtraParams extraParams;
    /**
     * Message placed in ResponseResult.msg for an empty request body, an HTTP 408, another non-200
     * status or an empty reply.
     */
    public static final String defaultErrorMsg = "服务异常，请稍后再试";

    public RunnableApplyDevice(String corpKey, String deviceId, String pkgName, int libSupport, String appUid, String traceid,ExtraParams extraParams, PassCMWCallback callback) {
        this.callback = callback;
        this.corpKey = corpKey;
        this.deviceId = deviceId;
        this.pkgName = pkgName;
        this.uid = appUid;
        this.traceid = traceid;
        this.libSupport = libSupport;
        this.extraParams = extraParams;
    }

    @Override
    public void run() {
        // If JSON building fails this is "", which requestDevicePost rejects with code 1 before
        // opening any connection.
        String postParams = createPassParams(corpKey, deviceId, pkgName, uid, traceid, extraParams);
        ResponseResult responseResult = requestDevicePost(postParams);
        if (responseResult == null) {
            if (callback != null) {
                callback.callback(Constants.ERROR_CALL_API, null,ErrorCode.CODE_APPLY_DEVICE_API_RESULT, "Api result is null");
            }
            return;
        }

        // Code 0 means HTTP 200 with a non-empty first line, and msg then holds that raw body
        // text.
        if (responseResult.code == 0) {
            // 成功
            PassDeviceResponseBean passDeviceResponseBean = buildPassDeviceBean(responseResult.msg);
            // Null here means the body was not valid JSON.
            if (passDeviceResponseBean == null) {
                if (callback != null) {
                    callback.callback(Constants.APPLY_DEVICE_ERROR, null, ErrorCode.CODE_APPLY_DEVICE_API_JSON, "Build device bean error");
                }
                return;
            }
            if (passDeviceResponseBean.code == 0) {
                if (callback != null) {
                    callback.callback(Constants.APPLY_DEVICE_SUCCESS, passDeviceResponseBean.data, ErrorCode.CODE_SUCCESS, "");
                }
            } else if(passDeviceResponseBean.code == 10003){
                Logger.Error("无空闲设备,code = " + passDeviceResponseBean.code + "; errorMsg = " + passDeviceResponseBean.msg);
                //无空闲设备
                if (callback != null) {
                    // The busy case still passes data, and the message is the raw response body
                    // rather than the parsed msg field.
                    callback.callback(Constants.APPLY_DEVICE_BUSY, passDeviceResponseBean.data, passDeviceResponseBean.code, responseResult.msg);
                }
            }else {
                Logger.Error("申请失败,code = " + passDeviceResponseBean.code + "; errorMsg = " + passDeviceResponseBean.msg);

                //申请失败-无会话状态码
                if (callback != null) {
                    callback.callback(Constants.APPLY_DEVICE_ERROR, null, passDeviceResponseBean.code, responseResult.msg);
                }
            }

        } else {
            // 失败-无会话状态码
            Logger.Error("申请设备接口失败,code = " + responseResult.code + "; errorMsg = " + responseResult.msg);
            if (callback != null) {
                // The transport code is handed to the callback as the error code: 1 for an empty
                // request body, 2 for HTTP 408, 3 for any other status, an empty reply or an
                // exception.
                callback.callback(Constants.APPLY_DEVICE_ERROR, null, responseResult.code, responseResult.msg);
            }
        }

    }

    /**
     * 进行网络POST请求
     *
     * @param jsonStr json字符串
     * @return
     */
    private ResponseResult requestDevicePost(String jsonStr) {
        ResponseResult responseResult = new ResponseResult();
        if (jsonStr == null || "".equals(jsonStr.trim())) {
            Logger.Error("jsonStr is null or empty");
            responseResult.code = 1;
            responseResult.msg = defaultErrorMsg;
            return responseResult;
        }

        String urlPath = Urls.getConnectUrl();
        URL url = null;
        String result = null;

        // 请求参数含申请密钥，不写入日志
        Logger.Info(urlPath);

        // -收/取信息流
        InputStream is = null;
        InputStreamReader in = null;
        BufferedReader reader = null;
        OutputStream os = null;
        HttpURLConnection conn = null;

        try {
            url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();

            // Connecting and reading each time out after 15 seconds. A timeout throws and ends as
            // code 3 with the exception message.
            conn.setConnectTimeout(1000 * 15);// 超时时间
            conn.setReadTimeout(1000 * 15);
            conn.setRequestMethod("POST");// 请求类型

            conn.setDoOutput(true);// 允许输出
            conn.setDoInput(true);

            conn.setUseCaches(false);
            // 请求头添加字段
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("accept", "application/json");

            byte[] entitydatas = jsonStr.getBytes();
            // Content-Length is the byte count of the encoded body, not its character count.
            conn.setRequestProperty("Content-Length", String.valueOf(entitydatas.length));

            os = conn.getOutputStream();
            os.write(entitydatas);

            // 必须写,否则发送数据报
            os.flush();

            // getResponseCode completes the request and blocks until the status line arrives or
            // the read timeout expires.
            int resultCode = conn.getResponseCode();
            Logger.Info("conn:" + resultCode);
            if (resultCode == HttpURLConnection.HTTP_OK) {
                // 读取信息字节流
                is = conn.getInputStream();

                in = new InputStreamReader(is);
                reader = new BufferedReader(in);

                // 服务器返回的是字符串
                result = reader.readLine();

                Logger.Info("result=" + result);
                if (result == null || "".equals(result.trim())) {
                    responseResult.code = 3;
                    responseResult.msg = defaultErrorMsg;
                } else {
                    responseResult.code = 0;
                    responseResult.msg = result;
                }


            } else if (resultCode == 408) {
                responseResult.code = 2;
                responseResult.msg = defaultErrorMsg;
            } else {
                responseResult.code = 3;
                responseResult.msg = defaultErrorMsg;
            }

        } catch (Exception ex) {
            responseResult.code = 3;
            // Any exception, including an invalid URL or a refused connection, ends here. Its
            // message becomes msg and may be null.
            responseResult.msg = ex.getMessage();
        } finally {
            // Closing the reader chain also closes the underlying input stream. disconnect then
            // releases the connection.
            try {
                if (os != null) {
                    os.close();
                }
                if (in != null) {
                    in.close();
                }
                if (reader != null) {
                    reader.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return responseResult;
    }


    /**
     * 生成申请接口的参数
     *
     * @param corpKey
     * @param deviceId
     * @param pkgName
     * @param uid
     * @param traceid
     * @return
     */
    private String createPassParams(String corpKey, String deviceId, String pkgName, String uid, String traceid, ExtraParams extraParams) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("corpKey", corpKey);
            jsonObject.put("pkgName", pkgName);
            jsonObject.put("clntType", "ANDR");
            jsonObject.put("protocol", "ws");
            jsonObject.put("uuid", uid);
            // ts is the current time in epoch milliseconds, taken when the body is built, not when
            // it is sent.
            jsonObject.put("ts", System.currentTimeMillis());
            jsonObject.put("traceid", traceid);
            jsonObject.put("supportLibs", libSupport);
            // A null or empty deviceId is sent as an empty string, so the key is always present.
            if (deviceId != null && deviceId.length() > 0) {
                jsonObject.put("deviceId", deviceId);
            } else {
                jsonObject.put("deviceId", "");
            }
            jsonObject.put("baseSdkVersion", "2.3.9");
            //补充pretension字段
            if (extraParams != null && extraParams.applyPretensionValue > 0) {
                jsonObject.put("pretension", extraParams.applyPretensionValue);
            } else {
                jsonObject.put("pretension", 2); //默认值2
            }

            // extra is sent whenever extraParams exists, even as {}. Timeouts of -1 or 0 are left
            // out, and keys are renamed, e.g. availableTimeOut becomes availablePlaytime.
            if (extraParams != null) {
                JSONObject extra = new JSONObject();
                if (extraParams.availableTimeOut > 0) {
                    extra.put("availablePlaytime", extraParams.availableTimeOut);
                }
                if (extraParams.foregroundTimeout > 0) {
                    extra.put("foregroundTimeOut", extraParams.foregroundTimeout);
                }
                if (extraParams.backgroundTimeout > 0) {
                    extra.put("backgroundTimeOut", extraParams.backgroundTimeout);
                }
                //透传参数
                if (extraParams.extTransData != null) {
                    extra.put("transferInfo", extraParams.extTransData);
                }
                //vmsMockInfo扩展数据字段
                if(extraParams.vmsMockInfo != null){
                    extra.put("vmsMockInfo", extraParams.vmsMockInfo);
                }
                jsonObject.put("extra", extra);
            }
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * json字符串转 PassDeviceResponseBean
     *
     * @return
     */
    private PassDeviceResponseBean buildPassDeviceBean(String result) {
        try {
            PassDeviceResponseBean passDeviceResponseBean = new PassDeviceResponseBean();
            JSONObject jsonObject = new JSONObject(result);
            passDeviceResponseBean.code = JsonUtils.optInt(jsonObject, "code");
            passDeviceResponseBean.msg = JsonUtils.optString(jsonObject, "msg");
            passDeviceResponseBean.ts = JsonUtils.optLong(jsonObject, "ts");

            // data is serialized and parsed again by ModleUtils. A non-object data, such as a
            // string or JSON null, yields a null data while the bean itself is still returned.
            if (jsonObject.has("data")) {
                Object passDataJsonObject = jsonObject.get("data");
                passDeviceResponseBean.data = ModleUtils.buildPassDeviceDataBean(passDataJsonObject.toString());
            }
            return passDeviceResponseBean;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is returned only when the body itself is not a valid JSON object.
        return null;
    }
}
