/*
 * Runnable that downloads one url to a path with a retry count and passes the result to a
 * DownloadCallback bound to this task.
 */
package com.nortetec.base;

import com.nortetec.base.http.HttpUtils;

class DownloadTask implements Runnable {

    final String url;

    final String path;

    final int retryCount;

    final SWDataSourceListener listener;

    /**
     * Passed unchanged into the error reports that DownloadCallback makes.
     */
    final int extra;

    DownloadTask(SWDataSourceListener listener, String url, String path,
                 int retryCount, SWDataSourceListener listener1, int extra) {
        this.url = url;
        this.path = path;
        this.retryCount = retryCount;
        this.listener = listener1;
        this.extra = extra;
    }


    @Override
    public void run() {
        HttpUtils.download(url, path, retryCount, new DownloadCallback(this));
    }
}
