/*
 * Public facade over AppDownloadStateMonitor. It queries an app's current download or install
 * state, reports that state, and sets or clears the single global listener. It holds no state of
 * its own: the monitor singleton keeps the listeners, the cached app info and the broadcast
 * receiver.
 */
package com.vivo.mobilead.appstatus;

import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.util.AdReportUtil;

/**
 * 包名：com.vivo.mobilead.appstatus
 * 功能描述：负责处理应用程序状态和监听SDK相关功能
 * 与应用商店交互，获取应用程序状态及状态监听
 */
public class AppDownloadStateManager {
    private AppDownloadStateManager() {
    }

    public static AppDownloadStateManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        /**
         * Created when InstanceHolder is first touched, which happens on the first getInstance
         * call; JVM class initialization makes this creation thread-safe.
         */
        static AppDownloadStateManager INSTANCE = new AppDownloadStateManager();
    }

    //-1(获取失败),0(未下载),1(下载中),2(暂停中),3(下载失败),4(安装中),5(安装失败)，6(安装成功)
    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_DOWNLOAD_PAUSE = 2;
    public static final int STATE_DOWNLOAD_FAILED = 3;
    public static final int STATE_INSTALLING = 4;
    public static final int STATE_INSTALL_FAILED = 5;
    public static final int STATE_INSTALLED = 6;


    /**
     * 获取指定 appInfo 对应的 App 当前的状态
     *
     * @param appInfo appInfo {@link AppInfo}
     * @return App 当前的状态
     */
    public int getAppDownloadState(AppInfo appInfo) {
        // With a null appInfo or no context, the monitor returns STATE_UNKNOWN (-1) without
        // querying anything.
        int state = AppDownloadStateMonitor.getInstance().queryAppState(VivoAdManager.getInstance().getContext(), appInfo);
        // The report needs the ad's identifiers, so it is skipped for a null appInfo, but the
        // state is still returned.
        if (appInfo != null) {
            AdReportUtil.reportAppStatus(appInfo.getRequestId(), appInfo.getPositionId(), appInfo.getAdReportType(),
                    appInfo.getRenderType(), appInfo.getToken(), appInfo.getAdId(), appInfo.getDspId(), state);
        }
        return state;
    }

    /**
     * 设置全局监听器，监听各应用程序的状态。
     *
     * @param downloadListener 全局监听器，传 null 时清除
     */
    public void setGlobalDownloadListener(AppDownloadListener downloadListener) {
        // Passing null releases the broadcast receiver only when no per-ad listeners remain
        // either.
        AppDownloadStateMonitor.getInstance().setGlobalListener(downloadListener);
    }

}
