package com.nortetec.base.http;

/**
 * Result of a download.
 */
public interface IHttp {
    /**
     * Called once with the whole body on success; the failure callback is then not called.
     */
    void onGameScreenshots(String requestUrl, byte[] data);

    void onGameScreenshotsFail(String errMsg);
}
