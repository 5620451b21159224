package renranex.game.lib.pass.bdmcc;

import android.content.Context;
import android.util.Log;

public class MccLibHelper {

    public static void init(Context context, Boolean enableLog) {
        // The log text names a different helper class; it is only a marker that init ran, and
        // enableLog is unused.
        Log.d("Initer", "BdAiLibHelper#init is be call");
        // 创建设备管理器实例，实例本身不被保留
        new MccV2DeviceManager();
    }
}
