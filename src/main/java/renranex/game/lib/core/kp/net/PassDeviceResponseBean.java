/*
 * A plain holder with public fields and no logic. The answer's code, msg and ts wrap a PassData,
 * which carries the device fields, a ticket and an AppConfig. The AppConfig holds quality, voice
 * status, three timeouts and a list of VideoConfig entries. Fields keep Java defaults (null or 0)
 * until filled.
 */
package renranex.game.lib.core.kp.net;

import java.util.List;

/**
 * The device server's answer to an apply: code, message and the device handed out.
 */
public class PassDeviceResponseBean {

    public int code;
    public String msg;
    public long ts;
    public PassData data;

    public static class PassData {
        public String iaas;
        public String deviceid;
        public String devicetype;
        public String devicenum;
        public String ticket;
        public int direction;
        public int mqtt;
        /**
         * Declared as Object, so its shape is left to whoever reads it.
         */
        public Object resource;
        public AppConfig appConfig;
    }

    public static class AppConfig {
        public int quality;
        public int voiceStatus;
        public long availableTimeOut;
        public long foregroundTimeout;
        public long backgroundTimeout;
        public List<VideoConfig> videoConfigs;
    }

    public static class VideoConfig {
        public int quality;
        public int width;
        public int height;
        public int codeRate;
        public int minFrameRate;
        public int maxFrameRate;
        public int minDropFrame;
        public int maxDropFrame;
    }
}
