/*
 * Game-kit message entry point that turns event strings into messages for a KpCpMsgHandler running
 * on the main looper. init checks the activity, manager, controller, game info and corp key before
 * building the handler, and destroy tears it down. While no handler exists (after destroy, or when
 * init never passed its checks), handleMessage returns false for every event.
 */
package renranex.mini.cp.entry;

import android.app.Activity;
import android.os.Message;

import renranex.game.kit.GameBoxManager;
import renranex.game.kit.GameController;
import renranex.game.kit.cp.proxy.ICpMessageService;
import renranex.mini.cp.handler.KpCpMsgHandler;
import renranex.mini.cp.utils.Logger;

public class EntryServiceImpl implements ICpMessageService {
    private static final String TAG = "EntryServiceImpl";

    KpCpMsgHandler mHandler;

    @Override
    public void init(Activity activity, GameController controller, GameBoxManager manager) {
        if (activity == null) {
            Logger.error(TAG, "Init params error activity is null");
            return;
        }
        if (manager == null) {
            Logger.error(TAG, "Init params error manager is null");
            return;
        }
        if (controller == null) {
            Logger.error(TAG, "Init params error controller is null");
            return;
        }
        if (controller.getGameInfo() == null) {
            Logger.error(TAG, "Init params error game info is null");
            return;
        }
        String corpKey = manager.getCorpKey();
        // An empty corp key is rejected as well as a null one.
        if (corpKey == null || corpKey.length() <= 0) {
            Logger.error(TAG, "Init params error corp key is null");
            return;
        }


        // The handler picks up the auth controller registered in AuthUserManager at this moment.
        mHandler = new KpCpMsgHandler(activity, manager, controller);
    }

    @Override
    public void destroy() {
        if (mHandler == null) {
            return;
        }
        mHandler.destroy();
        // With the handler gone, every later event is refused until init runs again.
        mHandler = null;
    }


    @Override
    public boolean handleMessage(String event, String msg) {
        if (event == null) {
            return false;
        }
        if (mHandler == null) {
            return false;
        }

        // Returning true means the event was queued, not completed; the outcome reaches the game
        // later through the controller's cloud message.
        if (event.equals("login")) {
            Message.obtain(mHandler, KpCpMsgHandler.MSG_LOGIN).sendToTarget();
            return true;
        }
        if (event.equals("logout")) {
            Message.obtain(mHandler, KpCpMsgHandler.MSG_LOGOUT).sendToTarget();
            return true;
        }
        if (event.equals("pay")) {
            // msg is passed as obj; a null msg reaches KpCpMsgHandler as "null" and parses to no params.
            Message.obtain(mHandler, KpCpMsgHandler.MSG_PAY, msg).sendToTarget();
            return true;
        }
        if (event.equals("exit")) {
            Message.obtain(mHandler, KpCpMsgHandler.MSG_EXIT).sendToTarget();
            return true;
        }
        // "echo" is recognised but not handled, so it answers false like any unknown event.
        if (event.equals("echo")) {
            return false;
        }
        return false;
    }
}
