/*
 * Holds app and device identity for the whole process. init builds a single instance from a
 * Context and a parameter map, and the static getters read from that instance. At construction it
 * takes the SDK version fields, oaid and channel from the map. It then resolves a persistent
 * device id, an app uuid kept in preferences, a user agent string and the app version name from
 * manifest meta-data. The analytics events read these getters when they build their payloads.
 */
package renranex.game.lib.core.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Map;
import java.util.UUID;

import renranex.game.lib.core.BuildConfig;
import renranex.game.lib.core.log.Logger;
import renranex.game.lib.core.utils.DeviceUtils;
import renranex.game.lib.core.utils.FileUtils;
import renranex.game.lib.core.utils.Md5Util;
import renranex.game.lib.core.utils.PreferencesUtils;

/**
 * 应用与设备信息
 **/
public class AppInfo {

    public final int coreVerCode;
    public final String coreVerName;
    public String sdkVerName;
    public int sdkVerCode;
    public String sdkVerType;
    public String channel;
    private String deviceId;
    private String oaid;
    private String appUuid;
    private Context context;
    private String appVerName;
    private String userAgent;

    private static AppInfo info;

    public static void init(Context context, Map<String, Object> params) {
        // Only the first call creates the instance; later calls are ignored, even with different
        // params.
        if (info == null) {
            info = new AppInfo(context, params);
        }
    }

    public static AppInfo getInstance() {
        return info;
    }

    private AppInfo(Context context, Map<String, Object> params) {
        this.context = context;
        // The three SDK fields share one try block. A null map or a value of the wrong type throws
        // and leaves the rest of the block unset. For example, an Integer sdkVerName leaves
        // sdkVerName and sdkVerType null and sdkVerCode 0.
        try {
            sdkVerName = params.containsKey("sdkVerName") ? (String) params.get("sdkVerName") : "";
            sdkVerCode = params.containsKey("sdkVerCode") ? (int) params.get("sdkVerCode") : 1;
            sdkVerType = params.containsKey("sdkVerType") ? (String) params.get("sdkVerType") : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            oaid = params.containsKey("oaid") ? (String) params.get("oaid") : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            channel = params.containsKey("channel") ? (String) params.get("channel") : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        coreVerCode = BuildConfig.VERSION_CODE;
        coreVerName = BuildConfig.VERSION_NAME;
        // Runs after sdkVerName is assigned because initUserAgent embeds it.
        initData();
    }

    private void initData() {
        initDeviceId();
        initAppUuid();
        initUserAgent();
        initMateData();
    }

    private void initMateData() {
        if (context == null)
            return;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            try {
                // If the manifest has no meta-data, metaData is null, so the error is logged and
                // appVerName stays null.
                appVerName = applicationInfo.metaData.getString("BASE_APP_VERSION_NAME");
            } catch (Exception e) {
                Logger.Error(e.getLocalizedMessage());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initUserAgent() {
        String localSystemData = "";
        try {
            String httpAgent = System.getProperty("http.agent");
            if (httpAgent != null) {
                // Keeps the text from the first "(". For example, "Dalvik/2.1.0 (Linux; U; Android
                // 11)" gives "(Linux; U; Android 11)". With no "(", indexOf returns -1, substring
                // throws, and the suffix stays empty.
                localSystemData = httpAgent.substring(httpAgent.indexOf("("));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        userAgent = "KPClient/" + sdkVerName + " " + localSystemData;
    }

    private void initDeviceId() {
        // The lookup order is preferences, then a file named by the MD5 of the key, then
        // DeviceUtils. Only an id newly obtained from DeviceUtils is saved to preferences; an id
        // recovered from the file is not written back.
        deviceId = PreferencesUtils.getString(context, KEY_EVENT_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = FileUtils.readSDFile(Md5Util.md5(KEY_EVENT_DEVICE_ID));
        }
        if (deviceId == null) {
            deviceId = DeviceUtils.getDeviceId(context);
            if (deviceId != null) {
                PreferencesUtils.setString(context, KEY_EVENT_DEVICE_ID, deviceId);
            }
        }
        // The file is written only when it is missing, so an existing file is never overwritten,
        // even if preferences hold a different id.
        if (!FileUtils.existSDFile(Md5Util.md5(KEY_EVENT_DEVICE_ID)) && deviceId != null) {
            FileUtils.writeSDFile(Md5Util.md5(KEY_EVENT_DEVICE_ID), deviceId);
        }
    }

    private void initAppUuid() {
        appUuid = PreferencesUtils.getString(context, KEY_EVENT_APP_UUID, null);
        if (appUuid == null) {
            // The MD5 of a random UUID is saved to preferences, so later launches reuse the same
            // value while preferences are kept.
            appUuid = Md5Util.md5(UUID.randomUUID().toString());
            if (appUuid != null) {
                PreferencesUtils.setString(context, KEY_EVENT_APP_UUID, appUuid);
            }
        }
    }

    /**
     * Every static getter returns null until init has created the instance.
     */
    public static String getDeviceId() {
        return info != null ? info.deviceId : null;
    }

    public static String getAppUuid() {
        return info != null ? info.appUuid : null;
    }

    public static String getOaid() {
        return info != null ? info.oaid : null;
    }

    public static String getUserAgent() {
        return info != null ? info.userAgent : null;
    }

    public static String getSdkVerName() {
        return info != null ? info.sdkVerName : null;
    }

    public static String getSdkVerType() {
        return info != null ? info.sdkVerType : null;
    }

    public static String getChannel() {
        return info != null ? info.channel : null;
    }

    public static String getAppVersionName() {
        return info != null ? info.appVerName : null;
    }

    public static final String KEY_EVENT_DEVICE_ID = "kp_kit_base_deviceid";

    public static final String KEY_EVENT_APP_UUID = "kp_kit_base_appuuid";

    @Override
    public String toString() {
        return "AppInfo{" +
                "context=" + context +
                ", deviceId='" + deviceId + '\'' +
                ", appUuid='" + appUuid + '\'' +
                ", userAgent='" + userAgent + '\'' +
                ", sdkVerName='" + sdkVerName + '\'' +
                ", sdkVerCode='" + sdkVerCode + '\'' +
                ", coreVerName='" + coreVerName + '\'' +
                ", coreVerCode='" + coreVerCode + '\'' +
                ", appVerName='" + appVerName + '\'' +
                '}';
    }
}
