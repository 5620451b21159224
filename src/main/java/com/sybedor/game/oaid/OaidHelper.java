/*
 * Loads a device identifier string into a static field, at most once per load call, from either a
 * cached preference or the MdidSdkHelper SDK. load returns early when BuildConfig.supportOaid is
 * off or when reflection cannot find the SDK classes. A stored "kp_mock_oaids" value is otherwise
 * used directly; without one, DemoHelper asks the SDK. The SDK's OnSupport callback builds a JSON
 * string holding oaid, vaid and aaid and hands it back through AppIdsUpdater, which caches and
 * stores it. get returns whatever has been set so far, which is null before load or while the SDK
 * has not answered.
 */
package com.sybedor.game.oaid;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.sybedor.game.BuildConfig;
import com.sybedor.game.utils.Logger;
import com.sybedor.game.utils.ProferencesUtils;
import com.sybedor.game.utils.StringUtil;

import org.json.JSONObject;

/**
 * 获取oaid号助手
 */
public class OaidHelper {
    /**
     * Holds the JSON text with all three ids, not a bare identifier, and may be written from the
     * SDK callback.
     */
    private static String oaid;

    /**
     * 厂商的sdk是否存在(存在才会调用厂商的sdk获取)
     */
    public static boolean isSupport() {
        boolean supported = false;
        try {
            // Class.forName throws when a class is absent rather than returning null, and the
            // Throwable catch also covers linkage errors. Reaching the assignment therefore means
            // both classes loaded.
            if (Class.forName("com.bun.miitmdid.core.MdidSdkHelper") != null
                    && Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener") != null) {
                supported = true;
            }
        } catch (Throwable throwable) {
            Logger.error("OaidHelper", "oaid unsupport " + throwable.getMessage());
        }
        return supported;
    }

    /**
     * 加载oaid(和初始化有关的调用都放在application的attachBasecontext调用)
     *
     * @param context applicaiton.attachBaseContext
     */
    public static void load(Context context) {
        if (!BuildConfig.supportOaid) {
            // 不支持oaid，不需要任何操作
            return;
        }

        if (!isSupport()) {
            // 没有sdk
            return;
        }

        // The null default marks "never stored"; any stored string, even an empty one, skips the
        // SDK.
        String oaids = ProferencesUtils.getString(context, "kp_mock_oaids", null);
        if (oaids == null) {
            DemoHelper demoHelper = new DemoHelper(new AppIdsUpdater() {
                public void OnIdsAvalid(boolean success, String ids) {
                    // success only mirrors the SDK's isSupport flag, so ids may be null here and
                    // null is then stored and cached. On failure nothing is stored, so the next
                    // load asks the SDK again.
                    if (success) {
                        ProferencesUtils.setString(context, "kp_mock_oaids", ids);
                        oaid = ids;
                    }
                }
            });

            // The answer may arrive later through OnSupport, so get called right after load can
            // still return null.
            demoHelper.getDeviceIds(context);
        } else {
            // 赋值oaid
            oaid = oaids;
        }
    }

    /**
     * 获取oaid，在{@link #load}之后调用
     */
    public static String get() {
        return oaid;
    }

    /**
     * 从cp sdk中获取oaid
     */
    static class DemoHelper implements IIdentifierListener {
        private AppIdsUpdater _listener;

        public DemoHelper(AppIdsUpdater listener) {
            _listener = listener;
        }

        public void getDeviceIds(final Context cxt) {
            long timeCost = System.currentTimeMillis();
            int errCode = CallFromReflect(cxt);
            long timeNeed = System.currentTimeMillis() - timeCost;

            // InitSdk 返回的错误码，出错时回调空结果
            if (errCode == 1008612) {
                // Every listed code except 1008614 reports failure at once; 1008614 leaves the
                // result to the SDK calling OnSupport later. A code outside this list produces no
                // callback from this method.
                OnSupport(false, null);
            } else if (errCode == 1008613) {
                OnSupport(false, null);
            } else if (errCode == 1008611) {
                OnSupport(false, null);
            } else if (errCode == 1008614) {
                // 结果稍后通过回调返回
            } else if (errCode == 1008615) {
                OnSupport(false, null);
            }

            Logger.info(getClass().getSimpleName(), "return value: " + String.valueOf(errCode));

        }

        private int CallFromReflect(Context cxt) {
            // Passes this helper as the listener, so the SDK delivers its result to OnSupport.
            return MdidSdkHelper.InitSdk(cxt, true, this);
        }

        /**
         * 得到设备的oaid call back
         *
         * @param isSupport 是否支持oaid，和错误码无关
         * @param idSupplier 得到的oaid，为空表示出错
         */
        public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
            String ids = null;

            // For oaid "abc", a null VAID and AAID "", the string is
            // {"oaid":"abc","vaid":"","aaid":""}. An empty or null oaid makes ids null even when
            // the other two exist.
            if (isSupport && idSupplier != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    String oaid = idSupplier.getOAID();
                    String VAID = idSupplier.getVAID();
                    String AAID = idSupplier.getAAID();
                    jsonObject.put("oaid", oaid != null ? oaid : "");
                    jsonObject.put("vaid", VAID != null ? VAID : "");
                    jsonObject.put("aaid", AAID != null ? AAID : "");
                    if (StringUtil.isEmpty(oaid)) {
                        ids = null;
                    }
                    else {
                        ids = jsonObject.toString();
                    }
                } catch (Exception e) {
                    // A JSON or supplier failure leaves ids null, but the listener is still called
                    // below with isSupport.
                    Logger.error(getClass().getSimpleName(), e.getMessage());
                }
            }
            if (_listener != null) {
                _listener.OnIdsAvalid(isSupport, ids);
            }
        }
    }

    /**
     * ids 更新监听者
     */
    interface AppIdsUpdater {
        /**
         * @param success 是否能获取设备的唯一id
         * @param ids 设备的唯一id
         */
        void OnIdsAvalid(boolean success, String ids);
    }
}
