// Stand-in for the RePlugin host framework's callbacks (com.renranex.regeng, a fork of Qihoo360
// RePlugin), which cannot be had here: the host overrides them; RePlugin calls them.
package com.renranex.regeng;

import android.content.Context;
import android.content.Intent;

public class RePluginCallbacks {

    protected final Context mContext;

    public RePluginCallbacks(Context context) {
        mContext = context;
    }

    /**
     * Called when an activity of a plugin that is not installed is to be started. Returns whether
     * the host dealt with it (e.g. began a download); startActivity returns the same.
     */
    public boolean onPluginNotExistsForActivity(Context context, String plugin, Intent intent, int process) {
        return false;
    }
}
