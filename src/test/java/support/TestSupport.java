package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import renranex.game.kit.GameBoxManager;
import standin.ConfigEndpoints;
import standin.StandInServer;

/**
 * Shared by the tests: one stand-in server for the JVM (the code's base URLs are static), waiting on
 * async results while the paused main looper runs, and clearing the SDK's singletons between tests.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static synchronized StandInServer server() {
        StandInServer server = StandInServer.current();
        if (server == null) {
            return StandInServer.start();
        }
        // a test class in another Robolectric sandbox started its own server and took the setting
        System.setProperty(StandInServer.HOST_PROPERTY, server.url());
        return server;
    }

    /**
     * Runs the main looper until the condition holds, the Android clock following the time waited
     * (so timers and delayed messages of background loopers come due too); fails after 10 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, 10 s from now; a condition that never holds fails with
        // AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            // Each round runs the main looper's due tasks, sleeps 20 ms so other threads progress,
            // then moves the Android clock 20 ms, so virtual time keeps pace with real time.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Sets a static field (null clears a singleton). */
    public static void setStatic(Class<?> type, String field, Object value) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            // The receiver is null, so the field must be static. A missing or inaccessible field
            // fails the test as an AssertionError.
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Inits the SDK anew with the stand-in's corp key, as the app does; returns its answer code. */
    public static int initSdk() {
        // Dropping the singleton makes getInstance build a new manager, so each call inits from
        // scratch.
        setStatic(GameBoxManager.class, "box", null);
        AtomicInteger code = new AtomicInteger();
        GameBoxManager.getInstance().init(RuntimeEnvironment.getApplication(),
                ConfigEndpoints.DEFAULT_CORP_KEY, (c, msg) -> code.set(c));
        // A code of 0 counts as no answer yet, so a callback that gives 0 waits until the 10 s
        // failure.
        waitFor(() -> code.get() != 0);
        return code.get();
    }

    /** Makes the activity's content one FrameLayout with an id: the container a game starts in. */
    public static FrameLayout gameContainer(Activity activity) {
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        return container;
    }
}
