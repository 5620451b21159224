// Stand-in for the RePlugin host framework's plugin context (com.renranex.loader2, a fork of
// Qihoo360 RePlugin), which cannot be had here: the host context with the plugin's own data folder
// (<host data>/app_plugin_v3_data/<plugin>).
package com.renranex.loader2;

import android.content.Context;
import android.content.ContextWrapper;
import java.io.File;

public class PluginContext extends ContextWrapper {

    private final File dataDir;

    public PluginContext(Context base, String pluginName) {
        super(base);
        dataDir = new File(base.getDir("plugin_v3_data", Context.MODE_PRIVATE), pluginName);
    }

    @Override
    public File getDataDir() {
        dataDir.mkdirs();
        return dataDir;
    }

    @Override
    public File getFilesDir() {
        File files = new File(dataDir, "files");
        files.mkdirs();
        return files;
    }
}
