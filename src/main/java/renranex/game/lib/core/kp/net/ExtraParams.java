/*
 * Holds the optional settings for one device apply request: readApplyParams fills it from a JSON
 * object, and RunnableApplyDevice later writes it into the request body. The three timeouts
 * default to -1 when absent, and the nested extInfo object supplies the pass-through data, the
 * mock info and the pretension value.
 */
package renranex.game.lib.core.kp.net;

import renranex.game.lib.core.log.Logger;

import org.json.JSONObject;

public class ExtraParams {

    /**
     * 可用时长
     */
    public long availableTimeOut;
    /**
     * 前台超时时间
     */
    public long foregroundTimeout;
    /**
     * 后台超时时间
     */
    public long backgroundTimeout;
    /**
     * 申请参数
     */
    public int applyPretensionValue;
    /**
     * 客户透传数据
     */
    public String extTransData;
    /**
     * vmsMockInfo 参数
     */
    public String vmsMockInfo;

    boolean queue = false;

    /**
     * A null extraInfo throws at the first optLong, and the outer catch logs it, so an object with
     * every field at its Java default is returned.
     */
    public static ExtraParams readApplyParams(JSONObject extraInfo) {
        ExtraParams extraParams = new ExtraParams();
        try {
            extraParams.availableTimeOut = extraInfo.optLong("availableTime", -1);
            extraParams.foregroundTimeout = extraInfo.optLong("foregroundTimeout", -1);
            extraParams.backgroundTimeout = extraInfo.optLong("backgroundTimeout", -1);

            try{
                JSONObject extInfo = extraInfo.optJSONObject("extInfo");
                // An absent or empty extInfo leaves both strings null and applyPretensionValue at
                // 0.
                if (extInfo != null && extInfo.length() > 0) {
                    extraParams.extTransData = extInfo.optString("extTransData", null);
                    extraParams.vmsMockInfo = extInfo.optString("vmsMockInfo", null);
                    // A non-numeric value makes parseInt throw. The inner catch logs it, and the
                    // two strings set just above stay set.
                    extraParams.applyPretensionValue = Integer.parseInt(extInfo.optString("applyPretensionValue", "0"));
                }
            }catch (Exception e){
                Logger.Error(e.getMessage());
            }

        } catch (Exception e) {
            Logger.Error(e.getMessage());
        }

        return extraParams;
    }
}
