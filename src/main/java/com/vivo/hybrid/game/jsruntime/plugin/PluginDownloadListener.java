/*
 * Bridges one DownloadManager2 download to a waiting worker thread: each terminal callback records
 * the outcome in public fields and counts the latch down once. The fields are written on the
 * download callback thread and read by the worker after await returns, which CountDownLatch orders
 * so the worker sees them.
 */
package com.vivo.hybrid.game.jsruntime.plugin;

import com.vivo.hybrid.game.utils.download2.DownloadListener2;
import com.vivo.hybrid.game.utils.download2.DownloadTask;
import com.vivo.logging.LogUtils;

import java.util.concurrent.CountDownLatch;

public class PluginDownloadListener implements DownloadListener2 {

    private static final String TAG = "GamePluginDownloadLister";
    private CountDownLatch latch;
    /**
     * Stays false unless onDownloadSuccess runs, so cancellation or failure both read as not
     * succeeded.
     */
    public boolean succeeded = false;
    public String downloadPath;
    public int errorCode;
    public String pkgName;

    public PluginDownloadListener(String pkgName, CountDownLatch latch) {
        this.latch = latch;
        this.pkgName = pkgName;
    }

    @Override
    public void onDownloadSuccess(DownloadTask downloadTask) {
        LogUtils.logWarning(TAG, "onDownloadSucceed, pkgName = " + pkgName);
        succeeded = true;
        downloadPath = downloadTask.getPath();
        // Counted down last, after the fields it publishes are written.
        latch.countDown();
    }

    @Override
    public void onDownloadFailed(DownloadTask downloadTask, int errCode, String errMsg) {
        LogUtils.logWarning(TAG, "onDownloadFailed, pkgName = " + pkgName + " , code = " + errCode);
        succeeded = false;
        errorCode = errCode;
        latch.countDown();
    }

    @Override
    public void onDownloadProgress(DownloadTask downloadTask, long currSize, long totalSize) {
        // A zero total yields 0% instead of dividing by zero; for example 512 of 2048 bytes gives
        // 0.25, logged as 25%.
        float downloadProgress = totalSize == 0 ? 0 : ((float) currSize / (float) totalSize);
        LogUtils.logInfo(TAG, "onDownloadSizeChanged, pkgName = " + pkgName
                + ", downloadProgress = " + (int) (downloadProgress * 100) + "%");
    }

    @Override
    public void onDownloadCancelled(DownloadTask downloadTask) {
        LogUtils.logWarning(TAG, "onDownloadPaused, pkgName = " + pkgName);
        succeeded = false;
        // Releases the waiting worker just like a failure, but leaves errorCode untouched.
        latch.countDown();
    }
}
