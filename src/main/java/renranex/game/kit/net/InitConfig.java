package renranex.game.kit.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import renranex.game.lib.core.log.Logger;

import org.json.JSONObject;

public class InitConfig {

	private static final String TAG = "InitConfig";
	private static final String URL_BASE = System.getProperty("kp.host", "https://api.service.example");
	private static final String GET_APP_INFO = "/kp/api/cp/resource/channel/data";

	private String mCorpKey;
	private Context mContext;
	private boolean loading = false;
	private Handler mHandler;

	private ICallback mCallback;

	private static String requestAppInfo(String corpKey){
		Logger.Info("url:" + URL_BASE);
		HttpURLConnection connection = null;
		try{
			String params = "?corpKey="+corpKey;

			URL url = new URL(URL_BASE + GET_APP_INFO + params + "&version=" + "2.3.9");
			connection = (HttpURLConnection) url.openConnection();

			// 设置请求方法为GET
			connection.setRequestMethod("GET");
			// 设置连接超时时间
			connection.setConnectTimeout(10000);
			// 设置读取超时时间
			connection.setReadTimeout(10000);
			// 设置是否允许读取响应数据
			connection.setDoInput(true);
			StringBuffer buffer = new StringBuffer();

			int respCode = connection.getResponseCode();
			String msg = null;
			if (respCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = connection.getInputStream();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					buffer.append(line);
				}
				return buffer.toString();
			}else{
				try{
					InputStream inputStream = connection.getErrorStream();
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
					String line;
					while ((line = bufferedReader.readLine()) != null) {
						buffer.append(line);
					}
					msg = buffer.toString();
				}catch (Exception e){

				}
				Logger.Error("appInfo response code:" + respCode + "msg:" + msg);
			}

		}catch (Exception e){
			Logger.Error("Request app info error: " + e.getMessage());
		}finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return "";
	}

	/**
	 * The handler is bound to the main looper, so callbacks run on the main thread whichever
	 * thread calls load.
	 */
	public InitConfig(Context context){
		mContext = context;
		mHandler = new MyHandler(this);
	}

	public void setCallback(ICallback callback){
		mCallback = callback;
	}

	public void setCorpKey(String corpKey){
		mCorpKey = corpKey;
	}

	public void load(){
		if(loading){
			Logger.Error("Config loading return ");
			return;
		}
		Logger.Info("Config loading");
		// This flag is cleared only in the handler on the main thread. Any load call made while a
		// request is outstanding is ignored.
		loading = true;
		new Thread(){
			@Override
			public void run() {
				Bean bean = null;
				try{
					String response;
					JSONObject object;
					String msg;

					Logger.Info("Config req: " + mCorpKey);
					response = requestAppInfo(mCorpKey);
					Logger.Info("Config resp length: " + response.length());
					// An empty response from a failed request throws here; the cache is read below.
					object = new JSONObject(response);
					int c = object.getInt("c");
					msg = object.optString("msg");
					if(c == 0){
						bean = create(object.getJSONObject("d"), mCorpKey);
						if(bean != null){
							Cache.saveInitConfigBean(mContext, bean);
						}
						Logger.Error("init config cached: " + (bean != null));
					}else{
						Logger.Error("init config error: " + c + ", msg: " + msg);
					}
				}catch (Exception e){
					Logger.Error("load config error: " + e.getMessage());
				}
				// The cached bean is used when the server failed, answered with a non-zero code,
				// or its data produced no bean.
				if(bean == null){
					bean = Cache.readInifConfigBean(mContext);
					Logger.Error("init config read cache, info: " + (bean != null));
				}
				if(bean != null){
					// what=1 carries a Bean and what=2 carries a message string. MyHandler's
					// switch depends on these values.
					mHandler.sendMessage(Message.obtain(mHandler, 1, bean));
				}else{
					mHandler.sendMessage(Message.obtain(mHandler, 2, "获取初始化配置信息失败"));
				}
			}
		}.start();
	}

	private static Bean create(JSONObject object, String corpKey){
		if(object == null){
			return null;
		}
		Bean bean = new Bean();
		try{
			if(object.has("ak") && object.has("sk")){
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("ak", object.optString("ak"));
				jsonObject.put("sk", object.optString("sk"));
				bean.bdPass = jsonObject.toString();
			}
		}catch (Exception e){
			Logger.Error("配置百度平台参数 Error: " + e.getMessage());
		}

		try{
			JSONObject jsonObject = new JSONObject();
			// kpck falls back to the caller's corpKey when the response lacks it.
			jsonObject.put("kpck", object.optString("kpck", corpKey));
			// The presence of bdai only gates inclusion. The value stored is the ak/sk JSON built
			// above, and it is added only when both ak and sk were present.
			if(object.has("bdai") && bean.bdPass != null){
				jsonObject.put("bdai", bean.bdPass);
			}
			bean.kpPass = jsonObject.toString();
		}catch (Exception e){
			Logger.Error("配置快盘平台参数 Error: " + e.getMessage());
		}

		try{
			// Defaults to "1" when the field is absent.
			bean.recoverCloudData = object.has("recoverCloudData") ? object.getString("recoverCloudData") : "1";
		}catch (Exception e){
			Logger.Error("配置云存档参数 Error: " + e.getMessage());
		}

		try{
			// syncDeviceInfo takes the mockSleepTime value, or null when that field is absent.
			bean.syncDeviceInfo = object.has("mockSleepTime") ? object.getString("mockSleepTime") : null;
		}catch (Exception e){
			Logger.Error("一键新机配置信息 Error: " + e.getMessage());
		}

		// kpPass is set unless building its JSON throws, so a bean is normally returned even
		// without ak/sk.
		if(bean.bdPass != null || bean.kpPass != null){
			return bean;
		}

		return null;
	}



	public static class Bean implements Serializable{

		private String bdPass;
		private String kpPass;

		private String recoverCloudData;
		private String syncDeviceInfo;

		@Override
		public String toString() {
			return "InitConfigBean{" +
					"bdPass='" + bdPass + '\'' +
					", kpPass='" + kpPass + '\'' +
					", recoverCloudData='" + recoverCloudData + '\'' +
					", syncDeviceInfo='" + syncDeviceInfo + '\'' +
					'}';
		}

		/**
		 * Unset fields appear as null values in the map, not as missing keys.
		 */
		public Map<String, Object> getParams(){
			Map<String, Object> data = new HashMap<>();
			data.put("bdPass", bdPass);
			data.put("kpPass", kpPass);
			data.put("recoverCloudData", recoverCloudData);
			data.put("syncDeviceInfo", syncDeviceInfo);
			return data;
		}
	}

	public interface ICallback{
		void onSuccess(Bean bean);
		void onFailure(String msg);
	}

	private static class MyHandler extends Handler{

		WeakReference<InitConfig> ref ;
		/**
		 * A failure triggers up to two more load calls, so onFailure fires only after the third
		 * failed attempt. The counter is never reset, so once it runs out, later failures on this
		 * instance go straight to onFailure.
		 */
		int fail_reload_times = 2;

		public MyHandler(InitConfig reference){
			super(Looper.getMainLooper());
			ref = new WeakReference<>(reference);
		}

		@Override
		public void handleMessage(Message msg) {
			Logger.Info("InitConfig handler " + msg.what);
			// Only a weak reference is held. If the InitConfig has been collected, the result is
			// dropped and no callback runs.
			if(ref != null && ref.get() != null){
				ref.get().loading = false;
				ICallback callback = ref.get().mCallback;
				// loading is already cleared at this point. With no callback set, a failure does
				// not trigger a retry either.
				if(callback == null){
					Logger.Error("InitConfig handler callback null");
					return;
				}
				switch (msg.what){
					case 1:
						callback.onSuccess((Bean)msg.obj);
						break;
					case 2:
						if(fail_reload_times > 0){
							fail_reload_times--;
							ref.get().load();
						}else{
							callback.onFailure((String) msg.obj);
						}
						break;
					default:
						break;
				}
			}else{
				Logger.Error("InitConfig handler ref null");
			}
		}
	}

}
