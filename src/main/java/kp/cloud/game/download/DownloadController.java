package kp.cloud.game.download;

import android.content.Context;

/**
 * Holds the application context for the download module.
 */
public class DownloadController {
    private final Context context;

    public DownloadController(Context context) {
        // Keeps the application context, so holding this never keeps an activity alive.
        this.context = context.getApplicationContext();
    }
}
