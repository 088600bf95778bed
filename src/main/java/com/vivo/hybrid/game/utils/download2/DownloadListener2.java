/*
 * Callback contract for one download: each method receives the DownloadTask it reports on, and
 * progress carries the current size against the total.
 */
package com.vivo.hybrid.game.utils.download2;

public interface DownloadListener2 {
    public void onDownloadSuccess(DownloadTask task);
    public void onDownloadProgress(DownloadTask task, long currentSize, long totalSize);
    public void onDownloadFailed(DownloadTask task, int errorCode, String errorMessage);
    public void onDownloadCancelled(DownloadTask task);
}
