/*
 * Base class for analytics events. Each event copies its identity fields from the shared BASE
 * template when it is constructed: device id, app uuid, tenant key, init and session ids, package,
 * pad code and user guid. Subclasses turn these fields into a JSON payload through getP and give a
 * type tag through getF. init fills BASE once per tenant key, so it must run before events are
 * created if they are to carry these values. send uses up one retry and passes the event to
 * MobClickAgent.
 */
package renranex.game.lib.core.analytics;

import java.util.Date;

import renranex.game.lib.core.analytics.event.ActionEvent;
import renranex.game.lib.core.bean.AppInfo;

import org.json.JSONObject;

public abstract class BaseEvent<T> implements Cloneable {

    /**
     * Shared template that every event copies in its constructor. While BASE itself is being
     * built, BASE is still null, so its own constructor copies nothing and its fields stay null
     * until init runs.
     */
    public static final ActionEvent BASE = new ActionEvent();

    protected String deviceid;

    protected String sessionid;

    protected String uid;

    protected String corpKey;

    protected String initid;

    protected JSONObject mReqParams;

    protected String pkgName;

    protected String padCode;

    protected String userGuid;

    /**
     * 需传入租户密钥
     *
     * @param corpKey
     */
    public synchronized void init(String corpKey) {
        // Calling init again with the same key after a completed init does nothing and keeps the
        // session id. A different key makes a new initid and session id and clears the package and
        // pad code.
        if (BASE.corpKey != null && BASE.initid != null && BASE.corpKey.equals(corpKey)) {
            return;
        }
        BASE.corpKey = corpKey;
        BASE.deviceid = AppInfo.getDeviceId();
        BASE.uid = AppInfo.getAppUuid();
        BASE.initid = createSessionId();
        BASE.sessionid = BASE.initid;
        BASE.padCode = null;
        BASE.pkgName = null;
    }

    public String getCorpKey() {
        return corpKey;
    }

    /**
     * Fields are copied at construction time, so later changes to BASE do not reach events that
     * already exist.
     */
    public BaseEvent(BaseEvent event) {
        if (event != null) {
            this.deviceid = event.deviceid;
            this.uid = event.uid;
            this.corpKey = event.corpKey;
            this.sessionid = event.sessionid;
            this.initid = event.initid;
            this.pkgName = event.pkgName;
            this.padCode = event.padCode;
            this.userGuid = event.userGuid;
        }
    }

    public static String createSessionId() {
        // Math.random() * 900 truncates to 0..899, so rand is always 100..999. For example, a time
        // of 5000 ms and rand 123 give "ar5000123".
        int rand = ((int) (Math.random() * 900)) + 100;
        String id = "" + new Date().getTime() + rand;
        return "ar" + id;
    }

    /**
     * 是否有重试机会
     */
    public int mRetryTimes = 2;

    public abstract String getF();

    public abstract JSONObject getP();

    /**
     * 发送成功后的回调，子类可重写
     */
    public void onSendSuccess(){

    }

    public String getInitId() {
        return initid;
    }

    public String getSessionId() {
        return sessionid;
    }

    public void setSessionId(String sessionid) {
        this.sessionid = sessionid;
    }

    public void setPadCode(String padCode) {
        this.padCode = padCode;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    /**
     * @return 上报地址
     */
    public String getRequestUrl() {
        // The kp.host system property replaces only the host part; the path is always /v3/collect.
        return System.getProperty("kp.host", "https://analytics.example") + "/v3/collect";
    }

    public void send() {
        // The count drops before sending, so from the starting value of 2 the first send leaves 1.
        mRetryTimes--;
        MobClickAgent.sendEvent(this);
    }

    public int getRetryTimes() {
        return mRetryTimes;
    }

    @Override
    public String toString() {
        return "f: " + getF() + ", p: " + getP().toString();
    }
}
