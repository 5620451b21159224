/*
 * Base activity that applies the locale from LocaleManager to its context and switches the window
 * to full screen with hidden navigation on creation. attachBaseContext wraps the context before
 * resources load. onCreate calls setFullScreen before any subclass sets its content. A visibility
 * listener then reapplies the immersive flags whenever the system bars change.
 */
package com.sybedor.game;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import kp.cloud.game.language.LocaleManager;

public class BaseActivity extends Activity {

    private static final int GET_RECODE_AUDIO = 3;

    private static String[] PERMISSION_AUDIO = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void attachBaseContext(Context context) {
        // Wrapping here, before the activity is created, makes every resource lookup use the
        // locale LocaleManager returns.
        super.attachBaseContext(LocaleManager.updateLocale(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate but before a subclass's setContentView, which
        // requestWindowFeature requires.
        setFullScreen();

    }

    private void setFullScreen() {
        // Earlier versions lack these system UI flags, so the window is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }
        try {

            // --start: FullScreen
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Below Jelly Bean the window flag hides the status bar; on newer versions only
            // navigation is hidden until the listener runs.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            // The system clears hidden navigation when the user touches the screen; each
            // visibility change fires this listener, which reapplies the full immersive sticky
            // set.
            getWindow().getDecorView()
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // 系统UI可见性变化时，重新进入沉浸式全屏
                            getWindow().getDecorView().setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            );
                        }
                    });
            // --end: FullScreen
        } catch (Exception e) {
            // Any failure, such as requestWindowFeature after content was added, is only logged
            // and the remaining steps are skipped.
            Log.w("BaseActivity", e);
        }
    }

}
