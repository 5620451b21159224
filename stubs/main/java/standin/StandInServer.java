// Stand-in for the app's config, device/queue, analytics and mini CP account/pay servers, which cannot be had here.
// It keeps real state in memory and answers on 127.0.0.1; the app code reads the System
// property "kp.host" where each base URL is defined, and start() sets it to this server's URL.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    public static final String HOST_PROPERTY = "kp.host";

    private static volatile StandInServer current;

    private final HttpServer server;
    private final ExecutorService executor;
    private final String url;
    private final FlavourEndpoints flavour;
    private final ConfigEndpoints config;
    private final DeviceEndpoints device;
    private final AnalyticsEndpoints analytics;
    private final AccountEndpoints account;
    private final PlayEndpoints play;
    private final StartEndpoints launcher;

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        flavour = new FlavourEndpoints(this);
        config = new ConfigEndpoints(this);
        device = new DeviceEndpoints(this);
        analytics = new AnalyticsEndpoints(this);
        account = new AccountEndpoints(this);
        play = new PlayEndpoints(this, config);
        launcher = new StartEndpoints(this, play);
    }

    /** Starts on an ephemeral port. */
    public static StandInServer start() { return start(0); }

    /** Starts on the given port (0 = ephemeral), sets kp.host and becomes current(). */
    public static synchronized StandInServer start(int port) {
        try {
            StandInServer s = new StandInServer(port);
            s.server.start();
            System.setProperty(HOST_PROPERTY, s.url);
            current = s;
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server could not bind port " + port, e);
        }
    }

    /** The last started instance, or null once it is stopped. */
    public static StandInServer current() { return current; }

    /** Stops serving; clears kp.host and current() if they still point here. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        if (url.equals(System.getProperty(HOST_PROPERTY))) {
            System.clearProperty(HOST_PROPERTY);
        }
        synchronized (StandInServer.class) {
            if (current == this) {
                current = null;
            }
        }
    }

    public String url() { return url; }
    public int port() { return server.getAddress().getPort(); }
    public FlavourEndpoints flavour() { return flavour; }
    public ConfigEndpoints config() { return config; }
    public DeviceEndpoints device() { return device; }
    public AnalyticsEndpoints analytics() { return analytics; }
    public AccountEndpoints account() { return account; }
    public PlayEndpoints play() { return play; }
    public StartEndpoints launcher() { return launcher; }

    /**
     * Registers a handler for every path starting with pathPrefix (longest prefix wins), replacing one
     * on the same prefix. IllegalArgumentException answers HTTP 400, other exceptions 500, {"code":-1,"msg"}.
     */
    public void route(String pathPrefix, HttpHandler handler) {
        synchronized (server) {
            try {
                server.removeContext(pathPrefix);
            } catch (IllegalArgumentException notThere) {
                // first registration
            }
            server.createContext(pathPrefix, ex -> {
                try {
                    handler.handle(ex);
                } catch (IllegalArgumentException e) {
                    sendJson(ex, 400, obj("code", -1, "msg", String.valueOf(e.getMessage())));
                } catch (Exception e) {
                    sendJson(ex, 500, obj("code", -1, "msg", String.valueOf(e)));
                } finally {
                    ex.close();
                }
            });
        }
    }

    /** Answers GET (and HEAD) on exactly this path with the given bytes. */
    public void serveFile(String path, byte[] bytes) { serveFile(path, bytes, "application/octet-stream"); }

    public void serveFile(String path, byte[] bytes, String contentType) {
        byte[] copy = bytes.clone();
        route(path, ex -> {
            if (!ex.getRequestURI().getPath().equals(path)) {
                send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
            } else {
                send(ex, 200, copy, contentType);
            }
        });
    }

    /** Helpers for endpoint classes: body, query, JSON building and one-line JSON answers. */
    public static String readBody(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The body as a JSON object ({} if empty); a bad body throws IllegalArgumentException (HTTP 400). */
    public static JSONObject readJson(HttpExchange ex) throws IOException { return parse(readBody(ex).trim()); }

    public static JSONObject parse(String json) {
        try {
            return json.isEmpty() ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad JSON: " + e.getMessage());
        }
    }

    /** Builds a JSON object from key, value pairs without checked exceptions. */
    public static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            put(o, (String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    public static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Map<String, String> query(HttpExchange ex) {
        Map<String, String> out = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            out.put(decode(eq < 0 ? pair : pair.substring(0, eq)), decode(eq < 0 ? "" : pair.substring(eq + 1)));
        }
        return out;
    }

    private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    /** Sends the object as one line of JSON (the client reads only the first line). */
    public static void sendJson(HttpExchange ex, int status, JSONObject body) throws IOException {
        send(ex, status, (body.toString() + "\n").getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
    }

    public static void send(HttpExchange ex, int status, byte[] body, String contentType) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean noBody = body.length == 0 || "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, noBody ? -1 : body.length);
        if (!noBody) {
            ex.getResponseBody().write(body);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        StandInServer s = start(port);
        System.out.println("stand-in server at " + s.url());
        Thread.currentThread().join();
    }
}
