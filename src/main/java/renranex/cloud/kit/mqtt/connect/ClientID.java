/*
 * Returns one id per installation: the first call makes a random UUID without dashes and stores it
 * in private preferences, and later calls read it back.
 */
package renranex.cloud.kit.mqtt.connect;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A stable id for this installation, made once and kept in the app's preferences.
 */
public class ClientID {

    private static final String PREFS = "kp_mqtt";
    private static final String KEY_CLIENT_ID = "client_id";

    /**
     * The method is synchronized so two first calls cannot both see null and store different ids.
     * apply() writes to disk later, but the in-memory preferences already hold the value.
     */
    public static synchronized String get(Application app) {
        SharedPreferences sp = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_CLIENT_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_CLIENT_ID, id).apply();
        }
        return id;
    }
}
