/*
 * Builds full service endpoint URLs by joining one base host with fixed API paths, one getter per
 * endpoint.
 */
package renranex.game.lib.core.kp.net;

public class Urls {
    /**
     * Read once during class initialization, so the kp.host property must be set before this class
     * is first used; each path below starts with a slash, so the base is joined without one.
     */
    private static final String BASE_URL = System.getProperty("kp.host", "https://inter.queue-service.example");
    private static final String URL_REQUEST_DEVICE = "/api/device/connect";
    private static final String URL_QUEUE_HEART_BEAT = "/api/queen/heart/beat";
    private static final String URL_QUEUE_POP = "/api/device/queen/pop";
    private static final String URL_QUEUE_PUSH = "/api/device/queen/push";
    private static final String URL_REPORT_STATE = "/api/video/first/frame/report";

    public static String getConnectUrl() {
        return BASE_URL + URL_REQUEST_DEVICE;
    }

    public static String getQueueHeatBeatUrl() {
        return BASE_URL + URL_QUEUE_HEART_BEAT;
    }

    public static String getQueuePopUrl() {
        return BASE_URL + URL_QUEUE_POP;
    }

    public static String getQueuePushUrl() {
        return BASE_URL + URL_QUEUE_PUSH;
    }

    public static String getReportStateUrl() {
        return BASE_URL + URL_REPORT_STATE;
    }

}
