// Stand-in for the RePlugin host framework's "pit" activity (com.renranex.loader2, a fork of
// Qihoo360 RePlugin), the host-declared activity a plugin activity runs in, which cannot be had
// here: it loads no plugin code; it shows the plugin activity's name it was started for.
package com.renranex.loader2;

import android.app.Activity;
import android.os.Bundle;

import com.renranex.i.IPluginManager;

public class PluginPitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(IPluginManager.KEY_PLUGIN) + "/"
                + getIntent().getStringExtra(IPluginManager.KEY_ACTIVITY));
    }
}
