/*
 * Drives a splash ad for each launcher activity of the hybrid app by reacting to activity
 * lifecycle callbacks. onActivityCreated runs a chain of checks and, if all pass, creates or
 * reuses a SplashAdProxyImpl for that activity and starts it. Later callbacks look the activity up
 * in a shared concurrent map: stopped pauses the proxy, resumed resumes it, and destroyed removes
 * the entry and tears the proxy down. An activity that failed the create-time checks has no entry,
 * so every later callback skips it.
 */
package com.vivo.hybrid.ad.splashad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.hybrid.ad.adapter.provider.AdDataProvider;
import com.vivo.hybrid.ad.adapter.provider.AdDataProviderImpl;
import com.vivo.hybrid.app.AppLauncherActivity;
import com.vivo.hybrid.common.ad.AdHelper;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.popup.PopupQueue;
import com.vivo.mobilead.manager.VivoAdManager;

import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.bridge.InstalledAppContext;
import org.brivirel.runtime.ProviderManager;

public class SplashAdLifecycle implements Application.ActivityLifecycleCallbacks {

    // 实现一个线程安全的延迟初始化单例
    public static class SingletonHolder {
        /**
         * The holder class is first loaded by getInstance, so the instance is built on first use,
         * and class initialization guarantees it is built only once even with concurrent callers.
         */
        private static final SplashAdLifecycle INSTANCE = new SplashAdLifecycle();

        private SingletonHolder() {
        }
    }

    public static SplashAdLifecycle getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // key: AppLauncherActivity,value: SplashAdProxyImpl
    private ConcurrentHashMap<Activity, SplashAdProxyImpl> adActivities = new ConcurrentHashMap<>();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.d("SplashAdSingleton", "onActivityCreated");

        // Only launcher activities get splash handling; every other activity returns here before
        // its intent is read.
        if (!(activity instanceof AppLauncherActivity)) {
            Logger.d("SplashAdSingleton", "onActivityCreated: activity is not instanceof AppLauncherActivity");
            return;
        }
        Intent intent = activity.getIntent();
        String pkg = null;
        // The target package comes from the "EXTRA_APP" string extra. A missing intent or extras
        // bundle leaves it null, and the empty check below then ends the flow.
        if (intent != null && intent.getExtras() != null) {
            pkg = intent.getExtras().getString("EXTRA_APP");
        }

        if (TextUtils.isEmpty(pkg)) {
            Logger.d("SplashAdSingleton", "onActivityCreated: pkg is empty");
            return;
        }

        String appExtras = intent != null && intent.getExtras() != null
                ? intent.getExtras().getString("appExtras") : null;
        // A launch tagged "from_update_dialog" skips the ad. Each early exit from here on calls
        // PopupQueue.getInstance().onAppBackground() instead of starting a proxy.
        if ("from_update_dialog".equals(appExtras)) {
            Logger.d("SplashAdSingleton", "not show for update rpk");
            PopupQueue.getInstance().onAppBackground();
            return;
        }

        // Report state is cleared only when the registered provider is an AdDataProviderImpl. A
        // null provider or any other implementation is left untouched.
        AdDataProvider adProvider = (AdDataProvider) ProviderManager.getDefault().getProvider("AdDataProvider");
        if (adProvider instanceof AdDataProviderImpl) {
            adProvider.clearReport();
        }

        if (!canShowSplashAd(activity, pkg)) {
            Logger.d("SplashAdSingleton", "not support ad");
            PopupQueue.getInstance().onAppBackground();
            return;
        }

        // When PopupQueue.canShow is true (the log names a first-time privacy guide), the ad is
        // skipped.
        if (PopupQueue.canShow(activity)) {
            Logger.d("SplashAdSingleton", "need to show privacy guide for first time");
            PopupQueue.getInstance().onAppBackground();
            return;
        }

        // Reusing an existing entry means a second create for the same activity object restarts
        // the proxy already in the map rather than adding another one.
        SplashAdProxyImpl splashAdProxy = adActivities.get(activity);
        if (splashAdProxy == null) {
            splashAdProxy = new SplashAdProxyImpl();
            adActivities.put(activity, splashAdProxy);
        }
        splashAdProxy.start(activity, pkg);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.d("SplashAdSingleton", "onActivityStarted");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.d("SplashAdSingleton", "onActivityResumed");

        if (!(activity instanceof AppLauncherActivity)) {
            Logger.d("SplashAdSingleton", "onActivityResumed: activity is not instanceof AppLauncherActivity");
            return;
        }

        // A missing entry means the activity failed the create-time checks, so there is nothing to
        // resume.
        SplashAdProxyImpl splashAdProxy = adActivities.get(activity);
        if (splashAdProxy == null) {
            Logger.d("SplashAdSingleton", "onActivityResumed: splashAdProxy == null");
            return;
        }

        splashAdProxy.resume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.d("SplashAdSingleton", "onActivityPaused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.d("SplashAdSingleton", "onActivityStopped");

        if (!(activity instanceof AppLauncherActivity)) {
            Logger.d("SplashAdSingleton", "onActivityStopped: activity is not instanceof AppLauncherActivity");
            return;
        }

        SplashAdProxyImpl splashAdProxy = adActivities.get(activity);
        if (splashAdProxy == null) {
            Logger.d("SplashAdSingleton", "onActivityStopped: splashAdProxy == null");
            return;
        }

        // The proxy is paused on stop rather than on pause, because onActivityPaused only logs.
        splashAdProxy.pause();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.d("SplashAdSingleton", "onActivityDestroyed");

        if (!(activity instanceof AppLauncherActivity)) {
            Logger.d("SplashAdSingleton", "onActivityDestroyed: activity is not instanceof AppLauncherActivity");
            return;
        }

        // remove both fetches and drops the entry, so the map stops referencing the destroyed
        // activity and a repeated destroy finds nothing.
        SplashAdProxyImpl splashAdProxy = adActivities.remove(activity);
        if (splashAdProxy == null) {
            Logger.d("SplashAdSingleton", "onActivityDestroyed: splashAdProxy == null");
            return;
        }
        splashAdProxy.destroy(activity);
    }

    /**
     * 是否显示开屏广告
     */
    private boolean canShowSplashAd(Context context, String pkg) {
        // The result is true only when all three gates pass: the device counts as a phone, the
        // app's own splash switch allows it, and the ad SDK's global splash switch is on. Any
        // failed gate returns false.
        boolean isPhone = AdHelper.isPhoneDevice();
        if (isPhone) {
            if (isAppAllowed(context, pkg)) {
                return VivoAdManager.getInstance().getSplashAdEnable();

            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 该应用是否允许显示开屏广告
     *
     * @return true=允许显示开屏广告, false=不允许显示开屏广告
     */
    private static boolean isAppAllowed(Context context, String pkg) {
        // A null context or an empty package counts as allowed and returns true. Otherwise the
        // per-app splash switch is read from the preferences of an InstalledAppContext built for
        // that package.
        if (context != null && !TextUtils.isEmpty(pkg)) {
            InstalledAppContext applicationContext = new InstalledAppContext(context.getApplicationContext(), pkg);
            return AppPrefs.isSplashAdSwitch(applicationContext.preferences());
        }
        return true;
    }
}
