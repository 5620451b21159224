/*
 * Looks up game info for a corp id and package on whatever thread runs it. It tries
 * RequestTask.queryGameInfo first and calls RequestTask.getExtGameInfo, with only the corp id and
 * package, when the first lookup returns null.
 */
package kp.cloud.game.net;

import kp.cloud.game.GameInfo;
import kp.cloud.game.utils.Logger;

public class RunnableGetGameInfo implements Runnable {

    private static final String TAG = "RunnableGetGameInfo";

    private IRequestCallback<GameInfo> callback;
    private String corpId;
    private String pkg;
    private String paas;

    public RunnableGetGameInfo(String corpId, String pkg, String paas, IRequestCallback<GameInfo> callback) {
        this.corpId = corpId;
        this.pkg = pkg;
        this.paas = paas;
        this.callback = callback;
    }

    @Override
    public void run() {
        Logger.info(TAG, "params: " + corpId + ", " + pkg + ", " + paas);
        GameInfo gameInfo = RequestTask.queryGameInfo(corpId, pkg, paas);
        Logger.info(TAG, "ret: " + gameInfo);
        if (gameInfo == null) {
            gameInfo = RequestTask.getExtGameInfo(corpId, pkg);
            Logger.info(TAG, "ext ret: " + gameInfo);
        }
        if (callback != null) {
            // Status is always 1, even when both lookups returned null, so the callback must test
            // the GameInfo itself rather than the status.
            callback.onResult(gameInfo, 1);
        } else {
            // Without a callback the result is dropped, and only this log records it.
            Logger.error(TAG, "callback: " + callback);
        }
    }
}
