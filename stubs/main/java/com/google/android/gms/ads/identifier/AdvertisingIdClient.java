// Stand-in for Google Play services' AdvertisingIdClient (play-services-ads-identifier, an ad
// service that is not rebuilt here). Like the real one it must not be called on the main thread and
// needs Play services installed; the id is one random id per device install, kept in preferences.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, IllegalStateException, GooglePlayServicesNotAvailableException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        int available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (available != ConnectionResult.SUCCESS) {
            throw new GooglePlayServicesNotAvailableException(available);
        }
        SharedPreferences p = context.getSharedPreferences("standin_ad_id", Context.MODE_PRIVATE);
        String id = p.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            p.edit().putString("id", id).commit();
        }
        // Limit-ad-tracking is always false here; the real client returns the user's setting from
        // Play services.
        return new Info(id, false);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
