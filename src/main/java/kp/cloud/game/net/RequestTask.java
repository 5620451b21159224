/*
 * Builds GET URLs for the game service, runs them on the calling thread through getData, and maps
 * the JSON answers to GameInfo objects. queryGameInfo and queryExitGames use the environment base
 * from Urls, and getExtGameInfo uses a host from BuildConfig. All three share getData's envelope
 * check and toGameInfo's field mapping. Each call blocks for up to the connect and read timeouts,
 * so it must run off the main thread, as RequestGameExitListTask does.
 */
package kp.cloud.game.net;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kp.cloud.game.BuildConfig;
import kp.cloud.game.GameInfo;
import kp.cloud.game.constants.Urls;
import kp.cloud.game.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Blocking requests for game records; each returns null on any failure.
 */
public class RequestTask {
    private static final String TAG = "RequestTask";

    /** The game's record from the config server. */
    public static GameInfo queryGameInfo(String corpKey, String pkgName, String paas) {
        // Every value goes through enc, so a null parameter is sent as an empty value and spaces
        // become +, e.g. "a b" → "a+b".
        String url = Urls.getEnvUrl("/kp/api/cp/resource/game/detail") + "?corpKey=" + enc(corpKey)
                + "&paas=" + enc(paas) + "&pkgName=" + enc(pkgName) + "&version=2.3.9";
        JSONObject d = getData(url);
        return d != null ? toGameInfo(d) : null;
    }

    /** The game's record from the mini-game host, the fallback lookup. */
    public static GameInfo getExtGameInfo(String corpKey, String pkgName) {
        JSONObject d = getData(BuildConfig.LUZHOU_GAMEINFO_URL + "?corpKey=" + enc(corpKey) + "&pkgName=" + enc(pkgName));
        return d != null ? toGameInfo(d) : null;
    }

    /** The games recommended when leaving the given game. */
    static List<GameInfo> queryExitGames(String corpKey, String kpGameId) {
        JSONObject d = getData(Urls.getEnvUrl("/kp/api/cp/resource/game/exit/list") + "?corpKey=" + enc(corpKey)
                + "&kpGameId=" + enc(kpGameId) + "&version=2.3.9");
        // A missing or non-array gameList gives null, while an empty array gives an empty list.
        JSONArray list = d != null ? d.optJSONArray("gameList") : null;
        if (list == null) {
            return null;
        }
        List<GameInfo> games = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject g = list.optJSONObject(i);
            // Entries that are not JSON objects are skipped rather than failing the list.
            if (g != null) {
                games.add(toGameInfo(g));
            }
        }
        return games;
    }

    private static GameInfo toGameInfo(JSONObject d) {
        GameInfo game = new GameInfo();
        game.gid = d.optLong("gid");
        game.pkgName = str(d, "gamePackageName");
        game.name = str(d, "gameName");
        game.iconUrl = str(d, "gameLogoUrl");
        game.coverUrl = str(d, "gameCoverUrl");
        game.downloadUrl = str(d, "downloadUrl");
        game.downloadMd5 = str(d, "downloadMd5");
        game.downloadApkSize = d.optLong("downloadApkSize");
        game.playCount = d.optInt("playCount");
        game.totalTime = d.optLong("totalTime");
        game.usedTime = d.optLong("usedTime");
        game.kpGameId = str(d, "kpGameId");
        game.enableDownload = d.optInt("enableDownload");
        game.mockSleepTime = d.optLong("mockSleepTime");
        game.kpUnionGame = d.optInt("kpUnionGame");
        // optString turns a number into text, so both 1 and "1" give true; anything else,
        // including a missing key, gives false.
        game.recoverCloudData = "1".equals(d.optString("recoverCloudData"));
        game.enterRemind = str(d, "enterRemind");
        game.exitRemind = str(d, "exitRemind");
        // A missing showAd falls back to GAME_AD_SHOW_AUTO rather than 0.
        game.showAd = d.optInt("showAd", GameInfo.GAME_AD_SHOW_AUTO);
        game.gameVideoScale = d.optInt("gameVideoScale");
        JSONObject ext = d.optJSONObject("ext");
        if (ext != null) {
            game.ext = new HashMap<>();
            // Every ext value is stored as a string; nested objects or arrays become their JSON
            // text.
            for (Iterator<String> keys = ext.keys(); keys.hasNext(); ) {
                String key = keys.next();
                game.ext.put(key, ext.optString(key));
            }
        }
        return game;
    }

    private static String str(JSONObject o, String key) {
        // The isNull check matters because optString would turn a JSON null into the text "null";
        // a missing key also gives null.
        return o.isNull(key) ? null : o.optString(key, null);
    }

    private static String enc(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** GETs the URL and returns "d" when the answer's "c" is 0. */
    private static JSONObject getData(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each time out after 10 seconds, so a call can block about 20
            // seconds.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.error(TAG, "response code " + conn.getResponseCode() + " for " + url);
                return null;
            }
            StringBuilder sb = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            }
            JSONObject json = new JSONObject(sb.toString());
            // A missing "c" defaults to -1, so an answer without it counts as a failure.
            if (json.optInt("c", -1) != 0) {
                Logger.error(TAG, "request failed: " + json.optString("m") + " for " + url);
                return null;
            }
            // Can still be null when "d" is absent or not an object; every caller checks for that.
            return json.optJSONObject("d");
        } catch (Exception e) {
            Logger.error(TAG, "request error: " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
