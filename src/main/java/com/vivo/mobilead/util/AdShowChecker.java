package com.vivo.mobilead.util;

import com.vivo.ad.mobilead.AdBase;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdMaterial2;
import com.vivo.ad.model.UrlStatus;
import com.vivo.mobilead.appstatus.AppDownloadStateMonitor;
import com.vivo.mobilead.unified.base.callback.IRewardCallback;
import com.vivo.mobilead.web.VivoADSDKWebView;

/**
 * Checks made before an ad acts on an app, and the acts of a click: open the app, follow the deep
 * link, hand the app's download to the app store, or show the landing page.
 */
public class AdShowChecker {
    private static final String TAG = "AdShowChecker";
    private static final String APP_STORE = "com.evmerel.appstore";

    public static boolean isAppInstalled(Context context, String packageName) {
        return PackageInstallCache.isPackageInstalled(context, packageName) == 1;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    public static boolean isInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    /**
     * Opens the installed app of the package.
     */
    public static void openApp(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Logger.warn(TAG, "no launcher of " + packageName);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error(TAG, "open app " + packageName, e);
        }
    }

    /**
     * Follows the ad's deep link: null when an app took it, else why not. The SDK's callers take the
     * outcome as an AdBase.ResultCallback (openDeeplink(Context, AdItem2, ResultCallback)).
     */
    public static String openDeeplink(Context context, AdItem2 item) {
        UrlStatus deeplink = item == null ? null : item.getDeeplink();
        String url = deeplink == null ? null : deeplink.getUrl();
        if (context == null || TextUtils.isEmpty(url)) {
            return "no deeplink";
        }
        if (url.contains("__CURRENT_CLIENT_TIMESTAMP__")) {
            url = url.replace("__CURRENT_CLIENT_TIMESTAMP__", String.valueOf(System.currentTimeMillis()));
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            setupIntent(intent, item);
            context.startActivity(intent);
            return null;
        } catch (Exception e) {
            return String.valueOf(e.getMessage());
        }
    }

    /**
     * Follows the ad's deep link and tells the callback whether an app took it.
     */
    public static void openDeeplink(Context context, AdItem2 item, AdBase.ResultCallback callback) {
        String failure = openDeeplink(context, item);
        if (callback == null) {
            return;
        }
        if (failure == null) {
            callback.onSuccess();
        } else {
            callback.onFail(failure);
        }
    }

    /**
     * Hands the ad's app to the app store and tells the callback whether a store took it.
     */
    public static void downloadWithCallback(Context context, AdItem2 item, AdBase.ResultCallback callback) {
        boolean opened = downloadFromStore(context, item);
        if (callback == null) {
            return;
        }
        if (opened) {
            callback.onSuccess();
        } else {
            callback.onFail("no app store");
        }
    }

    /**
     * Makes an intent of an ad start in a task of its own.
     */
    public static void setupIntent(Intent intent, AdItem2 item) {
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    /**
     * An activation ad opens its app's page in the app store; false when no store takes it.
     */
    public static boolean dealActiveAd(Context context, AdItem2 item, String packageName, String bid) {
        boolean opened = openStore(context, item, packageName);
        AdReportUtil.reportCallSystem(item, 4, opened ? 1 : 2, opened ? "" : "no app store", bid);
        return opened;
    }

    /**
     * The app of the ad is downloaded through the app store. 0 when the store took it, -1 when the
     * ad names no app or no store takes it.
     */
    public static int startDownload(Context context, AdItem2 item, boolean isAutoDownload, String bid, int lastDownloadState) {
        AdMaterial2 app = item == null ? null : item.getAdMaterial();
        String packageName = app == null ? null : app.getPackageName();
        if (!openStore(context, item, packageName)) {
            AdReportUtil.reportCallSystem(item, 3, 2, "no app store", bid);
            return -1;
        }
        AdReportUtil.reportCallSystem(item, 3, 1, "", bid);
        AppDownloadStateMonitor.getInstance().registerStatusTracking(item);
        return 0;
    }

    public static int autoDownload(Context context, AdItem2 item) {
        return startDownload(context, item, true, "", 0);
    }

    /**
     * Hands the app of the ad to the app store and follows its status; false when no store takes
     * it. The SDK's callers take the outcome as an AdBase.ResultCallback
     * (downloadWithCallback(Context, AdItem2, ResultCallback)).
     */
    public static boolean downloadFromStore(Context context, AdItem2 item) {
        AdMaterial2 app = item == null ? null : item.getAdMaterial();
        boolean opened = openStore(context, item, app == null ? null : app.getPackageName());
        if (opened) {
            AppDownloadStateMonitor.getInstance().registerStatusTracking(item);
        }
        return opened;
    }

    private static boolean openStore(Context context, AdItem2 item, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (isAppInstalled(context, APP_STORE)) {
            intent.setPackage(APP_STORE);
        }
        setupIntent(intent, item);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.warn(TAG, "no app store for " + packageName);
            return false;
        }
    }

    /**
     * Shows the ad's landing page; an app ad that downloads on its own also hands the download to
     * the app store.
     */
    public static void openAdPage(Context context, AdItem2 item, String bid, int lastDownloadState, boolean isAutoDownload) {
        if (context == null || item == null) {
            return;
        }
        if (isAutoDownload) {
            startDownload(context, item, true, bid, lastDownloadState);
        }
        String url = item.getLandingPage();
        if (TextUtils.isEmpty(url)) {
            Logger.warn(TAG, "no landing page of " + item.getAdId());
            return;
        }
        Intent intent = new Intent(context, VivoADSDKWebView.class);
        intent.putExtra(VivoADSDKWebView.EXTRA_URL, url);
        intent.putExtra(VivoADSDKWebView.EXTRA_REQUEST_ID, item.getRequestId());
        setupIntent(intent, item);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error(TAG, "open landing page", e);
        }
    }

    public static void openAdPageWithBinder(Context context, AdItem2 item, String bid, boolean isClickBtn, int lastDownloadState,
                                            boolean isAutoDownload, IBinder token) {
        openAdPage(context, item, bid, lastDownloadState, isAutoDownload);
    }

    public static void openAdPageDirect(Context context, AdItem2 item, String bid, int lastDownloadState, boolean isAutoDownload,
                                        boolean isClickBtn) {
        openAdPage(context, item, bid, lastDownloadState, isAutoDownload);
    }

    /**
     * The flag at the 1-based bit position of a config's control value: 1 set, 0 not.
     */
    public static int getFlag(int value, int position) {
        if (position < 1 || position > 32) {
            return 0;
        }
        return (value >> (position - 1)) & 1;
    }

    public static int getActivityFlag(int value, int position) {
        return getFlag(value, position);
    }

    /**
     * Whether an ad view is on the screen now: attached, shown and with some of it visible.
     */
    public static boolean canShow(Context context, View view) {
        if (context == null || view == null || !view.isAttachedToWindow() || !view.isShown()) {
            return false;
        }
        return view.getGlobalVisibleRect(new Rect());
    }

    /**
     * The landing page of a rewarded video ad, opened from its video or end page; the reward
     * callback goes along with the page ("reward_callback").
     */
    public static void openH5Page(Activity activity, AdItem2 item, String posId, int lastDownloadState, boolean isAutoDownload,
                                  boolean isClickBtn, boolean playFinished, String playStatus, int playPosition,
                                  boolean bindDownload, IRewardCallback callback) {
        if (activity == null || item == null || TextUtils.isEmpty(item.getLandingPage())) {
            return;
        }
        if (isAutoDownload) {
            startDownload(activity, item, true, posId, lastDownloadState);
        }
        Intent intent = new Intent(activity, VivoADSDKWebView.class);
        intent.putExtra(VivoADSDKWebView.EXTRA_URL, item.getLandingPage());
        intent.putExtra(VivoADSDKWebView.EXTRA_REQUEST_ID, item.getRequestId());
        if (callback != null) {
            Bundle extras = new Bundle();
            extras.putBinder("reward_callback", callback.asBinder());
            intent.putExtras(extras);
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger.error(TAG, "open landing page", e);
        }
    }

    /**
     * The app store's page of a rewarded video ad's app; the landing page when no store takes it.
     */
    public static void openStorePage(Activity activity, AdItem2 item, String posId, boolean isClickBtn, int requestType,
                                     boolean isAutoDownload, boolean fromEndPage, boolean playFinished, String playStatus,
                                     int playPosition, boolean bindDownload, IRewardCallback callback) {
        AdMaterial2 app = item == null ? null : item.getAdMaterial();
        if (openStore(activity, item, app == null ? null : app.getPackageName())) {
            AppDownloadStateMonitor.getInstance().registerStatusTracking(item);
            return;
        }
        openH5Page(activity, item, posId, -1, false, isClickBtn, playFinished, playStatus, playPosition, bindDownload, callback);
    }
}
