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
    // A cached pool creates threads as needed, so concurrent requests are never queued behind one
    // another.
    executor = Executors.newCachedThreadPool();
  }

  /**
   * Double-checked lazy creation, but instance is not volatile, so another thread may still see a
   * partly constructed object.
   */
  public static NetExecutorManager getInstance() {
    if (instance == null) {
      synchronized (NetExecutorManager.class) {
        if (instance == null) {
          instance = new NetExecutorManager();
        }
      }
    }
    return instance;
  }

  /**
   * Each request method only submits a task and returns at once; results arrive on a worker
   * thread.
   */
  public void requestAppConfigInfo(Context context, String url) {
    executor.execute(new RunnableGetAppInfo(context, url));
  }

  public void requestGameInfo(String gameId, String userId,
                              String reqUrl, IRequestCallback<GameInfo> callback) {
    executor.execute(new RunnableGetGameInfo(gameId, userId, reqUrl, callback));
  }

  public void requestCheckVersion(Context context, String subChannel,
                                  String vcName, String vUrl, int vType, String appid, int vCode,
                                  String versionCode, IRequestCallback<NewVersionBean> callback) {
    executor.execute(new RunnableCheckVersion(context, subChannel, vcName,
            vUrl, vType, appid, vCode, versionCode, callback));
  }
}
