// Stand-in for the app's device/queue server (apply, queue, heart beat, first-frame report);
// part of StandInServer. All state is guarded by this object's lock.
package standin;

import static standin.StandInServer.obj;
import static standin.StandInServer.put;

import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.UnaryOperator;

public class DeviceEndpoints {

    public static final int CODE_OK = 0, CODE_NO_IDLE = 10003, CODE_UNKNOWN_TICKET = 10004;

    public enum State { FREE, ASSIGNED, PLAYING }

    public static final class Device {
        public final String deviceId, deviceNum;
        private volatile State state = State.FREE;
        private volatile String ticket;

        Device(int n) {
            deviceId = "dev-" + n;
            deviceNum = "pad-" + n;
        }

        public State state() { return state; }
        /** The ticket of the session holding this device, or null when free. */
        public String ticket() { return ticket; }
    }

    /** Builds one piece of the connect answer (resource or appConfig) for a device being assigned. */
    public interface Piece {
        JSONObject build(Device device, String ticket, JSONObject connectRequest);
    }

    private final List<Device> pool = new ArrayList<>();
    private final Map<String, JSONObject> applyTickets = new HashMap<>();      // apply ticket -> connect request
    private final LinkedHashMap<String, JSONObject> queue = new LinkedHashMap<>(); // queue ticket -> connect request
    private final Map<String, String> granted = new HashMap<>();              // queue ticket -> applyResult
    private JSONObject lastConnect;
    private volatile Piece resourceBuilder = this::defaultResource;
    private volatile Piece appConfigBuilder = this::defaultAppConfig;
    private volatile int touchTimeOut = 300, gameTimeOut = 180, trialDuration = 0, quality = 2;
    private volatile int mqtt = 1, direction = 0, streamPort;

    DeviceEndpoints(StandInServer server) {
        streamPort = server.port();
        setPoolSize(2);
        server.route("/api/device/connect", handler(this::connect));
        server.route("/api/device/queen/push", handler(this::push));
        server.route("/api/queen/heart/beat", handler(this::heartBeat));
        server.route("/api/device/queen/pop", handler(this::pop));
        server.route("/api/video/first/frame/report", handler(this::firstFrame));
    }

    /** Grows or shrinks the pool; devices kept keep their state, new ones are free. */
    public synchronized void setPoolSize(int n) {
        pool.subList(Math.min(n, pool.size()), pool.size()).clear();
        while (pool.size() < n) {
            pool.add(new Device(pool.size() + 1));
        }
    }

    public synchronized int poolSize() { return pool.size(); }

    /** appConfig.touchTimeOut and gameTimeOut, in seconds (the app's foreground/background no-op times). */
    public void setTimeouts(int touchTimeOut, int gameTimeOut) {
        this.touchTimeOut = touchTimeOut;
        this.gameTimeOut = gameTimeOut;
    }

    public void setTrialDuration(int trialDuration) { this.trialDuration = trialDuration; }
    public void setQuality(int quality) { this.quality = quality; }
    public void setMqtt(int mqtt) { this.mqtt = mqtt; }
    public void setDirection(int direction) { this.direction = direction; }

    /** The port put into the default resource object (default: this server's port). */
    public void setStreamPort(int port) { this.streamPort = port; }
    public void setResourceBuilder(Piece builder) { resourceBuilder = builder; }
    public void setAppConfigBuilder(Piece builder) { appConfigBuilder = builder; }

    /**
     * The instance allocation the streaming SDK reads (InstanceInfo): the instance and its control
     * address (this server, the cloud phone's stream endpoint), so the connection type is "tcp".
     */
    public JSONObject defaultResource(Device d, String ticket, JSONObject request) {
        JSONObject control = obj("controlIp", "127.0.0.1", "controlPort", streamPort, "traceServer", "127.0.0.1:" + streamPort);
        JSONObject group = obj("controlCode", d.deviceId, "controlInfoList", new JSONArray().put(control));
        JSONObject instance = obj("instanceCode", d.deviceNum, "sessionId", ticket,
                "appPackageName", request != null ? request.optString("pkgName", "") : "",
                "connData", obj("controlList", new JSONArray().put(group)));
        return obj("code", 0, "data", obj("successList", new JSONArray().put(instance)));
    }

    public JSONObject defaultAppConfig(Device d, String ticket, JSONObject request) {
        JSONArray videoConfigs = new JSONArray();
        int[][] levels = {{1, 360, 640, 800}, {2, 540, 960, 1500}, {3, 720, 1280, 2500}, {4, 1080, 1920, 4000}};
        for (int[] level : levels) {
            videoConfigs.put(obj("quality", level[0], "width", level[1], "height", level[2], "codeRate", level[3],
                    "minFrameRate", 20, "maxFrameRate", 30, "minDropFrame", 0, "maxDropFrame", 5));
        }
        return obj("quality", quality, "voiceStatus", 1, "trialDuration", trialDuration,
                "touchTimeOut", touchTimeOut, "gameTimeOut", gameTimeOut, "videoConfigs", videoConfigs);
    }

    /** The "data" object of a successful connect (and, as a string, a heart beat's applyResult). */
    protected JSONObject buildData(Device d, String ticket, JSONObject request) {
        return obj("iaas", "MCC", "deviceid", d.deviceId, "devicetype", "phone", "devicenum", d.deviceNum,
                "direction", direction, "ticket", ticket, "mqtt", mqtt,
                "resource", resourceBuilder.build(d, ticket, request),
                "appConfig", appConfigBuilder.build(d, ticket, request));
    }

    /** Frees the device with this deviceid or devicenum; false if there is none. */
    public synchronized boolean releaseDevice(String deviceIdOrNum) {
        Device d = find(deviceIdOrNum);
        if (d == null) {
            return false;
        }
        d.state = State.FREE;
        d.ticket = null;
        return true;
    }

    public synchronized int freeDeviceCount() { return (int) pool.stream().filter(d -> d.state == State.FREE).count(); }

    public synchronized boolean isPlaying(String deviceIdOrNum) {
        Device d = find(deviceIdOrNum);
        return d != null && d.state == State.PLAYING;
    }

    /** The device with this deviceid or devicenum, or null. */
    public synchronized Device device(String deviceIdOrNum) { return find(deviceIdOrNum); }
    public synchronized int queueLength() { return queue.size(); }

    /** A copy of the last body received on /api/device/connect, or null. */
    public synchronized JSONObject lastConnectRequest() {
        return lastConnect == null ? null : StandInServer.parse(lastConnect.toString());
    }

    private synchronized JSONObject connect(JSONObject req) {
        lastConnect = req;
        Device d = firstFree();
        if (d != null) {
            return put(answer(CODE_OK, "ok"), "data", assign(d, req));
        }
        String applyTicket = "apply-" + UUID.randomUUID();
        applyTickets.put(applyTicket, req);
        return put(answer(CODE_NO_IDLE, "no idle device"), "data", obj("ticket", applyTicket));
    }

    private synchronized JSONObject push(JSONObject req) {
        JSONObject connectRequest = applyTickets.remove(req.optString("ticket"));
        if (connectRequest == null) {
            return answer(CODE_UNKNOWN_TICKET, "unknown ticket");
        }
        String queueTicket = "queue-" + UUID.randomUUID();
        queue.put(queueTicket, connectRequest);
        return put(answer(CODE_OK, "ok"), "data", obj("ticket", queueTicket));
    }

    private synchronized JSONObject heartBeat(JSONObject req) {
        String ticket = req.optString("ticket");
        String result = granted.get(ticket);
        if (result == null && queue.containsKey(ticket)) {
            Device d = firstFree();
            if (d != null && queue.keySet().iterator().next().equals(ticket)) {
                result = assign(d, queue.remove(ticket)).toString();
                granted.put(ticket, result);
            } else {
                int position = new ArrayList<>(queue.keySet()).indexOf(ticket) + 1;
                return put(answer(CODE_OK, "ok"), "data",
                        obj("status", 0, "totalNum", queue.size(), "currentNum", position));
            }
        }
        if (result == null) {
            return answer(CODE_UNKNOWN_TICKET, "unknown ticket");
        }
        return put(answer(CODE_OK, "ok"), "data",
                obj("status", 1, "totalNum", queue.size(), "currentNum", 0, "applyResult", result));
    }

    private synchronized JSONObject pop(JSONObject req) {
        String ticket = req.optString("ticket");
        queue.remove(ticket);
        granted.remove(ticket);
        applyTickets.remove(ticket);
        return answer(CODE_OK, "ok");
    }

    private synchronized JSONObject firstFrame(JSONObject req) {
        String ticket = req.optString("ticket");
        Device d = pool.stream().filter(x -> ticket.equals(x.ticket)).findFirst().orElse(null);
        if (d == null) {
            return answer(CODE_UNKNOWN_TICKET, "unknown ticket");
        }
        d.state = State.PLAYING;
        return answer(CODE_OK, "ok");
    }

    private JSONObject assign(Device d, JSONObject request) {
        String ticket = "ticket-" + UUID.randomUUID();
        d.state = State.ASSIGNED;
        d.ticket = ticket;
        return buildData(d, ticket, request);
    }

    private Device firstFree() { return pool.stream().filter(d -> d.state == State.FREE).findFirst().orElse(null); }

    private Device find(String idOrNum) {
        return pool.stream().filter(d -> d.deviceId.equals(idOrNum) || d.deviceNum.equals(idOrNum)).findFirst().orElse(null);
    }

    private static JSONObject answer(int code, String msg) {
        return obj("code", code, "msg", msg, "ts", System.currentTimeMillis());
    }

    private static HttpHandler handler(UnaryOperator<JSONObject> call) {
        return ex -> StandInServer.sendJson(ex, 200, call.apply(StandInServer.readJson(ex)));
    }
}
