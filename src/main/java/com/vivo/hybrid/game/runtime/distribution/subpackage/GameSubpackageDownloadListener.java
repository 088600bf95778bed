/*
 * Gathers the download events for one subpackage file into a single result for a thread waiting on
 * a CountDownLatch. Success, failure and cancellation each set mDownloadSuccess and then count the
 * latch down once, so the waiter reads the flag after await returns. On success the temporary file
 * at the task's path is renamed to mDestFilePath; a missing file or a failed rename counts as
 * failure. Progress events are forwarded to every listener in the shared list.
 */
package com.vivo.hybrid.game.runtime.distribution.subpackage;

import com.vivo.hybrid.game.utils.download2.DownloadListener2;
import com.vivo.hybrid.game.utils.download2.DownloadTask;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class GameSubpackageDownloadListener implements DownloadListener2 {
    private static final String TAG = "GameSubpackageDownloadListener";
    private CountDownLatch mCountDownLatch;
    /**
     * Public so the waiting thread can read it. It is always written before countDown, and
     * countDown happens-before the return from await, so the waiter sees the final value.
     */
    public boolean mDownloadSuccess = false;
    public String mPkgName;
    public String mDestFilePath;
    private List<GameSubDownloadManager.GameSubpackageListener> mListeners;
    /**
     * Holds the error code from the last onDownloadFailed call.
     */
    private int mFinalStatus;

    public GameSubpackageDownloadListener(String packageName, String filePath, CountDownLatch countDownLatch, List<GameSubDownloadManager.GameSubpackageListener> listeners) {
        mCountDownLatch = countDownLatch;
        mListeners = listeners;
        mPkgName = packageName;
        mDestFilePath = filePath;
    }

    @Override
    public void onDownloadSuccess(DownloadTask task) {
        LogUtils.logWarning(TAG, "onDownloadSucceed, pkgName = " + mPkgName);
        File tempDestFile = new File(task.getPath());
        File destFile = new File(mDestFilePath);
        if (!tempDestFile.exists()) {
            LogUtils.logInfo(TAG, "tempDestFile not exists.");
            mDownloadSuccess = false;
            mCountDownLatch.countDown();
        } else {
            // renameTo reports failure by returning false rather than throwing, and that is turned
            // into a failed download here.
            boolean ret = tempDestFile.renameTo(destFile);
            LogUtils.logInfo(TAG, "renameTo result:" + ret);
            if (ret) {
                mDownloadSuccess = true;
                mCountDownLatch.countDown();
            } else {
                mDownloadSuccess = false;
                mCountDownLatch.countDown();
            }
        }
    }

    @Override
    public void onDownloadFailed(DownloadTask task, int code, String errorMessage) {
        LogUtils.logWarning(TAG, "onDownloadFailed, pkgName = " + mPkgName + " , code = " + code);
        mDownloadSuccess = false;
        mFinalStatus = code;
        mCountDownLatch.countDown();
    }

    @Override
    public void onDownloadProgress(DownloadTask task, long complete, long total) {
        // A total of zero yields 0 to avoid dividing by zero. For example, 512 of 2048 bytes gives
        // 0.25, logged as 25%. Listeners get the raw byte counts, not this ratio.
        float progress = total == 0 ? 0 : (float) complete / (float) total;
        for (GameSubDownloadManager.GameSubpackageListener listener : mListeners) {
            listener.progress(complete,total);
        }
        LogUtils.logInfo(TAG, "onDownloadSizeChanged, pkgName = " + mPkgName + ", downloadProgress = " + (int) (100 * progress) + "%");
    }

    @Override
    public void onDownloadCancelled(DownloadTask task) {
        LogUtils.logWarning(TAG, "onDownloadPaused, pkgName = " + mPkgName);
        mDownloadSuccess = false;
        mCountDownLatch.countDown();
    }
}
