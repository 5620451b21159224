package com.sybedor.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.renranex.xsupport.databus.DataBus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class SocialProbeTest {
    @Test
    public void probe() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        DataBus.get().with("thirdMsgReceived", String.class).observeForever(new LuzhouMessageReceiver(a));
        List<String> replies = new ArrayList<>();
        DataBus.get().with("thirdMsgSend", String.class).observeForever(replies::add);
        for (String action : new String[]{"show_google_pay_app_review", "show_google_pay_app_detail", "get_micro_device_info"}) {
            DataBus.get().with("thirdMsgReceived", String.class).setValue(new JSONObject().put("id", "A1").put("action", action).put("send", new JSONObject()).toString());
            int n = replies.size();
            long end = System.currentTimeMillis() + 5000;
            while (replies.size() == n && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
            System.out.println(action + " -> " + (replies.size() > n ? replies.get(n) : "TIMEOUT"));
        }
    }
}
