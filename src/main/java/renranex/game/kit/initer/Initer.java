/*
 * Loads each class name found in the initer package in sorted order. For each one implementing
 * ILibIniter, it calls init on a new instance made with the public no-argument constructor.
 */
package renranex.game.kit.initer;

import android.app.Application;

import java.util.Set;

import renranex.game.lib.core.log.Logger;

/**
 * Runs every ILibIniter of renranex.game.kit.initer.auto, once per process.
 */
public class Initer {

    public static final String PACKAGE_OF_INITERS = "renranex.game.kit.initer.auto";

    private static boolean sInited;

    public static synchronized void init(Application app, boolean enableLog) {
        if (sInited) {
            return;
        }
        try {
            Set<String> classNames = ClassUtils.getFileNameByPackageName(app, PACKAGE_OF_INITERS);
            for (String className : classNames) {
                Class<?> clazz = Class.forName(className);
                if (ILibIniter.class.isAssignableFrom(clazz)) {
                    ((ILibIniter) clazz.getConstructor().newInstance()).init(app, enableLog);
                    // The flag is set only after an initer has run, so a call that finds none, or
                    // fails before the first, leaves later calls free to try. One exception skips
                    // all the rest.
                    sInited = true;
                }
            }
        } catch (Exception e) {
            Logger.Error("Initer failed: " + e);
        }
    }
}
