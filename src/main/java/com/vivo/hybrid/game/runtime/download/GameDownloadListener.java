/*
 * Callback contract for package downloads: failure and pause with a code, success with a path,
 * byte progress with speed, and a service start id.
 */
package com.vivo.hybrid.game.runtime.download;

public interface GameDownloadListener {

    void onDownloadFailed(String pkg, int code);

    void onDownloadPaused(String pkg, int code);

    void onDownloadSucceed(String pkg, String path);

    /**
     * 下载进度回调
     */
    void onDownloadSizeChanged(String pkg, long downBytes, long totleBytes, long speed);

    /**
     * Service 启动回调
     */
    void onServiceStartCallback(int startId);
}
