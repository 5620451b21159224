/*
 * Holds playback options as a mutable map from string keys to untyped values. The KEY_ constants
 * name the expected entries. put and putAll return the same instance, so calls can be chained. get
 * hands back the stored value cast to the caller's type, or the given default.
 */
package renranex.mini.ui.param;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 功能描述: 播放参数配置
 */

public class PlayConfig {
    // 是否显示返回按钮
    public static final String KEY_SHOW_BACK_BTN = "showBackBtn";

    // 是否显示下载速度
    public static final String KEY_SHOW_DOWNLOAD_RATE = "showDownloadRate";

    // 是否显示下载UI
    public static final String KEY_SHOW_DOWNLOAD_VIEW = "showDownloadView";

    // 是否隐藏音视频链路延迟
    public static final String KEY_HIDE_RTT = "hideRtt";

    // 是否拉伸全屏
    public static final String KEY_ENABLE_VIDEO_SCALE = "enableVideoScale";

    public static final String KEY_RECORD_SCREEN_CONF = "recordScreenConfig";

    /**
     * The map is public and non-final, so callers can read, change or replace it without going
     * through these methods.
     */
    public Map<String, Object> mContainer = new HashMap<>();

    public boolean contains(String key) {
        return mContainer.containsKey(key);
    }

    public PlayConfig put(String key, Object value) {
        mContainer.put(key, value);
        return this;
    }

    public PlayConfig putAll(Map<String, Object> config) {
        mContainer.putAll(config);
        return this;
    }

    public void remove(String key) {
        mContainer.remove(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        Object ret = mContainer.get(key);
        // Both a missing key and a key stored with a null value yield the default. A value of
        // another type fails only where the caller uses the result.
        return ret != null ? (T)ret : defaultValue;
    }

    public Iterator<Map.Entry<String, Object>> iterator() {
        // Returns null only if mContainer has been set to null from outside.
        if (mContainer != null) {
            return mContainer.entrySet().iterator();
        }
        return null;
    }

    @Override
    public String toString() {
        return mContainer.toString();
    }
}
