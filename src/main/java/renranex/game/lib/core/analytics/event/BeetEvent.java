/*
 * Times play with one static start stamp. startTime records the current millis. stopTime sends
 * SDK_VIDEO_PLAYING_TIME with start, stop and their difference, then resets the stamp.
 */
package renranex.game.lib.core.analytics.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Play time: startTime marks when playing began, stopTime sends one event with the time played.
 */
public class BeetEvent extends ActionEvent {

    private static long sStartTime;

    public static synchronized void startTime() {
        sStartTime = System.currentTimeMillis();
    }

    public static synchronized void stopTime() {
        // Zero means no start was recorded, so stopTime without startTime, or twice in a row,
        // sends nothing. A start of 1000 and a stop of 61000 send duration 60000 ms.
        if (sStartTime <= 0) {
            return;
        }
        long stopTime = System.currentTimeMillis();
        JSONObject ext = new JSONObject();
        try {
            ext.put("starttm", sStartTime);
            ext.put("stoptm", stopTime);
            ext.put("duration", stopTime - sStartTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sStartTime = 0;
        BeetEvent event = new BeetEvent();
        event.setEvt("SDK_VIDEO_PLAYING_TIME");
        event.setExt(ext);
        event.send();
    }

    @Override
    public String getF() {
        return "beet";
    }
}
