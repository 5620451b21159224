package kp.cloud.game.net;

import android.content.Context;
import android.os.AsyncTask;

import kp.cloud.game.GameInfo;
import kp.cloud.game.utils.Logger;
import kp.cloud.game.utils.ProferencesUtils;

/**
 * Runs RequestTask.queryGameInfo off the main thread with the two strings passed to execute and
 * the stored "kp_kit_gamepaas" value. The result is then delivered to the callback on the UI
 * thread.
 */
public class RequestGameInfoTask extends AsyncTask<String, Void, GameInfo> {
    private Context mContext;
    private IRequestCallback mCallback;

    public RequestGameInfoTask(Context context) {
        mContext = context;
    }

    /**
     * Returns this so the call can be chained with execute.
     */
    public RequestGameInfoTask setRequestCallback(IRequestCallback callback) {
        mCallback = callback;
        return this;
    }

    @Override
    protected GameInfo doInBackground(String... params) {
        try {
            // Passing fewer than two params throws, which is caught here, so the callback receives
            // null.
            return RequestTask.queryGameInfo(params[0],
                    params[1], ProferencesUtils.getString(mContext, "kp_kit_gamepaas", null));
        } catch (Exception e) {
            Logger.error("RequestGameInfoTask", e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(GameInfo result) {
        if (mCallback != null) {
            // A null result is still forwarded, so callbacks must handle it.
            mCallback.onResult(result, 1);
        } else {
            Logger.error("RequestGameInfoTask", "Callback: " + mCallback);
        }
    }
}
