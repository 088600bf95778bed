/*
 * Exposes one process-wide entry point for app download features. init must run first: it stores
 * the application context, creates the backend and a DownloadServerImpl once, and hands the target
 * package and init callback to ServiceBinder. Each later call forwards to that service instance.
 * Before init the calls do nothing, except downloadApp, which reports 2.
 */
package com.evmerel.download;

import android.content.Context;
import android.os.Handler;

import com.evmerel.sdk.core.DownloadRequest;
import com.evmerel.sdk.download.backend.LocalDownloadBackend;
import com.evmerel.sdk.download.api.DataCallback;
import com.evmerel.sdk.download.api.DownloadBackend;
import com.evmerel.sdk.download.api.DownloadService;
import com.evmerel.sdk.download.api.InitCallback;
import com.evmerel.sdk.download.api.ServiceConnectCallback;
import com.evmerel.sdk.download.api.StatusCallback;
import com.evmerel.sdk.download.util.AppLogger;
import com.evmerel.sdk.download.util.ServiceBinder;
import com.evmerel.download.impl.DownloadServerImpl;

public class DownloadManager2 {

    /**
     * Created on the first init and kept across later init calls; it is built from the context
     * argument itself, not the application context.
     */
    private DownloadBackend backend;

    private Context context;
    /**
     * Stays null until init, and every forwarding method checks it before delegating.
     */
    private DownloadService service;

    private DownloadManager2() {
        // do nothing
    }

    /**
     * Holder-class idiom: the JVM creates INSTANCE on first access of InstanceHolder, so creation
     * is lazy and happens once without explicit locking.
     */
    public static DownloadManager2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 下载应用
     * @param request 请求信息
     * @param handler 执行线程
     * @return 未初始化时返回2
     */
    public int downloadApp(DownloadRequest request, Handler handler) {
        if (service != null) {
            return service.downloadApp(request, handler);
        }
        return 2;
    }

    /**
     * 需在调用其他功能之前初始化
     * @param context 上下文
     * @param targetPackage 目标包名
     */
    public void init(Context context, String targetPackage, InitCallback initCallback) {
        // The context argument must not be null, since getApplicationContext is called on it
        // before any check.
        this.context = context.getApplicationContext();
        if (backend == null) {
            backend = new LocalDownloadBackend(context);
        }
        // A repeated init keeps the existing service object and the callback maps it holds; only
        // ServiceBinder is initialized again with the new package and callback.
        if (service == null) {
            service = new DownloadServerImpl(context);
        }
        ServiceBinder.getInstance().init(targetPackage, initCallback);
    }

    /**
     * 查询应用市场是否支持静默下载
     * @param handler 执行线程
     * @param dataCallback 回调查询信息
     */
    public void supportDownload(Handler handler, DataCallback dataCallback) {
        // Without init the query callback is never invoked, so a caller waiting on dataCallback
        // gets no result.
        if (service != null) {
            service.supportDownload(handler, dataCallback);
        }
    }

    /**
     * @param packageName 需要取消监听状态回调的包名
     * @param handler 执行线程
     */
    public void unregisterStatusCallback(String packageName, Handler handler) {
        if (service != null) {
            service.unregisterStatusCallback(packageName, handler);
        }
    }

    /**
     * 监听app包状态变化回调
     * @param packageName 需要监听状态回调的包名
     * @param handler 执行线程
     * @param statusCallback 回调监听包状态和状态进度
     */
    public void registerStatusCallback(String packageName, Handler handler, StatusCallback statusCallback) {
        if (service != null) {
            service.registerStatusCallback(packageName, handler, statusCallback);
        }
    }

    /**
     * 根据包名查询下载进度
     * @param packageName 需要查询的包名
     * @param handler 执行线程
     * @param dataCallback 回调查询信息
     */
    public void requestDownloadProgress(String packageName, Handler handler, DataCallback dataCallback) {
        if (service != null) {
            service.requestDownloadProgress(packageName, handler, dataCallback);
        }
    }

    /**
     * 查询包当前状态信息
     * @param packageName 需要查询的包名
     * @param handler 执行线程
     * @param dataCallback 回调查询信息
     */
    public void requestDownloadStatus(String packageName, Handler handler, DataCallback dataCallback) {
        if (service != null) {
            service.requestDownloadStatus(packageName, handler, dataCallback);
        }
    }

    /**
     * Logs the code and message of a service connection result without acting on it.
     */
    static class ConnectFailLogger implements ServiceConnectCallback {
        @Override
        public void onConnectResult(int code, String msg) {
            AppLogger.info("AppStore", "connectDownloadService code:" + code + ",msg:" + msg);
        }
    }

    private static class InstanceHolder {
        private static final DownloadManager2 INSTANCE = new DownloadManager2();
    }
}
