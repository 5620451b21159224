// Stand-in for the launcher's update server, which cannot be had here: it publishes a plugin
// version (through the version check of PlayEndpoints) and serves that plugin's APK file, which
// PluginUpdateService downloads ("Range: bytes=N-" answers 206 with the rest). Part of StandInServer.
package standin;

import static standin.StandInServer.obj;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StartEndpoints {

    public static final String PLUGIN_PATH = "/files/plugin/";

    private final StandInServer server;
    private final PlayEndpoints play;
    private final Map<String, byte[]> plugins = new ConcurrentHashMap<>();        // file name -> bytes
    private final Map<String, Integer> pluginRequests = new ConcurrentHashMap<>(); // file name -> GETs

    StartEndpoints(StandInServer server, PlayEndpoints play) {
        this.server = server;
        this.play = play;
        server.route(PLUGIN_PATH, this::plugin);
    }

    /**
     * Makes plugin version code the newest for the corp key and serves its file; md5 is the one the
     * version check announces (null: the file's own). Returns the version answered.
     */
    public JSONObject publishPlugin(String corpKey, int code, boolean force, String desc, byte[] apk, String md5) {
        String name = "plugin-" + corpKey + "-" + code + ".apk";
        plugins.put(name, apk.clone());
        JSONObject version = obj("name", "1." + code, "code", code, "desc", desc, "force", force ? 1 : 0,
                "download", server.url() + PLUGIN_PATH + name, "md5", md5 != null ? md5 : PlayEndpoints.md5(apk));
        play.setPluginVersion(corpKey, version);
        return version;
    }

    /** Takes back any newer mini app or plugin version for the corp key (the installed ones are newest). */
    public void clearVersions(String corpKey) {
        play.setMiniVersion(corpKey, obj("code", 0));
        play.setPluginVersion(corpKey, obj("code", 0));
    }

    /** How many GETs the plugin file of this version has had. */
    public int pluginRequests(String corpKey, int code) {
        return pluginRequests.getOrDefault("plugin-" + corpKey + "-" + code + ".apk", 0);
    }

    private void plugin(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(PLUGIN_PATH.length());
        byte[] bytes = plugins.get(name);
        if (bytes == null) {
            StandInServer.send(ex, 404, "not found".getBytes(), "text/plain");
            return;
        }
        pluginRequests.merge(name, 1, Integer::sum);
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        if (from > bytes.length) {
            StandInServer.send(ex, 416, new byte[0], "application/octet-stream");
            return;
        }
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        StandInServer.send(ex, from > 0 ? 206 : 200, Arrays.copyOfRange(bytes, from, bytes.length),
                "application/vnd.android.package-archive");
    }
}
