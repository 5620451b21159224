// Stand-in for the RePlugin host framework's plugin record (com.renranex.regeng, a fork of
// Qihoo360 RePlugin), which cannot be had here: name, package, version and the kept APK's path.
package com.renranex.regeng.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginInfo {

    private final String name;
    private final String packageName;
    private final int version;
    private final String path;

    public PluginInfo(String name, String packageName, int version, String path) {
        this.name = name;
        this.packageName = packageName;
        this.version = version;
        this.path = path;
    }

    public String getName() { return name; }
    public String getPackageName() { return packageName; }
    public int getVersion() { return version; }
    public String getPath() { return path; }

    public String toJson() {
        try {
            return new JSONObject().put("name", name).put("pkg", packageName).put("ver", version)
                    .put("path", path).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Null for a null or broken record. */
    public static PluginInfo fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            return new PluginInfo(o.getString("name"), o.getString("pkg"), o.getInt("ver"), o.getString("path"));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "PluginInfo" + toJson();
    }
}
