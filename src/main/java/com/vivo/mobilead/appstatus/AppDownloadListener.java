/*
 * Callbacks through which the status monitor reports an app's download and install progress, one
 * method per broadcast status code.
 */
package com.vivo.mobilead.appstatus;

/**
 * 包名：com.vivo.mobilead.appstatus
 * 功能描述：
 * 应用下载及安装状态回调
 */
public interface AppDownloadListener {

    void onDownloadStarted(AppInfo appInfo);

    void onDownloadCancel(AppInfo appInfo);

    void onDownloadFinished(AppInfo appInfo);

    void onDownloadFailed(AppInfo appInfo);

    void onInstalled(AppInfo appInfo);

    void onInstallFailed(AppInfo appInfo);
}
