/*
 * Runs the splash ad shown while a hybrid app package launches in its launcher activity, and
 * decides when to hand control to the app. start registers this object with the activity and loads
 * the ad: a background thread checks the restrictions, then the UI thread builds the ad request
 * and starts the SDK load. Two flags gate display: adReady, set by the SDK's onAdReady, and
 * packageReady, set by handleResult. Whichever arrives second triggers showSplashAd; if the
 * package is ready first, a loading bottom view and a timeout appear instead. The ending paths go
 * through jumpApp, which runs its cleanup once, releases the app's root-view latch and removes the
 * views, while pause, resume and destroy keep a lifecycle state that also gates display.
 */
package com.vivo.hybrid.ad.splashad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.vivo.hybrid.ad.adapter.params.AdParamsFactory;
import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.ad.adapter.provider.AdDataProvider;
import com.vivo.hybrid.ad.adapter.provider.AdDataProviderImpl;
import com.vivo.hybrid.ad.splashad.report.ReportHelper2;
import com.vivo.hybrid.ad.splashad.view.SplashAdBottomView;
import com.vivo.hybrid.ad.splashad.view.SplashAdViewUtils;
import com.vivo.hybrid.app.AppLauncherActivity;
import com.vivo.hybrid.common.callbacks.ActivityEventHandler;
import com.vivo.hybrid.log.Logger;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.model.AdPriceInfo;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAd;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashListener;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.bridge.HybridView;
import org.brivirel.common.executor.BackgroundExecutor;
import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.render.RootView;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.source.AppSource;
import org.brivirel.statistics.RuntimeStatistics;

public class SplashAdProxyImpl implements ActivityEventHandler {
    private Activity activity;
    private String packageName;
    /**
     * SDK ad object, created on the UI thread in loadAd and dropped in hideSplashAdContent and
     * destroy.
     */
    private UnifiedVivoSplashAd splashAd;

    /**
     * Request parameters kept so handleResult and showSplashAd can report results; null until
     * loadAd's UI-thread step has run.
     */
    private AdParamsProvider.Builder adParams;
    /**
     * Ad view handed over by onAdReady; it is added to the decor view when shown and set back to
     * null when hidden.
     */
    private View adView;
    /**
     * Bottom view shown on its own while waiting for the ad after the package is ready.
     */
    private SplashAdBottomView loadingBottomView;
    /**
     * Bottom view passed into the ad parameters, so it is laid out together with the ad; here it
     * is only synced and removed.
     */
    private SplashAdBottomView bottomView;
    // 1: paused, 2: resumed, 4: destroyed
    private int state = 2;
    /**
     * Set in onAdReceive, where orientation 1 means portrait; a non-portrait ad is never shown.
     */
    private  boolean isPortrait;

    /**
     * Taken just before splashAd.loadAd; the load success and load failure reports measure their
     * durations from it.
     */
    private long loadStartTime;
    /**
     * Set when the ad view is added; staying 0 means the content never showed, which suppresses
     * the show-time report on hide.
     */
    private long showStartTime;

    /**
     * Volatile because loadAd's background task reads isStopped while UI-thread callbacks write
     * these flags; jumped is a one-way switch that ends the splash.
     */
    private volatile boolean packageReady = false;
    private volatile boolean adReady = false;
    private volatile boolean splashShowing = false;
    private volatile boolean adShown = false;
    private volatile boolean loadingViewShown = false;
    private volatile boolean jumped = false;

    /**
     * Main-thread handler used only to schedule and cancel the load timeout.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Fires getLoadTimeLimit milliseconds after the loading view appears; it does nothing if the
     * ad became ready meanwhile, otherwise it gives up and jumps to the app.
     */
    private Runnable loadTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (adReady) return;
            Logger.debug("SplashAdProxyImpl", "load time out");
            jumpApp();
        }
    };

    @Override
    public boolean shouldIntercept(Activity activity) {
        return isStopped();
    }

    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()
                && !event.isCanceled()) {
            return isSplashShowing();
        } else {
            return false;
        }
    }

    private boolean isSplashShowing() {
        return splashShowing;
    }

    /**
     * Requires an AppLauncherActivity, since the activity is cast without a check; with a null
     * activity or an empty package name, nothing is registered or loaded.
     */
    public void start(Activity activity, String pkg) {
        Logger.debug("SplashAdProxyImpl", "onActivityCreate");
        if (activity == null || TextUtils.isEmpty(pkg)) {
            Logger.debug("SplashAdProxyImpl", "activity == null || pkg is empty");
            return;
        }

        ((AppLauncherActivity)activity)
                .setSplashAdCallback(this);
        this.activity = activity;
        this.packageName = pkg;

        loadAd();
    }

    /**
     * Ends the splash first, so the views are hidden and the latch is released, then marks the
     * state destroyed so later calls stop, and drops the view and ad references.
     */
    public void destroy(Activity activity) {
        Logger.debug("SplashAdProxyImpl", "onActivityDestroy");
        jumpApp();
        state = 4;

        splashAd = null;
        loadingBottomView = null;
        adView = null;
        bottomView = null;
    }

    @Override
    public void handleResult(Activity activity, String packageName, int appType) {
        ThreadUtils2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("SplashAdProxyImpl", "onPackageReady");
                if (isStopped()) return;
                if (appType != 1) {
                    String msg = "appType error, appType= " + appType;
                    Logger.debug("SplashAdProxyImpl", msg);
                    ReportHelper2.reportAdRequestResult(activity, adParams, msg, isPortrait);
                    jumpApp();
                } else if (!TextUtils.equals(SplashAdProxyImpl.this.packageName, packageName)) {
                    Logger.debug("SplashAdProxyImpl", "mRpkPackage is not match");
                    ReportHelper2.reportAdRequestResult(activity, adParams, "mRpkPackage is not match", isPortrait);
                    jumpApp();
                } else {
                    packageReady = true;
                    // Passing true lets showSplashAd put up the loading view if the ad is not
                    // ready yet.
                    showSplashAd(true);
                }
            }
        });
    }

    private void loadAd() {
        Log.d("SplashAdProxyImpl", "loadAd: ");
        // Captured so the background task uses the activity as it was when loading began.
        final Activity activity = this.activity;
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // Stops before the check if the splash was destroyed or already ended.
                if (activity == null || isStopped()) return;
                AppSource appSource = AppSource.fromIntent(activity.getIntent());
                // The restriction check reads preferences and remote config, so it runs off the UI
                // thread; -1 means nothing blocks the ad.
                int privilyState = SplashAdHelper.checkAdRestriction(activity, packageName, (org.brivirel.e.LaunchSource) appSource);
                if (privilyState == -1) {
                    ThreadUtils2.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AdParamsProvider.Builder paramsBuilder = new AdParamsProvider.Builder()
                                    .setPackageName(packageName)
                                    .setChannel(AppSource.getChannel());

                            // Launch-source details are added only when the intent carried a
                            // source.
                            if (appSource != null) {
                                paramsBuilder.setFromId(appSource.getPackageName()).setFromType(appSource.getType());
                            }
                            adParams = paramsBuilder;

                            bottomView = new SplashAdBottomView(activity, packageName);
                            // Each listener callback below uses the paramsBuilder and activity
                            // captured at this point for its reports.
                            splashAd = new UnifiedVivoSplashAd(activity, new AdParamsFactory(paramsBuilder).createAdParams(bottomView), new UnifiedVivoSplashListener() {

                                /**
                                 * 广告数据加载成功回调
                                 */
                                @Override
                                public void onAdReceive(int orientation) {
                                    // Receiving the ad data already cancels the timeout, before
                                    // the material is ready.
                                    mainHandler.removeCallbacks(loadTimeoutRunnable);
                                    isPortrait = (orientation == 1);
                                    Logger.debug("SplashAdProxyImpl", "onAdReceive orientation= " + orientation);
                                }

                                /**
                                 * 广告素材准备完毕回调
                                 *
                                 */
                                @Override
                                public void onAdReady(View view) {
                                    Logger.debug("SplashAdProxyImpl", "onAdReady");
                                    // If the splash has already ended, the late ad is reported and
                                    // never shown.
                                    if (jumped) { // 超时或者点击了跳过, 这里进行上报
                                        ReportHelper2.reportAdRequestResult(activity, paramsBuilder, "加载超时", isPortrait);
                                        return;
                                    }
                                    mainHandler.removeCallbacks(loadTimeoutRunnable);
                                    ReportHelper2.reportAdLoadSuccess(activity, paramsBuilder, System.currentTimeMillis() - loadStartTime, isPortrait);
                                    adReady = true;
                                    adView = view;
                                    // Passing false means a ready ad never brings up the loading
                                    // view; if the package is not ready yet, display waits for
                                    // handleResult.
                                    showSplashAd(false);
                                }

                                /**
                                 * 广告加载失败回调
                                 *
                                 */
                                @Override
                                public void onAdFailed(VivoAdError error) {
                                    // jumpApp runs before the null check, so a failure without an
                                    // error object still ends the splash, just without a report.
                                    mainHandler.removeCallbacks(loadTimeoutRunnable);
                                    jumpApp();
                                    if (error == null) return;
                                    String msg = "errCode:" + error.getErrorCode() + ",errMsg:" + error.getErrorMsg();
                                    long duration = System.currentTimeMillis() - loadStartTime;
                                    ReportHelper2.reportAdLoadFail(activity, paramsBuilder, duration, msg);
                                    Logger.debug("SplashAdProxyImpl", "onAdFailed msg= " + msg);
                                }

                                /**
                                 * 开屏广告展现回调
                                 *
                                 */
                                @Override
                                public void onAdShow(AdPriceInfo adPriceInfo) {
                                    // Duration from the moment the view was added to the SDK's
                                    // exposure callback.
                                    long duration = System.currentTimeMillis() -showStartTime;
                                    ReportHelper2.reportAdExposure(activity, paramsBuilder, duration, isPortrait);
                                    // Counts this showing toward the package's daily limit, which
                                    // checkAdRestriction applies on later launches.
                                    SplashAdHelper.recordAdShow(activity, packageName);

                                    // Price and monitor data are recorded only when the provider
                                    // registered under this name is an AdDataProviderImpl.
                                    AdDataProvider provider = (AdDataProvider) ProviderManager.getDefault().getProvider("AdDataProvider");
                                    if (provider instanceof AdDataProviderImpl) {
                                        provider.recordReport(adPriceInfo.code, adPriceInfo.price, adPriceInfo.errorMsg);
                                    }
                                    Logger.debug("SplashAdProxyImpl", "onAdShow");
                                }

                                /**
                                 * 开屏广告素材被点击时回调
                                 *
                                 */
                                @Override
                                public void onAdClicked(ClickInfo clickType) {
                                    ReportHelper2.reportAdClick(activity, paramsBuilder, isPortrait);

                                    AdDataProvider provider = (AdDataProvider) ProviderManager.getDefault().getProvider("AdDataProvider");
                                    if (provider instanceof AdDataProviderImpl) {
                                        provider.setMonitorFlag(true);
                                    }
                                    // A click ends the splash in the same way as a skip or
                                    // time-over.
                                    jumpApp();
                                    Logger.debug("SplashAdProxyImpl", "onAdClicked");
                                }

                                /**
                                 * 广告被关闭回调
                                 *
                                 */
                                @Override
                                public void onAdSkip() {
                                    // A skip sends a show report before ending the splash.
                                    ReportHelper2.reportAdShow(activity, paramsBuilder, isPortrait);
                                    jumpApp();
                                    Logger.debug("SplashAdProxyImpl", "onAdSkip");
                                }

                                /**
                                 * 广告展现完毕回调
                                 * 一般用于提示开发者展现已完成，可以从window上移除当前广告了
                                 *
                                 */
                                @Override
                                public void onAdTimeOver() {
                                    jumpApp();
                                    Logger.debug("SplashAdProxyImpl", "onAdTimeOver");
                                }

                            });

                            // Taken right before loading, so the durations in onAdReady and
                            // onAdFailed cover the SDK load.
                            loadStartTime = System.currentTimeMillis();
                            splashAd.loadAd();
                            Map<String, String> map = new HashMap<>();
                            map.put("param_fs_ad_load_start", String.valueOf(System.currentTimeMillis()));
                            RuntimeStatistics.getInstance().reportScreenStatistics(map);
                        }
                    });
                } else {
                    // Any restriction code skips the ad and goes straight to the app.
                    jumpApp();
                    Logger.debug("SplashAdProxyImpl", "load privily deny, privilyState= " + privilyState);
                }
            }
        });
    }

    private void showSplashAd(boolean loadingView) {
        Logger.debug("SplashAdProxyImpl", "showSplashAd");
        // Nothing is shown after a show, after jumping, or unless resumed; resume calls this
        // again, so a display blocked by a pause can happen later.
        if (adShown || jumped || state != 2) return;
        // Example: the package becomes ready first and the loading view appears; onAdReady later
        // finds both flags true and the ad is shown.
        if (adReady && packageReady) {
            Activity activity = this.activity;
            if (adView == null) {
                Logger.debug("SplashAdProxyImpl", "showAd view == null");
                jumpApp();
                ReportHelper2.reportAdRequestResult(activity, adParams, "showAd view == null", isPortrait);
                return;
            }
            // The activity may have gone away between the callbacks.
            if (activity.isDestroyed() || activity.isFinishing()) {
                Logger.debug("SplashAdProxyImpl", "showAd activity not available");
                jumpApp();
                ReportHelper2.reportAdRequestResult(activity, adParams, "showAd activity not available", isPortrait);
                return;
            }
            if (!isPortrait) {
                Logger.debug("SplashAdProxyImpl", "ad is not portrait");
                ReportHelper2.reportAdRequestResult(activity, adParams, "ad is not portrait", isPortrait);
                jumpApp();
                return;
            }
            // Set before the view work, so repeated calls from resume or late callbacks return at
            // the guard.
            adShown = true;
            splashShowing = true;
            showSplashAdContent();
            // Both steps post to the UI thread, so the ad content is queued before the loading
            // view is removed.
            hideLoadingView();
        } else if (loadingView) {
            showLoadingView();
        } else {
            Logger.debug("SplashAdProxyImpl", "splash ad not ready to show, mADReady= "
                    + adReady + " mPackageReady= " + packageReady);
        }
    }

    private void showLoadingView() {
        // At most one loading view per instance; the flag is set only once the view is actually
        // added.
        if (loadingViewShown) return;
        if (activity != null) {
            // Detaches any earlier loading view before creating a fresh one.
            if (loadingBottomView != null) {
                ViewParent parent = loadingBottomView.getParent();
                if (parent instanceof ViewGroup)
                    ((ViewGroup) parent).removeView(loadingBottomView);
                loadingBottomView = null;
            }

            loadingBottomView = new SplashAdBottomView(activity, packageName); //only for loading
            loadingBottomView.syncAppInfo();
            ViewGroup parent = (ViewGroup)activity.getWindow().getDecorView();
            if (parent != null) {
                loadingBottomView.setGravity(Gravity.BOTTOM);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // A height of -1 leaves no bottom margin; otherwise the view stops above the
                // navigation bar.
                int navHeight = SplashAdViewUtils.getNavigationBarHeight(activity);
                if (navHeight != -1)
                    params.setMargins(0, 0, 0, navHeight);
                parent.addView(loadingBottomView, params);
                SplashAdViewUtils.setShowing(loadingBottomView, true);
                // The load timeout is armed only here, while the loading view is up; if the ad
                // becomes ready before the package, no timeout is scheduled.
                startLoadTimeout();
                loadingViewShown = true;
            }
        }
        Logger.debug("SplashAdProxyImpl", "showLoadingSplashView");
    }

    private void hideLoadingView() {
        ThreadUtils2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingBottomView != null) {
                    ViewParent parent = loadingBottomView.getParent();
                    if (parent instanceof ViewGroup)
                        ((ViewGroup)parent).removeView(loadingBottomView);
                    loadingBottomView = null;
                }
                Logger.debug("SplashAdProxyImpl", "hideLoadingSplashView");
            }
        });
    }

    private void startLoadTimeout() {
        // The delay in milliseconds comes from remote config, with 2000 as the fallback.
        mainHandler.postDelayed(loadTimeoutRunnable, SplashAdHelper.getLoadTimeLimit(activity));
    }

    private void jumpApp() {
        Logger.debug("SplashAdProxyImpl", "jumpApp");
        // Cleared on every call so Back stops being consumed; the rest runs only on the first
        // call, because jumped is never reset.
        splashShowing = false;
        if (!jumped) {
            jumped = true;
            if (loadingBottomView != null)
                SplashAdViewUtils.setShowing(loadingBottomView, false);
            if (adView != null)
                SplashAdViewUtils.setShowing(adView, false);
            // Releases the splash-ad latch on the app's RootView; a web view of any other type is
            // skipped.
            releaseHybridViewLatch();

            hideLoadingView();
            hideSplashAdContent();
        }
    }

    private void showSplashAdContent() {
        ThreadUtils2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs later on the UI thread, so it checks references that destroy may already
                // have cleared.
                if (activity == null) return;
                if (bottomView != null) {
                    bottomView.syncAppInfo();
                }

                ViewGroup parent = (ViewGroup)activity.getWindow().getDecorView();
                if (parent != null && adView != null) {
                    // Detaches the view from any parent it already has, since a view can belong to
                    // only one parent.
                    ViewParent p = adView.getParent();
                    if (p instanceof ViewGroup)
                        ((ViewGroup)p).removeView(adView);

                    showStartTime = System.currentTimeMillis();
                    adView.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    int navHeight = SplashAdViewUtils.getNavigationBarHeight(activity);
                    if (navHeight != -1)
                        params.setMargins(0, 0, 0, navHeight);
                    // Added full-screen over the decor view, with the same navigation-bar margin
                    // as the loading view.
                    parent.addView(adView, params);
                    SplashAdViewUtils.setShowing(adView, true);
                    Map<String, String> map = new HashMap<>();
                    map.put("param_fs_ad_show_start", String.valueOf(showStartTime));
                    RuntimeStatistics.getInstance().reportScreenStatistics(map);
                }
                Logger.debug("SplashAdProxyImpl", "showSplashAdContent");
            }
        });
    }

    private void hideSplashAdContent() {
        ThreadUtils2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removes the view from its actual parent, then again from the decor view below in
                // case it is still attached there.
                if (adView != null) {
                    ViewParent parent = adView.getParent();
                    if (parent instanceof ViewGroup)
                        ((ViewGroup)parent).removeView(adView);
                    adView.setVisibility(View.GONE);
                }

                if (activity != null && activity.getWindow() != null) {
                    ViewGroup parent = (ViewGroup)activity.getWindow().getDecorView();
                    if (parent != null && adView != null) {
                        parent.removeView(adView);
                    }
                }
                adView = null;

                if (bottomView != null) {
                    ViewParent parent = bottomView.getParent();
                    if (parent instanceof ViewGroup)
                        ((ViewGroup)parent).removeView(bottomView);
                    bottomView = null;
                }
                splashAd = null;
                Logger.debug("SplashAdProxyImpl", "hideSplashAdContent");
                // showStartTime is set only once content has been added, so a splash that never
                // showed reports no show time.
                if (showStartTime > 0) {
                    Map<String, String> map = new HashMap<>();
                    map.put("param_fs_ad_show_time", String.valueOf(System.currentTimeMillis() - showStartTime));
                    map.put("param_fs_ad_show_end", String.valueOf(System.currentTimeMillis()));
                    RuntimeStatistics.getInstance().reportScreenStatistics(map);
                }
            }
        });
    }

    private void releaseHybridViewLatch() {
        // The cast assumes an AppLauncherActivity, as in start.
        if (activity != null) {
            HybridView hybridView = ((AppLauncherActivity)activity).getHybridView();
            if (hybridView != null) {
                View rootView = hybridView.getWebView();
                if (rootView instanceof RootView) {
                    ((RootView)rootView).releaseSplashAdLatch();
                }
            }
        }
    }

    private boolean isStopped() {
        // jumped counts as stopped even while the activity is resumed, so nothing restarts after
        // the splash ends.
        return state == 4 || jumped;
    }

    public void pause() {
        // While paused, showSplashAd returns early; resume retries it.
        state = 1;
    }

    public void resume() {
        state = 2;
        // Retries display, passing false so no loading view is added from here.
        showSplashAd(false);
    }
}
