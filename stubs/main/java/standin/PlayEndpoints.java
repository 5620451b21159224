// Stand-in for the play screen's servers, which cannot be had here: the games recommended on exit,
// the mini-game host's game info (the fallback lookup), the app/plugin version check, and the game
// APK files (with Range for resumed downloads). Part of StandInServer; the game records themselves
// are the config server's (ConfigEndpoints).
package standin;

import static standin.StandInServer.obj;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlayEndpoints {

    public static final String EXIT_LIST_PATH = "/kp/api/cp/resource/game/exit/list";
    public static final String EXT_INFO_PATH = "/api/game/info";
    public static final String VERSION_PATH = "/kp/api/micro/app/new/version/info";
    public static final String APK_PATH = "/files/apk/";

    private final StandInServer server;
    private final ConfigEndpoints config;
    private final Map<String, JSONObject> extGames = new ConcurrentHashMap<>();      // pkgName -> record
    private final Map<String, JSONObject> miniVersions = new ConcurrentHashMap<>();  // corpKey -> newest mini
    private final Map<String, JSONObject> pluginVersions = new ConcurrentHashMap<>(); // corpKey -> newest plugin
    private final Map<String, byte[]> apks = new ConcurrentHashMap<>();              // file name -> bytes

    PlayEndpoints(StandInServer server, ConfigEndpoints config) {
        this.server = server;
        this.config = config;
        server.route(EXIT_LIST_PATH, this::exitList);
        server.route(EXT_INFO_PATH, this::extInfo);
        server.route(VERSION_PATH, this::version);
        server.route(APK_PATH, this::apk);
    }

    /**
     * Publishes the game's full APK and puts its download fields in the game's record (the game must
     * be known to the config server): downloadUrl, downloadMd5, downloadApkSize (MB) and enableDownload 1.
     */
    public String publishApk(String pkgName, byte[] apk) {
        String name = pkgName + ".apk";
        apks.put(name, apk.clone());
        String url = server.url() + APK_PATH + name;
        config.setGameField(pkgName, "downloadUrl", url);
        config.setGameField(pkgName, "downloadMd5", md5(apk));
        config.setGameField(pkgName, "downloadApkSize", (apk.length + (1 << 20) - 1) >> 20);
        config.setGameField(pkgName, "enableDownload", 1);
        return url;
    }

    /** A record the mini-game host knows: {gamePackageName, gameName, gid, ...}. */
    public void addExtGame(JSONObject game) { extGames.put(game.optString("gamePackageName"), game); }

    /** The newest mini app for a corp key: name, code, desc, download, market, force. */
    public void setMiniVersion(String corpKey, JSONObject mini) { miniVersions.put(corpKey, mini); }

    /** The newest plugin for a corp key: name, code, desc, download, md5, force. */
    public void setPluginVersion(String corpKey, JSONObject plugin) { pluginVersions.put(corpKey, plugin); }

    /** The config server's games of a known corp key, without the one left (kpGameId), each with its gid. */
    private void exitList(HttpExchange ex) throws IOException {
        Map<String, String> q = StandInServer.query(ex);
        if (!config.isKnown(q.get("corpKey"))) {
            StandInServer.sendJson(ex, 200, obj("c", 1, "m", "unknown corpKey"));
            return;
        }
        String leaving = q.getOrDefault("kpGameId", "");
        JSONArray list = new JSONArray();
        config.games().stream().filter(g -> !leaving.equals(g.optString("kpGameId"))).forEach(list::put);
        StandInServer.sendJson(ex, 200, obj("c", 0, "m", "ok", "d", obj("gameList", list)));
    }

    private void extInfo(HttpExchange ex) throws IOException {
        Map<String, String> q = StandInServer.query(ex);
        JSONObject g = config.isKnown(q.get("corpKey")) ? extGames.get(q.getOrDefault("pkgName", "")) : null;
        StandInServer.sendJson(ex, 200, g == null ? obj("c", 2, "m", "unknown game") : obj("c", 0, "m", "ok", "d", g));
    }

    /** Answers the mini and plugin versions newer than the codes sent (mcode, pcode). */
    private void version(HttpExchange ex) throws IOException {
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
            throw new IllegalArgumentException("POST expected");
        }
        JSONObject req = StandInServer.readJson(ex);
        String corpKey = req.optString("corpkey");
        if (!config.isKnown(corpKey)) {
            StandInServer.sendJson(ex, 200, obj("c", 1, "m", "unknown corpkey"));
            return;
        }
        JSONObject d = new JSONObject();
        JSONObject mini = miniVersions.get(corpKey);
        if (mini != null && mini.optInt("code") > req.optInt("mcode")) {
            StandInServer.put(d, "mini", mini);
        }
        JSONObject plugin = pluginVersions.get(corpKey);
        if (plugin != null && plugin.optInt("code") > req.optInt("pcode")) {
            StandInServer.put(d, "plugin", plugin);
        }
        StandInServer.sendJson(ex, 200, obj("c", 0, "m", "ok", "d", d));
    }

    /** GET of a published APK; "Range: bytes=N-" answers 206 with the rest. */
    private void apk(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(APK_PATH.length());
        byte[] bytes = apks.get(name);
        if (bytes == null) {
            StandInServer.send(ex, 404, "not found".getBytes(), "text/plain");
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = Integer.parseInt(range.substring(6, range.length() - 1));
        }
        if (from > bytes.length) {
            StandInServer.send(ex, 416, new byte[0], "application/octet-stream");
            return;
        }
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        byte[] body = java.util.Arrays.copyOfRange(bytes, from, bytes.length);
        StandInServer.send(ex, from > 0 ? 206 : 200, body, "application/vnd.android.package-archive");
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
