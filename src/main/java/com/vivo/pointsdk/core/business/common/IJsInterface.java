/*
 * Declares the calls a web page can make into native code. Each method carries
 * @JavascriptInterface, which Android requires from API 17 on for script to reach it, and each
 * takes its whole request as a single String.
 */
package com.vivo.pointsdk.core.business.common;

import android.webkit.JavascriptInterface;

/**
 * Js桥
 */
@SuppressWarnings("unused")
public interface IJsInterface {

    /**
     * 开启jsBridge
     */
    @JavascriptInterface
    void startBridge(String kind);

    /**
     * 登录js到native的桥
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    void doLogin(String kind);

    /**
     * 获取安全字符串
     */
    @JavascriptInterface
    void getSecurityString(String kind);

    /* app安装状态查询 */
    @JavascriptInterface
    void getPackageStatus(String kind);


    /**
     * 获取应用前台使用时长
     */
    @JavascriptInterface
    void getAppUsage(String kind);

    /* app下载状态查询 */
    @JavascriptInterface
    void getDownloadStatus(String kind);

    /**
     * 随机数
     */
    @JavascriptInterface
    void getRandomNum(String kind);

    /**
     * 随机数
     */
    @JavascriptInterface
    void getRandomNumV2(String kind);

    /**
     * 获取App版本信息
     */
    @JavascriptInterface
    void getAppVersion(String kind);

    /**
     * 下载应用
     */
    @JavascriptInterface
    void downloadApp(String kind);

    /**
     * 打开应用
     */
    @JavascriptInterface
    void openApp(String kind);

    @JavascriptInterface
    void sendEvent(String kind);


    @JavascriptInterface
    void reportClickMonitor(String kind);


    @JavascriptInterface
    void reportDspMonitor(String kind);


}
