/*
 * Listener that only logs: success, failure and cancellation each write a fixed info line, and
 * progress is ignored.
 */
package com.vivo.hybrid.game.utils.download2;

import com.vivo.logging.LogUtils;

public class SingleDownloadListener implements DownloadListener2 {
    private static final String TAG = "SingleDownloadListener";

    @Override
    public void onDownloadSuccess(DownloadTask task) {
        LogUtils.logInfo(TAG,"onDownloadSuccess...");
    }

    @Override
    public void onDownloadProgress(DownloadTask task, long currentSize, long totalSize) {

    }

    @Override
    public void onDownloadFailed(DownloadTask task, int errorCode, String errorMessage) {
        // The task, error code and message are not included in the log line.
        LogUtils.logInfo(TAG,"onDownloadFailed...");
    }

    @Override
    public void onDownloadCancelled(DownloadTask task) {
        LogUtils.logInfo(TAG,"onDownloadCancelled...");
    }
}
