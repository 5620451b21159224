package com.sybedor.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class LaunchProbeTest {
    @Test
    public void probe() {
        TestSupport.server();
        ActivityController<LaunchActivity> c = Robolectric.buildActivity(LaunchActivity.class).setup();
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + d);
        d.findViewById(R.id.login_demo_privacy_ensure).performClick();
        TestSupport.waitFor(() -> c.get().isFinishing());
        Intent i = shadowOf(c.get()).getNextStartedActivity();
        System.out.println("finishing " + c.get().isFinishing() + " started " + i + " " + (i == null ? null : i.getExtras()));
        ActivityController<LuzhouGameActivity> g = Robolectric.buildActivity(LuzhouGameActivity.class, i).setup();
        for (int k = 0; k < 50; k++) { org.robolectric.shadows.ShadowLooper.idleMainLooper(); try { Thread.sleep(100);} catch (Exception e) {} }
        System.out.println("game: " + g.get());
    }
}
