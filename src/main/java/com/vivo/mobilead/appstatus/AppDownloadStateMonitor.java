/*
 * Tracks the download and install progress of apps promoted by ads and relays it to listeners.
 * registerStatusTracking caches an AppInfo per status callback id and lazily registers one shared
 * BroadcastReceiver. Each broadcast goes through handleStatusCallback, which finds the cached
 * AppInfo and the per-id and global listeners, posts the matching callback and reports the status.
 * A listener must be set through addListener or setGlobalListener before registerStatusTracking,
 * or tracking is skipped. queryAppState separately answers one-off state queries through a content
 * provider.
 */
package com.vivo.mobilead.appstatus;

import static com.vivo.mobilead.appstatus.AppDownloadStateManager.STATE_DOWNLOADING;
import static com.vivo.mobilead.appstatus.AppDownloadStateManager.STATE_DOWNLOAD_FAILED;
import static com.vivo.mobilead.appstatus.AppDownloadStateManager.STATE_DOWNLOAD_PAUSE;
import static com.vivo.mobilead.appstatus.AppDownloadStateManager.STATE_IDLE;
import static com.vivo.mobilead.appstatus.AppDownloadStateManager.STATE_INSTALLING;
import static com.vivo.mobilead.appstatus.AppDownloadStateManager.STATE_INSTALL_FAILED;
import static com.vivo.mobilead.appstatus.AppDownloadStateManager.STATE_UNKNOWN;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LruCache;

import com.vivo.ad.mobilead.AppStoreNotifyData;
import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.util.AdShowChecker;
import com.vivo.mobilead.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 包名：com.vivo.mobilead.appstatus
 * 功能描述：监听 App 状态并返回给相应的回调
 */
public class AppDownloadStateMonitor {

    private static final String TAG = "a";
    /**
     * Per-ad listeners keyed by status callback id. Each id holds one listener, and a later
     * addListener for the same id replaces the earlier one.
     */
    private final HashMap<String, AppDownloadListener> listeners = new HashMap<>();
    /**
     * AppInfo of each tracked ad, keyed by status callback id and capped at 100 entries. Adding a
     * 101st entry evicts the least recently used one, and broadcasts for an evicted id are then
     * ignored.
     */
    private final LruCache<String, AppInfo> appInfos = new LruCache<>(100);
    /**
     * Non-null only while registered with the context. It is volatile so a write on one thread is
     * visible to reads on others.
     */
    private volatile BroadcastReceiver receiver;
    /**
     * Notified for every tracked ad in addition to any per-id listener. handleStatusCallback reads
     * it once into a local so the null check and the callback use the same instance.
     */
    private volatile AppDownloadListener globalListener;

    /**
     * 设置全局监听器，监听器传递为 null 来去掉全局监听器
     *
     * @param globalListener globalListener
     */
    public void setGlobalListener(AppDownloadListener globalListener) {
        this.globalListener = globalListener;
        // Setting a listener does not register the receiver; only registerStatusTracking does
        // that.
        if (globalListener != null) {
            AdReportUtil.reportListenerState(true, null);
        } else if (listeners.isEmpty()) {
            // 全局listener也为空，并且其他listener监听也为空，释放监听接收对象
            releaseReceiver();
        }
    }

    private AppDownloadStateMonitor() {

    }

    public static AppDownloadStateMonitor getInstance() {
        return AppStatusManagerHolder.INSTANCE;
    }

    private static final class AppStatusManagerHolder {
        static final AppDownloadStateMonitor INSTANCE = new AppDownloadStateMonitor();
    }

    /**
     * 按 callbackId 设置监听器
     *
     * @param callbackId 指定的 callbackId
     * @param listener   指定的监听器
     */
    public void addListener(String callbackId, AppDownloadListener listener) {
        // Empty ids and null listeners are ignored silently.
        if (!TextUtils.isEmpty(callbackId) && listener != null) {
            listeners.put(callbackId, listener);
        }
    }


    private void removeAppInfo(String callbackId) {
        appInfos.remove(callbackId);
        // Releasing depends on the cache alone: once the last cached AppInfo is gone, no broadcast
        // can match. A later registerStatusTracking registers a new receiver.
        if (appInfos.size() == 0) {
            // appInfos 为空时，不需要接收状态广播，解除接收态广播。
            releaseReceiver();
        }
    }

    /**
     * 移除指定的回调对象对应的监听
     *
     * @param callbackId 指定的回调对象
     */
    public void unregisterListener(String callbackId) {
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }
        // Only the listener is dropped; the cached AppInfo for this id stays in appInfos.
        listeners.remove(callbackId);
        if (listeners.isEmpty() && globalListener == null) {
            // listeners为空且没有其他需要监听的广告，解除接收态广播。
            releaseReceiver();
        }
    }

    private void releaseReceiver() {
        final Context context = VivoAdManager.getInstance().getContext();
        if (receiver != null && context != null) {
            context.unregisterReceiver(receiver);
            // Nulling the field after unregistering lets registerStatusTracking create and
            // register a fresh receiver later.
            receiver = null;
        }
    }

    /**
     * 移除所有对应指定监听器实例的监听
     *
     * @param listener 指定的监听器对象
     */
    public void removeListener(AppDownloadListener listener) {
        // 遍历找到指定 AppDownloadListener 对应的项，执行删除
        if (listener != null && !listeners.isEmpty()) {
            Iterator<Map.Entry<String, AppDownloadListener>> iterator = listeners.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, AppDownloadListener> entry = iterator.next();
                // Compares by identity, so one listener instance registered under several callback
                // ids is removed from all of them. Using iterator.remove avoids a
                // ConcurrentModificationException during the loop.
                if (entry != null && entry.getValue() == listener) {
                    iterator.remove();
                }
            }
            if (listeners.isEmpty() && globalListener == null) {
                // listeners为空且没有其他需要监听的广告，解除接收态广播。
                releaseReceiver();
            }
        }
    }

    /**
     * Starts tracking one ad's app. It needs a context, a non-empty status callback id, the ad's
     * download/install status switch turned on, a global or per-id listener already set, and an ad
     * that promotes an app. If any of these is missing, it returns without tracking.
     */
    public void registerStatusTracking(final AdItem2 adItem) {
        final Context context = VivoAdManager.getInstance().getContext();
        if (context == null || adItem == null || TextUtils.isEmpty(adItem.getStatusCallbackId())) {
            return;
        }
        if (!adItem.isOpenDldInstallStatus()) {
            Logger.trace(TAG, "registerReceiver: isOpenDldInstallStatus=false");
            return;
        }
        if (globalListener == null && listeners.get(adItem.getStatusCallbackId()) == null) {
            Logger.trace(TAG, "registerReceiver: No AppDownloadListener.");
            return;
        }

        // AppInfo.from returns null for an ad with no app material.
        AppInfo appInfo = AppInfo.from(adItem);
        if (appInfo == null) {
            Logger.trace(TAG, "registerReceiver: appInfo is Null.");
            return;
        }
        appInfos.put(adItem.getStatusCallbackId(), appInfo);
        // Only one receiver is created; later ads reuse it and are told apart by the callback id
        // carried in the broadcast.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    AppStoreNotifyData data = new AppStoreNotifyData(intent);
                    handleStatusCallback(data);
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evmerel.appstore.action.DEEPLINK_STATUS_CALLBACK");
            // Registered without a Handler, so onReceive runs on the main thread.
            context.registerReceiver(receiver, filter);
        }
    }

    private void handleStatusCallback(AppStoreNotifyData data) {
        // Handles one broadcast. Nothing happens when nothing is tracked, the callback id is
        // empty, or no AppInfo is cached for it.
        if (appInfos.size() == 0) {
            return;
        }
        String callbackId = data.getStatusCallbackId();
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }
        AppInfo appInfo = appInfos.get(callbackId);
        if (appInfo == null) {
            // 未注册的回调
            return;
        }
        final AppDownloadListener listener = listeners.get(callbackId);
        final AppDownloadListener finalGlobalListener = globalListener;
        // With no listener left for a tracked id, the listener entry is cleaned up instead of
        // notifying anyone.
        if (finalGlobalListener == null && listener == null) {
            // 不存在监听器，释放 订阅
            unregisterListener(callbackId);
            return;
        }
        // Broadcast status codes use a different numbering from the STATE_ constants; for example,
        // 3 means installed here but STATE_DOWNLOAD_FAILED there. notifyListener maps these codes
        // to callbacks.
        int status = data.getStatus();
        // The per-id listener is posted first, then the global one.
        if (listener != null) {
            notifyListener(listener, status, appInfo);
        }
        if (finalGlobalListener != null) {
            notifyListener(finalGlobalListener, status, appInfo);
        }
        // Status 3 (installed) ends tracking for this id. Later broadcasts with this id are
        // ignored, and the receiver is released if this was the last cached AppInfo.
        if (status == 3) {
            // 安装完成
            removeAppInfo(callbackId);
        }
        // Sent after the callbacks are posted, with flags telling whether a global and a per-id
        // listener were present.
        AdReportUtil.reportAppStatus(appInfo.getRequestId(), appInfo.getPositionId(), appInfo.getAdReportType(),
                appInfo.getRenderType(), appInfo.getToken(), appInfo.getAdId(), appInfo.getDspId(), status, finalGlobalListener != null, listener != null);
    }

    /**
     * Posts the callback through TaskExecutor rather than calling it inside onReceive. Status
     * codes outside 1 to 6 produce no callback but are still reported by the caller.
     */
    private void notifyListener(final AppDownloadListener listener, final int status, final AppInfo appInfo) {
        if (listener == null || appInfo == null) return;
        final SafeRunnable runnable = new SafeRunnable() {
            @Override
            public void safelyRun() {
                switch (status) {
                    case 1://下载中
                        listener.onDownloadStarted(appInfo);
                        break;
                    case 2:
                        listener.onDownloadFinished(appInfo);
                        break;
                    case 5://下载失败
                        listener.onDownloadFailed(appInfo);
                        break;
                    case 6://安装失败
                        listener.onInstallFailed(appInfo);
                        break;
                    case 3://安装成功
                        listener.onInstalled(appInfo);
                        break;
                    case 4://取消下载
                        listener.onDownloadCancel(appInfo);
                        break;
                }
            }
        };
        TaskExecutor.postDelayed(runnable, 0);
    }


    /**
     * Answers a one-off state query. An installed package returns 6 (STATE_INSTALLED) without
     * asking the provider. Otherwise the provider's JSON is read, and a null context or appInfo, a
     * null bundle or string, a non-zero code, or any exception gives STATE_UNKNOWN.
     */
    public int queryAppState(Context context, AppInfo appInfo) {
        if (context == null || appInfo == null) {
            return -1;
        }
        if (AdShowChecker.isAppInstalled(context, appInfo.getAppPackage())) {
            return 6;
        }
        try {
            Uri uri = Uri.parse("content://com.evmerel.appstore.provider.appstatus");
            Bundle extras = context.getContentResolver().call(uri, "requestAppInfo", null, null);
            if (extras == null) return -1;
            String appInfoValue = extras.getString("appInfoValue");
            if (appInfoValue == null) return -1;
            JSONObject jsonObjectTotal = new JSONObject(appInfoValue);
            // optInt returns 0 when code is missing, which is treated as success.
            int code = jsonObjectTotal.optInt("code");
            if (code == 0) {
                String value = jsonObjectTotal.optString("value");
                // An empty value means no app is listed, which is reported as STATE_IDLE.
                if (TextUtils.isEmpty(value)) return 0;
                JSONObject jsonObject = new JSONObject(value);
                // The value object maps app ids, as strings, to provider status codes, and a
                // missing key defaults to 0, which gives STATE_IDLE. For example, {"12":7} with
                // appId 12 yields 7, which maps to STATE_DOWNLOADING (1).
                int jsonStatus = jsonObject.optInt(String.valueOf(appInfo.getAppId()), 0);
                // Provider codes have their own numbering: 1 and 7 both mean downloading, and 2
                // and 10 both mean installing. Unlisted codes such as 3, 4 or 8 give
                // STATE_UNKNOWN.
                switch (jsonStatus) {
                    case 0:
                        return STATE_IDLE;
                    case 1:
                    case 7:
                        return STATE_DOWNLOADING;
                    case 2:
                    case 10:
                        return STATE_INSTALLING;
                    case 5:
                        return STATE_DOWNLOAD_FAILED;
                    case 6:
                        return STATE_INSTALL_FAILED;
                    case 9:
                        return STATE_DOWNLOAD_PAUSE;
                    default:
                        return STATE_UNKNOWN;
                }
            } else {
                Logger.trace(TAG, "queryAppState: " + appInfoValue);
                return STATE_UNKNOWN;
            }
        } catch (Exception e) {
            // Malformed JSON and a failing provider call both end here.
            return STATE_UNKNOWN;
        }
    }
}
