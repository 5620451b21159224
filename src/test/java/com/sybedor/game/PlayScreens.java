/*
 * Test helper that reads a play screen's private state by reflection and tears a play screen down
 * after a test. end stops the game controller, removes the screen's DataBus observers and drains
 * the main looper. Last it frees every pooled device of the current StandInServer, a step it also
 * takes when the activity is null.
 */
package com.sybedor.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renranex.xsupport.databus.DataBus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import kp.cloud.game.activity.PlayActivity;
import renranex.game.kit.GameController;
import standin.StandInServer;

/**
 * A LuzhouGameActivity is never destroyed in the JVM (its onDestroy ends the process): after a
 * test, its stream is stopped and its DataBus observers are removed as onDestroy would, and the
 * stand-in devices are freed.
 */
final class PlayScreens {

    private PlayScreens() {
    }

    /**
     * Reads PlayActivity's private mRunStatus by reflection and unboxes it to int.
     */
    static int runStatus(PlayActivity activity) {
        return (int) field(activity, "mRunStatus");
    }

    static void end(PlayActivity activity) {
        if (activity != null) {
            GameController control = (GameController) field(activity, "mDeviceControl");
            if (control != null) {
                control.stopGame();
            }
            if (activity instanceof LuzhouGameActivity) {
                DataBus.get().with("thirdMsgReceived", String.class).removeObserver(((LuzhouGameActivity) activity).receiver);
            }
            try {
                Method unregister = PlayActivity.class.getDeclaredMethod("unregisterThirdMsgObserver");
                unregister.setAccessible(true);
                unregister.invoke(activity);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            // Runs whatever the stop and unregister steps left queued on the main looper before
            // the devices are freed.
            shadowOf(Looper.getMainLooper()).idle();
        }
        StandInServer server = StandInServer.current();
        // Releases the names dev-1 through dev-N, where N is the pool size; a pool of 3 frees
        // dev-1, dev-2 and dev-3.
        for (int i = 1; i <= server.device().poolSize(); i++) {
            server.device().releaseDevice("dev-" + i);
        }
    }

    /**
     * The field is looked up on PlayActivity itself, so it must be declared there and not in a
     * subclass. Any reflection failure becomes an AssertionError, which fails the test.
     */
    private static Object field(PlayActivity activity, String name) {
        try {
            Field f = PlayActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
