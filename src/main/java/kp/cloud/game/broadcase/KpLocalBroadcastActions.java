/*
 * String action names for local broadcasts about APK installation and its status.
 */
package kp.cloud.game.broadcase;

public class KpLocalBroadcastActions {
    public static final String ACTION_APK_INSTALL = "action_apk_install";
    public static final String ACTION_APK_INSTALL_STATUS = "action_apk_install_status";
}
