/*
 * Reads the channel value from the asset kp_mini_channel.ini, parsed as Java Properties under the
 * key channel. A missing file, a parse error or a missing key all yield null, errors go to
 * Logger.error, and the stream is closed in finally.
 */
package renranex.mini.cp.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ChannelUtils {

    private static final String TAG = "ChannelUtils";

    public static String getChannel(Context context){
        String channel = null;
        try {
            channel = readAssetProperties(context.getAssets(), "kp_mini_channel.ini", "channel");
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return channel;
    }

    public static String readAssetProperties(AssetManager mgr, String filePathSubPath, String key) {
        String result = null;
        InputStream is = null;
        try {
            Properties properties = new Properties();
            is = mgr.open(filePathSubPath);
            properties.load(is);
            result = properties.getProperty(key,null);
        } catch (FileNotFoundException e) {
            Logger.error(TAG,"Asset file not exist "+filePathSubPath);
        }catch (Exception e){
            Logger.error(TAG,e);
        }finally {
            close(is);
        }
        return result;
    }

    /**
     * Accepts null and swallows IOException, so it can run in a finally block without replacing
     * the value already computed.
     */
    public static void close(Closeable closeable){
        if (closeable != null){
            try {
                closeable.close();
            }catch (IOException e){
                Logger.error("StreamUtil","io close error ");
            }

        }
    }
}
