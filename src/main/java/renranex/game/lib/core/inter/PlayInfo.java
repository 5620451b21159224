/*
 * Holds four public playback stats and serializes them into a JSON string whose keys match the
 * field names.
 */
package renranex.game.lib.core.inter;

import renranex.game.lib.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayInfo {
    public int rtt;
    public double packetLoss;
    public int videoFps;
    public int videoBitrate;
    /**
     * On a JSONException the message is logged and the partly filled object is still returned, so
     * later keys can be missing. If no field was set, all four values come out as zero.
     */
    public String toJsonString(){
        JSONObject jsInfo = new JSONObject();
        try{
            jsInfo.put("rtt", rtt);
            jsInfo.put("packetLoss", packetLoss);
            jsInfo.put("videoFps", videoFps);
            jsInfo.put("videoBitrate", videoBitrate);
        }catch (JSONException e){
            Logger.Error("PlayInfo " + e.getMessage());
        }
        return jsInfo.toString();
    }
}
