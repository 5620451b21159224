/*
 * Defines the analytic event codes as string constants whose values match their own names, so an
 * event name reads the same in code and in any recorded output. The names are grouped by prefix:
 * ACCOUNT_ for login, registration and account-dialog steps, PAY_ and THIRDPAY_ for payment steps,
 * and ACTIVITY_ for login and auth checks.
 */
package renranex.mini.cp.analytic;

/**
 * These are compile-time constants, so Java inlines their values into the classes that use them;
 * after changing a value, every user must be recompiled.
 */
public class EventCode {
    public static final String ACCOUNT_FORGET_CLICK = "ACCOUNT_FORGET_CLICK";
    public static final String ACCOUNT_CACHELOGIN_OK = "ACCOUNT_CACHELOGIN_OK";

    /**
     * Most flows have a group of outcome codes ending in START, OK and ERROR, and some also have
     * CLICK. PHEBIND has no CLICK code.
     */
    public static final String ACCOUNT_PHELOGIN_ERROR = "ACCOUNT_PHELOGIN_ERROR";
    public static final String ACCOUNT_PHELOGIN_OK = "ACCOUNT_PHELOGIN_OK";
    public static final String ACCOUNT_PHELOGIN_START = "ACCOUNT_PHELOGIN_START";
    public static final String ACCOUNT_PHELOGIN_CLICK = "ACCOUNT_PHELOGIN_CLICK";

    public static final String ACCOUNT_PHEBIND_ERROR = "ACCOUNT_PHEBIND_ERROR";
    public static final String ACCOUNT_PHEBIND_OK = "ACCOUNT_PHEBIND_OK";
    public static final String ACCOUNT_PHEBIND_START = "ACCOUNT_PHEBIND_START";

    /**
     * These two flows define only an OK code, with no START or ERROR.
     */
    public static final String ACCOUNT_PHEREGBIND_OK = "ACCOUNT_PHEREGBIND_OK";
    public static final String ACCOUNT_PHEREGLOGIN_OK = "ACCOUNT_PHEREGLOGIN_OK";

    public static final String ACCOUNT_PSWLOGIN_ERROR = "ACCOUNT_PSWLOGIN_ERROR";
    public static final String ACCOUNT_PSWLOGIN_OK = "ACCOUNT_PSWLOGIN_OK";
    public static final String ACCOUNT_PSWLOGIN_START = "ACCOUNT_PSWLOGIN_START";
    public static final String ACCOUNT_PSWLOGIN_CLICK = "ACCOUNT_PSWLOGIN_CLICK";

    public static final String ACCOUNT_REGIST_ERROR = "ACCOUNT_REGIST_ERROR";
    public static final String ACCOUNT_REGIST_OK = "ACCOUNT_REGIST_OK";
    public static final String ACCOUNT_REGIST_START = "ACCOUNT_REGIST_START";
    public static final String ACCOUNT_REGIST_CLICK = "ACCOUNT_REGIST_CLICK";

    /**
     * This group uses FAILED and SUCCESS instead of ERROR and OK. SUCCESSREG is a second success
     * code, separate from SUCCESS.
     */
    public static final String ACCOUNT_USIGNLOGIN_FAILED = "ACCOUNT_USIGNLOGIN_FAILED";
    public static final String ACCOUNT_USIGNLOGIN_SUCCESS = "ACCOUNT_USIGNLOGIN_SUCCESS";
    public static final String ACCOUNT_USIGNLOGIN_SUCCESSREG = "ACCOUNT_USIGNLOGIN_SUCCESSREG";
    public static final String ACCOUNT_USIGNLOGIN_START = "ACCOUNT_USIGNLOGIN_START";

    public static final String ACCOUNT_CERDITCODE_ERROR = "ACCOUNT_CERDITCODE_ERROR";
    public static final String ACCOUNT_LOGOUT_OK = "ACCOUNT_LOGOUT_OK";
    public static final String ACCOUNT_DIALOG_CLOSE = "ACCOUNT_DIALOG_CLOSE";
    public static final String ACCOUNT_DIALOG_DISPLAY = "ACCOUNT_DIALOG_DISPLAY";
    public static final String PAY_DIALOG_CLOSE = "PAY_DIALOG_CLOSE";
    public static final String PAY_DIALOG_DISPLAY = "PAY_DIALOG_DISPLAY";


    /**
     * The THIRDPAY_ error codes drop the "APP" part that their START codes and the PAY_ codes
     * contain. The values are compared as literal text, so this mismatch has to be kept as it is.
     */
    public static final String PAY_WXAPP_START = "PAY_WXAPP_START";
    public static final String PAY_WXAPP_ERROR = "PAY_WXAPP_ERROR";

    public static final String PAY_ZFBAPP_START = "PAY_ZFBAPP_START";
    public static final String PAY_ZFBAPP_ERROR = "PAY_ZFBAPP_ERROR";

    public static final String THIRDPAY_WXAPP_START = "THIRDPAY_WXAPP_START";
    public static final String THIRDPAY_WX_ERROR = "THIRDPAY_WX_ERROR";

    public static final String THIRDPAY_ZFBAPP_START = "THIRDPAY_ZFBAPP_START";
    public static final String THIRDPAY_ZFB_ERROR = "THIRDPAY_ZFB_ERROR";


    /**
     * The MAKETRADE codes use SUCCESS and FAILED, unlike the OK and ERROR endings used above.
     */
    public static final String PAY_MAKETRADE_START = "PAY_MAKETRADE_START";

    public static final String PAY_MAKETRADE_SUCCESS = "PAY_MAKETRADE_SUCCESS";
    public static final String PAY_MAKETRADE_FAILED = "PAY_MAKETRADE_FAILED";
    public static final String PAY_APP_FINISH = "PAY_APP_FINISH";

    public static final String PAY_WEB_ERROR = "PAY_WEB_ERROR";
    public static final String PAY_OTHER_ERROR = "PAY_OTHER_ERROR";

    /**
     * ACTIVITY_ codes pair SUCCESS with ERROR.
     */
    public static final String ACTIVITY_CHECKLOGIN_SUCCESS = "ACTIVITY_CHECKLOGIN_SUCCESS";
    public static final String ACTIVITY_CHECKLOGIN_ERROR = "ACTIVITY_CHECKLOGIN_ERROR";

    public static final String ACTIVITY_USERAUTH_SUCCESS = "ACTIVITY_USERAUTH_SUCCESS";
    public static final String ACTIVITY_USERAUTH_ERROR = "ACTIVITY_USERAUTH_ERROR";


}
