package renranex.cloud.kit.mqtt;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Broker address and connect options. The address is the setting {@code kp.mqtt}
 * (e.g. tcp://127.0.0.1:1883); without it the address last refreshed, else the built-in one.
 */
public class ConnConfig {

    private static final String DEFAULT_URI = "tcp://mqtt.service.example:1883";
    private static final String PREFS = "kp_mqtt";
    private static final String KEY_URI = "server_uri";

    private final String serverUri;
    /**
     * Keep-alive and timeout are the same for every broker address.
     */
    private final int keepAliveSeconds = 20;
    private final int timeoutSeconds = 10;

    private ConnConfig(String serverUri) {
        this.serverUri = serverUri;
    }

    public static ConnConfig load(Application app) {
        SharedPreferences sp = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Order of precedence: the kp.mqtt property, then the address last stored by
        // asyncRequestConfig, then the built-in address.
        return new ConnConfig(System.getProperty("kp.mqtt", sp.getString(KEY_URI, DEFAULT_URI)));
    }

    /**
     * Refreshes the stored broker address from the setting, for the next load.
     */
    public static void asyncRequestConfig(Application app) {
        // Without the property, the stored address stays as it is. A new value applies only to
        // configs loaded later.
        String uri = System.getProperty("kp.mqtt");
        if (uri != null) {
            app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_URI, uri).apply();
        }
    }

    public String getServerUri() {
        return serverUri;
    }

    public int getKeepAliveSeconds() {
        return keepAliveSeconds;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    @Override
    public String toString() {
        // Shows the address only.
        return "ConnConfig{" + serverUri + "}";
    }
}
