/*
 * Keeps one identifier string both in a static field and in a file written through FileUtils.
 * Saving updates both, and reading prefers the in-memory copy, going to the file only while the
 * field is still null.
 */
package renranex.game.lib.core.cache;

import android.content.Context;

import java.io.Serializable;

import renranex.game.lib.core.utils.FileUtils;

public class AndroidId {
    private static String CACHE_ANDROID_ID;

    private static final String FILE_CACHE_ANDROID_ID   = "kp_cache_android_id";

    public static void saveAndroidId(Context context, String androidId)
    {
        try {
            // A null context, a null id or an id that is blank after trimming returns early and
            // leaves both the field and the file untouched.
            if(context == null || androidId == null || androidId.trim().length() <= 0) return;
            CACHE_ANDROID_ID = androidId;
            FileUtils.saveObject(context,androidId,FILE_CACHE_ANDROID_ID);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static String readAndroidId(Context context)
    {
        try{
            // A value read from the file is returned but not stored back into the field, so each
            // read goes to the file until a save succeeds.
            if(CACHE_ANDROID_ID != null) return CACHE_ANDROID_ID;
            Serializable object = FileUtils.readObject(context,FILE_CACHE_ANDROID_ID);
            if(object != null) return (String)object;
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }
}
