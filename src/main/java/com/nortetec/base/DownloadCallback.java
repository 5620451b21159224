/*
 * Relays the result of a screenshot download to the task's listener. Only non-null, non-empty data
 * is passed on, and failures are reported under error code 20011 together with the task's extra
 * value.
 */
package com.nortetec.base;

import com.nortetec.base.http.IHttp;
import com.nortetec.base.stat.StatLogger;

class DownloadCallback implements IHttp {

    final DownloadTask task;

    DownloadCallback(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void onGameScreenshots(String requestUrl, byte[] data) {
        // Exceptions thrown by the listener's handler are caught here as well, so a failing
        // subclass handler is reported instead of escaping to the caller.
        try {
            if (data != null && data.length > 0) {
                if (task.listener != null) {
                    task.listener.onGameScreenshots(requestUrl, data);
                }
            }
        } catch (Exception e) {
            StatLogger.reportError(20011, e.getMessage(), task.extra);
        }
    }

    @Override
    public void onGameScreenshotsFail(String errMsg) {
        StatLogger.reportError(20011, errMsg, task.extra);
    }
}
