package com.sybedor.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kp.cloud.game.activity.PlayActivity;
import standin.StandInServer;
import support.TestSupport;

/**
 * Starts the program the way a phone does: the manifest's Application (Robolectric makes it), then
 * the launcher activity of the MAIN/LAUNCHER intent, with the stand-in server up. It consents,
 * runs the update check and reaches the play screen, printing what each screen shows and writing
 * a PNG of each to target/start/. Not part of the test suite (its name is no test name):
 * mvn -q test -Dtest=StartApp
 * The play screen is left running: its onDestroy ends the process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h360dp-land-hdpi")
public class StartApp {

    private final File out = new File("target/start");
    private int screen;

    @Test
    public void start() throws Exception {
        StandInServer server = TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        String corpKey = app.getString(R.string.kp_corp_key);
        String pkg = app.getString(R.string.kp_game_pkg_name);
        server.config().addCorpKey(corpKey);
        server.config().addGame(pkg, app.getString(R.string.kp_game_name),
                String.valueOf(app.getResources().getInteger(R.integer.kp_game_gid)), server.url() + "/icon.png");
        out.mkdirs();
        System.out.println("stand-in server at " + server.url() + "; application " + app.getClass().getName());

        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, main).setup().get();
        show("launch, first start", launch);

        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.login_demo_privacy_ensure).performClick();
        System.out.println("-> tapped Agree");
        waitUntil(launch::isFinishing, 20000);
        show("launch, update check done", launch);

        Intent started = shadowOf(launch).getNextStartedActivity();
        System.out.println("-> started " + started.getComponent().getShortClassName() + " " + started.getExtras());
        LuzhouGameActivity game = Robolectric.buildActivity(LuzhouGameActivity.class, started).setup().get();
        show("play screen, starting", game);
        boolean playing = waitUntil(() -> runStatus(game) == 204, 60000);
        show(playing ? "play screen, playing" : "play screen, not playing (status " + runStatus(game) + ")", game);
        System.out.println(playing ? "reached playing" : "did not reach playing");
    }

    private static int runStatus(PlayActivity activity) {
        try {
            Field f = PlayActivity.class.getDeclaredField("mRunStatus");
            f.setAccessible(true);
            return f.getInt(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean waitUntil(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return true;
    }

    /** Prints the texts of the activity and its showing dialogs and writes them as one PNG. */
    private void show(String title, Activity activity) throws Exception {
        screen++;
        System.out.println("== screen " + screen + ": " + title + " (" + activity.getClass().getSimpleName() + ")");
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int w = dm.widthPixels, h = dm.heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(decor, canvas, w, h, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
        print(decor, "  ");
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) {
                continue;
            }
            System.out.println("  [dialog " + d.getClass().getSimpleName() + "]");
            View dv = d.getWindow().getDecorView();
            WindowManager.LayoutParams lp = d.getWindow().getAttributes();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (255 * lp.dimAmount), 0, 0, 0));
            }
            int dw = lp.width > 0 ? lp.width : w, dh = lp.height > 0 ? lp.height : h;
            int wm = lp.width > 0 || lp.width == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
            int hm = lp.height > 0 || lp.height == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
            dv.measure(View.MeasureSpec.makeMeasureSpec(dw, wm), View.MeasureSpec.makeMeasureSpec(dh, hm));
            dv.layout(0, 0, dv.getMeasuredWidth(), dv.getMeasuredHeight());
            canvas.save();
            canvas.translate((w - dv.getMeasuredWidth()) / 2f, (lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM
                    ? h - dv.getMeasuredHeight() : (h - dv.getMeasuredHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
            print(dv, "    ");
        }
        File png = new File(out, String.format("%02d-%s.png", screen, title.replaceAll("[^a-zA-Z0-9]+", "-")));
        try (FileOutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("  -> " + png.getPath());
    }

    private static void draw(View v, Canvas canvas, int w, int h, int wm, int hm) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, wm), View.MeasureSpec.makeMeasureSpec(h, hm));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.draw(canvas);
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = null;
        if (v instanceof Button) {
            line = "[" + ((Button) v).getText() + "]";
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line = ((TextView) v).getText().toString();
        } else if (v instanceof ProgressBar) {
            line = "(progress)";
        } else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            line = "(image)";
        }
        if (line != null) {
            System.out.println(indent + line.replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            List<View> children = new ArrayList<>();
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                children.add(((ViewGroup) v).getChildAt(i));
            }
            for (View c : children) {
                print(c, indent);
            }
        }
    }
}
