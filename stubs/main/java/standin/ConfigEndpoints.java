// Stand-in for the app's config server (channel data and game list); part of StandInServer.
package standin;

import static standin.StandInServer.obj;
import static standin.StandInServer.put;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigEndpoints {

    public static final String DEFAULT_CORP_KEY = "test-corp-key";
    public static final String CHANNEL_PATH = "/kp/api/cp/resource/channel/data";
    public static final String GAMES_PATH = "/kp/api/cp/resource/games/";
    public static final String DETAIL_PATH = "/kp/api/cp/resource/game/detail";

    private final Set<String> corpKeys = ConcurrentHashMap.newKeySet();
    private final Map<String, Object> channelFields = new ConcurrentHashMap<>();
    private final List<JSONObject> games = new CopyOnWriteArrayList<>();
    private volatile boolean failing;

    ConfigEndpoints(StandInServer server) {
        corpKeys.add(DEFAULT_CORP_KEY);
        server.route(CHANNEL_PATH, this::channelData);
        server.route(GAMES_PATH, this::gameList);
        server.route(DETAIL_PATH, this::gameDetail);
    }

    public void addCorpKey(String corpKey) { corpKeys.add(corpKey); }
    public void removeCorpKey(String corpKey) { corpKeys.remove(corpKey); }
    public boolean isKnown(String corpKey) { return corpKey != null && corpKeys.contains(corpKey); }

    /** While failing, the channel data answers HTTP 500 with no body. */
    public void setFailing(boolean failing) { this.failing = failing; }

    /** Adds (or with null removes) an extra field of "d" in the channel answer, e.g. ak, sk, bdai, mockSleepTime. */
    public void setChannelField(String key, Object value) { channelFields.compute(key, (k, old) -> value); }

    /** Adds a game, replacing one with the same package name; gid is a string, as the client reads it. */
    public synchronized void addGame(String pkgName, String name, String gid, String logoUrl) {
        removeGame(pkgName);
        games.add(obj("gamePackageName", pkgName, "gameName", name, "gameLogoUrl", logoUrl, "gid", gid));
    }

    /** Sets (or with null removes) a further field of a game's record, e.g. downloadUrl, downloadMd5, kpGameId. */
    public synchronized void setGameField(String pkgName, String key, Object value) {
        games.stream().filter(g -> g.optString("gamePackageName").equals(pkgName))
                .forEach(g -> { if (value == null) g.remove(key); else put(g, key, value); });
    }

    public synchronized void removeGame(String pkgName) { games.removeIf(g -> g.optString("gamePackageName").equals(pkgName)); }
    public void clearGames() { games.clear(); }
    /** Copies of the games as answered: {gamePackageName, gameName, gameLogoUrl, gid}. */
    public List<JSONObject> games() { return games.stream().map(g -> StandInServer.parse(g.toString())).toList(); }

    private void channelData(HttpExchange ex) throws IOException {
        String corpKey = StandInServer.query(ex).get("corpKey");
        if (failing) {
            StandInServer.send(ex, 500, new byte[0], "text/plain");
            return;
        }
        if (!isKnown(corpKey)) {
            StandInServer.sendJson(ex, 200, obj("c", 1, "msg", "unknown corpKey"));
            return;
        }
        JSONObject d = obj("kpck", corpKey, "recoverCloudData", "1");
        channelFields.forEach((k, v) -> put(d, k, v));
        StandInServer.sendJson(ex, 200, obj("c", 0, "msg", "ok", "d", d));
    }

    /** page is the number of games to skip and pageSize the most to return (absent or <= 0: all). */
    private void gameList(HttpExchange ex) throws IOException {
        String corpKey = ex.getRequestURI().getPath().substring(GAMES_PATH.length());
        if (!isKnown(corpKey)) {
            StandInServer.sendJson(ex, 200, obj("c", 1, "m", "unknown corpKey"));
            return;
        }
        Map<String, String> q = StandInServer.query(ex);
        int skip = Math.max(0, intParam(q, "page"));
        int limit = intParam(q, "pageSize");
        JSONArray list = new JSONArray();
        games.stream().skip(skip).limit(limit > 0 ? limit : Long.MAX_VALUE).forEach(list::put);
        StandInServer.sendJson(ex, 200, obj("c", 0, "m", "ok", "d", obj("gameList", list)));
    }

    private void gameDetail(HttpExchange ex) throws IOException {
        Map<String, String> q = StandInServer.query(ex);
        if (!isKnown(q.get("corpKey"))) {
            StandInServer.sendJson(ex, 200, obj("c", 1, "m", "unknown corpKey"));
            return;
        }
        JSONObject g = games.stream().filter(x -> x.optString("gamePackageName").equals(q.get("pkgName")))
                .findFirst().orElse(null);
        StandInServer.sendJson(ex, 200, g == null ? obj("c", 2, "m", "unknown pkgName") : obj("c", 0, "m", "ok", "d", g));
    }

    private static int intParam(Map<String, String> q, String name) {
        try {
            return Integer.parseInt(q.getOrDefault(name, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
