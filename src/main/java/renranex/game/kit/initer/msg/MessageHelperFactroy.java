/*
 * Finds and caches one message helper proxy. It scans the classes of a fixed package and
 * instantiates the first one that can be built with its public no-argument constructor.
 */
package renranex.game.kit.initer.msg;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.Set;

import renranex.game.kit.initer.ClassUtils;
import renranex.game.lib.core.log.Logger;

public class MessageHelperFactroy {

    public static final String PACKAGE_OF_GENERATE_FILE = "renranex.game.kit.msg.proxy";
    private static final String TAG = MessageHelperFactroy.class.getSimpleName();
    private static IMessageHelperProxy mInstance;

    /**
     * Synchronized so concurrent first calls share one scan. Once an instance is cached, later
     * calls return it without scanning.
     */
    public synchronized static IMessageHelperProxy getProxy(Context context) {
        if (mInstance != null) {
            return mInstance;
        }else{
            try {
                Set<String> classNames = ClassUtils.getFileNameByPackageName(context, PACKAGE_OF_GENERATE_FILE);
                Log.i(TAG, "classNames : " + classNames);
                if (classNames != null && classNames.size() > 0) {
                    for (String className : classNames) {
                        try {
                            Class<?> clazz = Class.forName(className);
                            Constructor<?> constructor = clazz.getConstructor();
                            Object object = constructor.newInstance();
                            // The loop stops after the first class that instantiates, even if it
                            // does not implement the proxy interface. mInstance then stays null,
                            // and the next call scans again.
                            if (object instanceof IMessageHelperProxy) {
                                mInstance = (IMessageHelperProxy) object;
                            }
                            Log.i(TAG, object.toString());
                            break;
                        } catch (Exception e) {
                            // A class that fails to load or construct is skipped, and the next one
                            // is tried.
                            Logger.Error(e.getMessage());
                            mInstance = null;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.Error(e.getMessage());
            }
        }
        return mInstance;
    }
}
