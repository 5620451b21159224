/*
 * Wraps androidx LocalBroadcastManager in a process-wide singleton, created lazily on the first
 * getInstance call with double-checked locking. The context passed to later calls is ignored.
 * Receivers registered here get only the intents sent through this same manager inside this
 * process.
 */
package kp.cloud.game.broadcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * In-process broadcasts (the KpLocalBroadcastActions), through androidx's LocalBroadcastManager.
 */
public class KpLocalBroadcastManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * every thread.
     */
    private static volatile KpLocalBroadcastManager instance;

    private final LocalBroadcastManager manager;

    private KpLocalBroadcastManager(Context context) {
        // The application context is kept, so holding the singleton does not keep an Activity
        // alive.
        manager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    public static KpLocalBroadcastManager getInstance(Context context) {
        if (instance == null) {
            synchronized (KpLocalBroadcastManager.class) {
                if (instance == null) {
                    instance = new KpLocalBroadcastManager(context);
                }
            }
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    /** Delivered later on the main thread; true when some receiver matched. */
    public boolean sendBroadcast(Intent intent) {
        return manager.sendBroadcast(intent);
    }

    /** Delivered to the matching receivers before this returns. */
    public void sendBroadcastSync(Intent intent) {
        manager.sendBroadcastSync(intent);
    }
}
