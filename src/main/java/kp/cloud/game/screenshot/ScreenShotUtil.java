/*
 * Draws the window's decor view into an ARGB_8888 bitmap, writes it as a PNG under a timestamped
 * name, then tells the listener whether that worked. The work runs synchronously on the calling
 * thread through one shared instance, and each failure is logged and reported as false.
 */
package kp.cloud.game.screenshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kp.cloud.game.utils.Logger;

/**
 * Captures the activity's window (the play screen) into a PNG in the app's Pictures folder.
 */
public class ScreenShotUtil {
    private static final String TAG = "ScreenShotUtil";
    private static final ScreenShotUtil INSTANCE = new ScreenShotUtil();

    public static ScreenShotUtil getInstance() {
        return INSTANCE;
    }

    public void screenShot(Activity activity, OnScreenShotListener listener) {
        boolean ok = false;
        try {
            View root = activity.getWindow().getDecorView();
            // Before layout the decor view measures 0, so the display size is used instead, e.g.
            // 1080×2340 on such a screen.
            int width = root.getWidth() > 0 ? root.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
            int height = root.getHeight() > 0 ? root.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = new File(activity.getFilesDir(), "screenshot");
            }
            // A directory that cannot be made fails the shot through the catch below.
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IllegalStateException("cannot create " + dir);
            }
            // Milliseconds in the name keep two shots taken within one second from overwriting
            // each other.
            File file = new File(dir, "screenshot_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            bitmap.recycle();
        } catch (Exception e) {
            Logger.error(TAG, "screenshot failed: " + e.getMessage());
        }
        // Called once in every case, even after an exception; ok stays false unless compress
        // succeeded.
        if (listener != null) {
            listener.screenShot(ok);
        }
    }
}
