/*
 * Checks that a RequestTimeBeetTask stopped before its queued body starts lets the worker thread
 * finish within five seconds, and that the listener then gets exactly one result, false, once the
 * main looper runs.
 */
package kp.cloud.game.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestTimeBeetTaskTest {

    @Test
    public void stopBeforeTheWorkerRunsEndsTheBeatsAndReportsTheResult() throws Exception {
        List<Runnable> queued = new ArrayList<>();
        List<Boolean> results = new ArrayList<>();
        RequestTimeBeetTask task = new RequestTimeBeetTask(RuntimeEnvironment.getApplication(), results::add);
        // The executor only collects the runnable, so the test decides when the body runs and on
        // which thread, and stop() comes strictly before it starts.
        task.executeOnExecutor(queued::add, "corp", "com.example.cloudgame");
        task.stop(); // before the worker thread runs the task
        Thread worker = new Thread(queued.get(0));
        worker.start();
        worker.join(5000);
        // The alive state is read before the interrupt, because interrupting would end a loop that
        // ignored stop() and hide it.
        boolean beating = worker.isAlive();
        worker.interrupt(); // ends the sleep of a loop that missed the stop
        assertFalse("beats go on after stop()", beating);

        // The listener is only called once the main looper's queued messages run, so results stay
        // empty until this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(false), results);
    }
}
