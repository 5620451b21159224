/*
 * Runs RequestTask.queryExitGames on AsyncTask's background thread and hands the list to the
 * callback set through the chainable setRequestCallback.
 */
package kp.cloud.game.net;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import kp.cloud.game.GameInfo;
import kp.cloud.game.utils.Logger;

/**
 * Fetches the games recommended on exit; execute(corpKey, kpGameId). The callback runs on the main
 * thread with null when the request failed.
 */
public class RequestGameExitListTask extends AsyncTask<String, Void, List<GameInfo>> {
    private IRequestCallback<List<GameInfo>> mCallback;

    public RequestGameExitListTask(Context context) {
    }

    public RequestGameExitListTask setRequestCallback(IRequestCallback<List<GameInfo>> callback) {
        mCallback = callback;
        return this;
    }

    @Override
    protected List<GameInfo> doInBackground(String... params) {
        try {
            // Fewer than two params throw inside the try and also end as null.
            return RequestTask.queryExitGames(params[0], params[1]);
        } catch (Exception e) {
            Logger.error("RequestGameExitListTask", e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<GameInfo> result) {
        if (mCallback != null) {
            // Status is 1 for any list, even an empty one, and 0 for null.
            mCallback.onResult(result, result != null ? 1 : 0);
        }
    }
}
