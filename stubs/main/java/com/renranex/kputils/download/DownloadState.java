// Stand-in for the company's repackaged download library (com.renranex.kputils): a download's state.
package com.renranex.kputils.download;

public enum DownloadState {
    WAITING, STARTED, FINISHED, STOPPED, ERROR
}
