/*
 * Provides one process-wide instance that owns a cached thread pool for network requests. Each
 * request method wraps its arguments in a Runnable, submits it, and returns immediately without a
 * result. Any outcome reaches the caller through the supplied IRequestCallback or through whatever
 * the Runnable does.
 */
package kp.cloud.game.net;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kp.cloud.game.GameInfo;
import kp.cloud.game.net.bean.NewVersionBean;

/** Net Request Manager */
public class NetExecutorManager {
  private static final String TAG = NetExecutorManager.class.getSimpleName();

  private final ExecutorService executor;
  private static NetExecutorManager instance;

  private NetExecutorManager() {
    // A cached pool reuses idle threads and creates new ones on demand, so concurrent requests
    // never wait for one another.
    executor = Executors.newCachedThreadPool();
  }

  public static NetExecutorManager getInstance() {
    if (instance == null) {
      synchronized (NetExecutorManager.class) {
        // The second check inside the lock stops two threads that both saw null from each creating
        // a separate pool.
        if (instance == null) {
          instance = new NetExecutorManager();
        }
      }
    }
    return instance;
  }

  public void requestAppConfigInfo(Context context, String corpId) {
    executor.execute(new RunnableGetAppInfo(context, corpId));
  }

  public void requestGameInfo(String corpId, String pkgName,
                              String paas, IRequestCallback<GameInfo> callback) {
    executor.execute(new RunnableGetGameInfo(corpId, pkgName, paas, callback));
  }

  public void requestCheckVersion(Context context, String corpId,
                                  String channel, String miniName, int miniCode, String pluginName, int pluginCode,
                                  String pkgName, IRequestCallback<NewVersionBean> callback) {
    executor.execute(new RunnableCheckVersion(context, corpId, channel,
            miniName, miniCode, pluginName, pluginCode, pkgName, callback));
  }
}
