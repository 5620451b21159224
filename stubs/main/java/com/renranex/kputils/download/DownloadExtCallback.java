// Stand-in for the company's repackaged download library (com.renranex.kputils): the download
// listener, called on the main thread.
package com.renranex.kputils.download;

import java.io.File;

public interface DownloadExtCallback {
    void onStarted(String url);

    void onPaused(String url);

    void onProgress(long total, long current, String url);

    void onSuccess(File file, String url);

    void onError(String error, String url);

    void onCancelled(String url, String msg);

    /** Bytes received in the last second. */
    void onReqRate(long rate);
}
