package renranex.game.kit.net;

import android.content.Context;

import java.io.Serializable;

import renranex.game.lib.core.cache.AndroidId;
import renranex.game.lib.core.utils.FileUtils;

public class Cache {

	private static final String FILE_INIT_CONFIG = "kp_init_conf";

	public static void saveInitConfigBean(Context context, InitConfig.Bean param){
		try {
			FileUtils.saveObject(context, param, FILE_INIT_CONFIG);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static InitConfig.Bean readInifConfigBean(Context context){
		try {
			Serializable serializable = FileUtils.readObject(context, FILE_INIT_CONFIG);
			if(serializable != null){
				// Returns null when nothing was saved or when reading or casting the stored object
				// fails.
				return (InitConfig.Bean)serializable;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	public static void saveAndroidId(Context context, String value){
		// Ids that are null, blank, or longer than 64 characters after trimming are dropped
		// without saving. The check trims, but the untrimmed value is what gets stored.
		if(value == null || value.trim().length()<=0 || value.trim().length() > 64 ){
			//无效id
			return;
		}
		AndroidId.saveAndroidId(context, value);
	}

	public static String readAndroidId(Context context){
		return AndroidId.readAndroidId(context);
	}
}
