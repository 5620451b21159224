/*
 * Keeps one static instance whose tag and level every static Info and Error call uses. init
 * replaces the tag unless it is given null. getLogger().setLevel sets the lowest priority that is
 * still printed.
 */
package renranex.game.lib.core.log;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's log: one tag for the process, set by init; messages below the level are dropped.
 */
public class Logger {

    public static final int LEVEL_INFO = Log.INFO;
    public static final int LEVEL_ERROR = Log.ERROR;

    private static final Logger sLogger = new Logger();

    private String tag = "kpgame";
    private int level = LEVEL_INFO;

    public static void init(Context context, String tag) {
        if (tag != null) {
            sLogger.tag = tag;
        }
    }

    public static Logger getLogger() {
        return sLogger;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public static void Info(String msg) {
        sLogger.info(msg);
    }

    public static void Error(String msg) {
        sLogger.error(msg);
    }

    public void info(String msg) {
        // Levels are android.util.Log priorities, INFO 4 and ERROR 6. At LEVEL_ERROR info is
        // dropped but error still prints, and any level above 6 silences both.
        if (level <= LEVEL_INFO) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public void error(String msg) {
        if (level <= LEVEL_ERROR) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
