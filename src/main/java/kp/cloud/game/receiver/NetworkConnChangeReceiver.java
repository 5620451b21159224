package kp.cloud.game.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reports network changes: the active network's state, whether it is Wi-Fi, and whether it just
 * changed from mobile data to Wi-Fi.
 */
public class NetworkConnChangeReceiver extends BroadcastReceiver {

    public interface OnNetworkChangeListener {
        void onChange(NetworkInfo.State networkState, boolean isWifi, boolean isMobileToWifi);
    }

    private final OnNetworkChangeListener mListener;
    /**
     * -1 means no connected network, so a first broadcast while offline is not reported.
     */
    private int mLastType = -1;

    public NetworkConnChangeReceiver(OnNetworkChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        NetworkInfo.State state = info != null ? info.getState() : NetworkInfo.State.DISCONNECTED;
        // A network that exists but is not connected counts as none (-1).
        int type = info != null && info.isConnected() ? info.getType() : -1;
        boolean isWifi = type == ConnectivityManager.TYPE_WIFI;
        // Compared with the previous type before mLastType is overwritten.
        boolean mobileToWifi = isWifi && mLastType == ConnectivityManager.TYPE_MOBILE;
        // Wi-Fi and connectivity broadcasts come in bursts; only a change of network is reported.
        if (type == mLastType) {
            return;
        }
        mLastType = type;
        if (mListener != null) {
            mListener.onChange(state, isWifi, mobileToWifi);
        }
    }
}
