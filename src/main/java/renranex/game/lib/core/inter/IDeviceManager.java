/*
 * Declares the calls a cloud-device back end offers: library init, device apply with an activity
 * and game JSON, queue info for a game, session start and leaving the queue. Results come back
 * through the two nested callback types.
 */
package renranex.game.lib.core.inter;

import android.app.Activity;
import android.app.Application;

import renranex.game.lib.core.err.Error;

/**
 * A cloud-device back-end: inits its library, applies for a device and queues.
 */
public interface IDeviceManager {

    interface ICallback {
        void onCallback(int code, String msg);
    }

    interface ApplyDeviceCallback {
        void onCallback(int code, IDeviceControl control, Error err);
    }

    void initLib(Application application, SDKParams params, ICallback listener);

    void applyCloudDevice(Activity activity, String gameJson, ApplyDeviceCallback listener);

    void fetchQueueInfo(String gameId, int count, ICallback listener);

    void startSession();

    void exitQueue();
}
