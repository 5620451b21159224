// Stand-in for the company's repackaged download library (com.renranex.kputils): one download record.
package com.renranex.kputils.download;

public class DownloadInfo {
    private final String url;
    volatile String label;
    volatile String fileSavePath;
    volatile DownloadState state = DownloadState.WAITING;
    volatile long fileLength;
    volatile int progress;

    DownloadInfo(String url, String label, String fileSavePath) {
        this.url = url;
        this.label = label;
        this.fileSavePath = fileSavePath;
    }

    public String getUrl() {
        return url;
    }

    public String getLabel() {
        return label;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public DownloadState getState() {
        return state;
    }

    /** 0..100 */
    public int getProgress() {
        return progress;
    }
}
