/*
 * Reads a class name from the CP_MESSAGE_SERVER_ENTRY meta-data of the app's own application entry
 * and creates it by reflection as an ICpMessageService. Any failure is logged and yields null
 * rather than an exception.
 */
package renranex.game.kit.cp.proxy;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import renranex.game.lib.core.log.Logger;

public class CpMessageServiceProxy {

    private ICpMessageService mService = null;

    public static ICpMessageService loadCpMessageServiceImpl(Context context) {
        if(context == null)
            return null;
        String className = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // If the manifest has no meta-data, metaData is null; the exception is caught and
            // className stays null.
            className = appInfo.metaData.getString("CP_MESSAGE_SERVER_ENTRY");
        } catch (Exception e) {
            Logger.Error("CpMessageServiceProxy load meta data error " + e.getMessage());
        }
        Logger.Info("CpMessageServiceProxy load class name " + className);
        if (className == null)
            return null;

        try {
            Class cl = Class.forName(className);
            // This needs an accessible no-argument constructor. A class that does not implement
            // the interface fails the cast and also returns null.
            ICpMessageService rst = (ICpMessageService)cl.newInstance();
            Logger.Info("CpMessageServiceProxy load instance success " + rst);
            return rst;
        } catch (Exception e) {
            Logger.Info("CpMessageServiceProxy load instance error " + e.getMessage());
            return null;
        }
    }


}
