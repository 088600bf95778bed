/*
 * Hosts a packaged hybrid app inside a view. initialize(activity) wires up a HybridView and
 * forwards host Activity lifecycle events to it. loadUrl parses the URL, shows a loading spinner
 * and registers an install listener; the actual load starts only inside that callback. The
 * callback does its checks and reporting on a background executor, then switches to the UI thread
 * to call loadUrlInternal, or reports failure at most once through executeFailCallback. initialize
 * must run before loadUrl, and destroy unregisters the Application callbacks and detaches the
 * view.
 */
package org.dornetor.support.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vivo.hybrid.common.HybridContext;
import com.vivo.hybrid.common.PerformanceInfo;
import com.vivo.hybrid.common.ui.PluginStatisticsReporter;
import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.dornetor.bridge.AppConfig;
import org.dornetor.bridge.AppDataPaths;
import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.HybridView;
import org.dornetor.bridge.LifecycleListener;
import org.dornetor.bridge.view.impl.HybridViewImpl;
import org.brivirel.common.executors.BackgroundExecutor;
import org.dornetor.common.executors.WorkExecutor;
import org.dornetor.common.net.NetworkConfig;
import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.model.AppInfo;
import org.brivirel.render.RootView;
import org.brivirel.runtime.Runtime;
import org.brivirel.runtime.HapEngine;
import org.brivirel.runtime.ProviderManager;
import org.dornetor.runtime.QuickAppConfigManager;
import org.dornetor.runtime.QuickAppMockActivity;
import org.dornetor.sdk.api.InstallListener;
import org.dornetor.sdk.listener.QuickAppListener;
import org.dornetor.sdk.util.PluginUtils;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.statistics.ParamsStore;
import org.dornetor.statistics.PerformanceReporter;
import org.dornetor.support.QuickAppInstaller;
import org.dornetor.support.R;

/**
 * <p>
 * A QuickApp View container.
 * </p>
 */
public class QuickAppView extends RootView {

    private static final String PARAM_SOURCE = "__SRC__";
    private static final String TAG = "QuickAppView";
    /**
     * Created in initialize and null before it. loadUrl throws while it is null, and the
     * forwarding methods do nothing until it is set.
     */
    private HybridView mHybridView;
    private Application mAppContext;
    private String mUrl;
    /**
     * Updated only by the LifecycleListener's onStart and onStop in initialize.
     */
    private boolean mIsStopped;
    private View mLoadingView;
    private View mFailedView;
    /**
     * Inflated by initFailView. hideFailView removes it, nulls it and starts a retry load.
     */
    private View mFailView;
    private boolean mIsLoadFailed = false;
    private Animation mRotateAnimation;
    private LinearInterpolator mLinearInterpolator;
    /**
     * Package taken from the parsed AppConfig in loadUrl. Install results are matched against it,
     * and network config, launch time and performance info are keyed by it.
     */
    private String mFullPackage;
    /**
     * Kept so unregisterLifecycleCallback can remove the same instance that was registered.
     */
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks;
    private WorkExecutor mWorkThread;
    protected Context mThemeContext;
    private long mVisibilityStartTime = 0;
    private boolean mHasExposurePaddingReport = false;
    private Map<String, String> mTheme = new HashMap<>();
    public int mReloadDelayFactor = 0; //重试间隔因子
    public boolean mNeedReload = false;
    /**
     * Stays -1 until updateLaunchTime first stamps it. While it is not positive, reportOutOfFront
     * sends a visitTime of 0.
     */
    private long mLastOpenTime = -1;
    private String mAppData;
    //只加载一次
    private AtomicBoolean mLoadStatus = new AtomicBoolean(false);
    /**
     * Makes sure the failure listener fires at most once per loadUrl call. loadUrl resets it and
     * executeFailCallback sets it.
     */
    private AtomicBoolean mHasCalled = new AtomicBoolean(false);
    /**
     * Counts page changes over the whole life of the view. loadUrl never resets it, so it keeps
     * growing across reloads.
     */
    public int visit_pages_num = 0;  //访问路由总数

    /**
     * initialize() and the install callback post work to mWorkThread, and every constructor
     * assigns it.
     */
    public QuickAppView(Context context) {
        super(context);
        mWorkThread = BackgroundExecutor.getExecutor();
    }

    public QuickAppView(Context context, AttributeSet attr) {
        super(context, attr);
        mWorkThread = BackgroundExecutor.getExecutor();
    }

    public QuickAppView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        mWorkThread = BackgroundExecutor.getExecutor();
    }

    /**
     * 针对Activity生命周期进行管理
     *
     * @param activity 当前Activity
     */
    public void initialize(Activity activity) {
        mUseProxyV8 = false;
        // The runtime context must be an Application, or this cast throws ClassCastException.
        mAppContext = (Application) Runtime.getInstance().getContext();
        mHybridView = new HybridViewImpl(this);
        // The activity must be a QuickAppMockActivity, or this cast throws. Registering here lets
        // the mock activity reach this HybridViewImpl.
        QuickAppMockActivity mockActivity = (QuickAppMockActivity) activity;
        mockActivity.registerHybridView((HybridViewImpl) mHybridView);
        // Registration is posted to the background executor, so the Application callbacks may not
        // be active yet when initialize returns.
        mWorkThread.execute(new Runnable() {
            @Override
            public void run() {
                registerLifecycleCallback();
            }
        });
        HybridManager manager = mHybridView.getHybridManager();
        //监听生命周期回调
        manager.addLifecycleListener(new LifecycleListener() {
            @Override
            public void onRequest() {
                onActivityRequest();
            }

            @Override
            public void onStart() {
                mIsStopped = false;
                onActivityStart();
            }

            @Override
            public void onResume() {
                onActivityResume();
            }

            @Override
            public void onPause() {
                onActivityPause();
            }

            @Override
            public void onStop() {
                mIsStopped = true;
                onActivityStop();
            }

            @Override
            public void onDestroy() {
                onActivityDestroy();
            }

            @Override
            public void onPageChange() {
                super.onPageChange();
                // Example: after the third page change since construction, the request carries
                // visit_pages = 3. No response callback is given, so the result is not observed.
                visit_pages_num += 1;
                Request request = new Request("pluginOnVisitPagesChanged");
                request.addParam("packageName", getPackage());
                request.addParam("visit_pages", visit_pages_num);
                Hybrid.execute(getContext(), request, null);
            }
        });
    }

    /**
     * Records the start time, checks the URL and prepares the engine, then returns. Loading or
     * failure happens later, when the installer calls back with a result code for this package.
     */
    public void loadUrl(final String url, String sourceType, final QuickAppListener quickAppListener) {
        SdkLogger.debug(TAG, "loadUrl versionName: " + HybridContext.getHybridPlatformInfo(getContext()).getPkgVersionName() + " url:" + url);
        ParamsStore paramsStore = (ParamsStore) ProviderManager.getDefault().getProvider("fs_screen_statistics");
        // The store is cleared before this load's start time is recorded into the performance
        // params.
        paramsStore.clear();
        final long startTime = System.currentTimeMillis();
        //记录开始打开时间,首屏渲染
        Map<String, String> params = new HashMap<>();
        params.put("param_fs_load_res_start", String.valueOf(startTime));
        PerformanceReporter.getInstance().recordParams(params);

        PerformanceInfo.getInstance().isReport = false;
        mSourceType = sourceType;
        // Statistics above are already touched before this check, so an uninitialized call still
        // clears the store before it throws.
        if (mHybridView == null) {
            throw new RuntimeException("please call initialize(activity) before load(string) !");
        }
        // Re-arms the one-shot failure callback for this new load.
        mHasCalled.set(false);
        mUrl = url;
        final AppConfig appConfig = new AppConfig.AppUrlBuilder().setUrl(url).build();
        // Only BridgeRoute configs go on. Any other URL fails with code 6 before the loading view
        // is shown.
        if (!(appConfig instanceof AppConfig.BridgeRoute)) {
            SdkLogger.error(TAG, "Not the correct type of url, url = " + url);
            executeFailCallback(6, "Not the correct type of url", quickAppListener);
            return;
        }
        // The spinner added here is removed in onInstallResult for every result of the matching
        // package.
        showLoadingView();
        mFullPackage = appConfig.getPackage();
        HapEngine engine = HapEngine.getInstance(mFullPackage);
        // The engine for this package is switched to PLUGIN mode before its data paths are
        // initialized.
        engine.setMode(HapEngine.EngineMode.PLUGIN);

        final AppDataPaths appDataPaths = engine.getApplicationContext();
        appDataPaths.init();

        // Filled on the worker thread by reportInstallResult, then sent as one trace report.
        final Map traceParams = new HashMap();
        recordPerformance(startTime);

        // The listener is keyed by package and carries the route's launch params. Its results are
        // filtered again below.
        QuickAppInstaller.getInstance().setInstallStatusListener(mFullPackage, ((AppConfig.BridgeRoute) appConfig).getLaunchParams(), new InstallListener() {
            @Override
            public void onInstallResult(String pkg, int resultCode) {
                // Results that arrive after the view is destroyed are dropped with no callback and
                // no trace.
                if (mIsDestroyed) {
                    SdkLogger.info(TAG, "onInstallResult: mIsDestroyed is true");
                    return;
                }
                // Drops results for a package other than the one this view loaded last, for
                // example after a later loadUrl changed mFullPackage.
                if (!TextUtils.equals(mFullPackage, pkg)) {
                    SdkLogger.info(TAG, "onInstallResult: pkg is error");
                    return;
                }
                SdkLogger.info(TAG, "app installed, pkg = " + pkg + " ,resultCode = " + resultCode);
                hideLoadingView();

                // The support check and the trace reporting run off the UI thread, using the
                // values captured from this loadUrl call.
                mWorkThread.execute(() -> reportInstallResult(appDataPaths, resultCode, url, quickAppListener, traceParams));
            }

            private void reportInstallResult(AppDataPaths appDataPathsResult, int resultCode, String url, QuickAppListener quickAppListener, Map traceParams) {
                AppInfo appInfo = appDataPathsResult.getAppInfo();
                //判断插件是否支持
                switch (resultCode) {
                    case 0:
                    case 1:
                    case 2: {
                        final boolean supported = QuickAppConfigManager.getInstance().isSupportPlugin(mAppContext, appInfo);
                        SdkLogger.debug(TAG, "checkPluginVersion: isSupport = " + supported + ", pkg = " + mFullPackage);

                        // The launch is posted to the UI thread. The support flag is added to
                        // traceParams here on the worker thread, without waiting for the launch.
                        ThreadUtils2.runOnUiThread(() -> launchIfSupported(supported, url, appDataPathsResult, resultCode, quickAppListener));

                        traceParams.put("is_plugin_version_support", supported);
                        break;
                    }

                    case 997:
                    case 998: {
                        executeFailCallback(3, "onInstallResult fail resultCode: " + resultCode, quickAppListener);
                        break;
                    }

                    case 996: {
                        executeFailCallback(-2, "bind remote error.", quickAppListener);
                        break;
                    }

                    // Unknown codes return here, so no trace report is sent for them.
                    default:
                        return;
                }
                // When the app info is missing, the version and package fields are left out of the
                // trace.
                if (appInfo != null) {
                    traceParams.put("rpk_version", appInfo.getVersion());
                    traceParams.put("app_package", appInfo.getPackage());
                }
                // The source info gets the current source type added and is stored as a JSON
                // string.
                Map sourceInfoMap = PluginUtils.getSourceInfo();
                sourceInfoMap.put("source_type", mSourceType);
                traceParams.put("source_info_map", JsonMapUtils.mapToJson(sourceInfoMap));
                traceParams.put("install_result_code", resultCode);
                // The session ID is read from a JVM system property and added only when it is
                // non-empty.
                String sessionID = System.getProperty("runtime.session");
                if (!TextUtils.isEmpty(sessionID)) {
                    traceParams.put("sessionID", sessionID);
                }
                SdkLogger.debug(TAG, "launch report:" + JsonMapUtils.mapToJson(traceParams));
                PluginStatisticsReporter.reportPluginTrace(getContext(),
                        6, "001|000|00|022", traceParams
                        , false);
            }

            // Runs on the UI thread. Example: resultCode 2 loads and sets firstLaunch to false,
            // while 0 or 1 load and set it to true. When the plugin is unsupported, the failure
            // callback gets -2.
            private void launchIfSupported(boolean supported, String url, AppDataPaths appDataPathsLaunch, int resultCode, QuickAppListener quickAppListener) {
                if (supported) {
                    loadUrlInternal(url, appDataPathsLaunch);
                    PerformanceInfo.getInstance().firstLaunch = resultCode != 2;
                } else {
                    executeFailCallback(-2, "unSupport Plugin!", quickAppListener);
                }
            }
        });

    }

    /**
     * Fills the shared PerformanceInfo singleton. startTime comes from loadUrl's start and
     * pageShowTime is read now, so the gap between them is the time loadUrl spent up to this call.
     */
    private void recordPerformance(long startTime) {
        PerformanceInfo performanceInfo = PerformanceInfo.getInstance();
        performanceInfo.startTime = startTime;
        performanceInfo.packageName = mFullPackage;
        performanceInfo.sourceType = PluginUtils.getSourceName();
        performanceInfo.pageShowTime = System.currentTimeMillis();
        performanceInfo.hybridVersion = HybridContext.getHybridPlatformInfo(mAppContext).getPkgVersionName();
    }

    /**
     * A null listener is skipped entirely; the retry in hideFailView passes null. Only the first
     * call after loadUrl reaches onFailure, and a second one, for example code 3 after code -2, is
     * only logged.
     */
    private void executeFailCallback(int code, String msg, QuickAppListener quickAppListener) {
        if (quickAppListener == null) {
            SdkLogger.debug(TAG, "executeFailCallback: listener is null.");
            return;
        }
        if (mHasCalled.compareAndSet(false, true)) {
            quickAppListener.onFailure(code, msg);
            SdkLogger.debug(TAG, "executeFailCallback: code = " + code);
        } else {
            SdkLogger.debug(TAG, "executeFailCallback: no need for callback.");
        }
    }

    /**
     * Runs synchronously inside loadUrl, so it needs the UI thread and a QuickAppMockActivity
     * context. It inflates without attaching to the root, then adds the view full-size.
     */
    private void showLoadingView() {
        Context themeContext = ((QuickAppMockActivity) getContext()).getHybridContext();
        mLoadingView = LayoutInflater.from(themeContext).inflate(R.layout.dornetor_launch_loading_dialog_plugin, this, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mLoadingView, params);
        final ImageView mProgressImage = (ImageView) mLoadingView.findViewById(R.id.progress_image);
        mRotateAnimation = AnimationUtils.loadAnimation(themeContext, R.anim.rotate_progress_anim_plugin);
        mProgressImage.setImageDrawable(themeContext.getResources().getDrawable(R.drawable.loading_dialog_image_plugin));
        // The spinner rotates at a constant rate through a linear interpolator, and only when the
        // animation resource loads.
        if (mRotateAnimation != null) {
            mLinearInterpolator = new LinearInterpolator();
            mRotateAnimation.setInterpolator(mLinearInterpolator);
            mProgressImage.startAnimation(mRotateAnimation);
        }
    }

    /**
     * Posted to the UI thread so the install callback can call it from any thread. The null check
     * makes repeated calls do nothing.
     */
    private void hideLoadingView() {
        ThreadUtils2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingView != null) {
                    removeView(mLoadingView);
                    mLoadingView = null;
                    mRotateAnimation = null;
                    mLinearInterpolator = null;
                }
            }
        });
    }

    /**
     * Inflates and adds the fail view on the UI thread, filling the parent.
     */
    private void showFailView() {
        ThreadUtils2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initFailView();
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                addView(mFailView, param);
            }
        });
    }

    /**
     * The back button finishes the host activity, and the refresh button removes this view and
     * reloads.
     */
    private void initFailView() {
        Context themeContext = ((QuickAppMockActivity) getContext()).getHybridContext();
        mFailView = LayoutInflater.from(themeContext).inflate(R.layout.dornetor_loading_retriable_fail_plugin, this, false);
        Button backBtn = (Button) mFailView.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finishHostActivity();
            }
        });
        Button refreshBtn = (Button) mFailView.findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideFailView();
            }
        });
    }

    private void hideFailView() {
        ThreadUtils2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFailView != null) {
                    removeView(mFailView);
                    mFailView = null;
                    // Retries with the last URL and source type but with no listener, so failures
                    // from the retry are not reported to anyone.
                    loadUrl(mUrl, mSourceType, null);
                }
            }
        });
    }

    /**
     * Guarded by mLoadStatus, which nothing here resets, so only the first call in the view's
     * lifetime does any work.
     */
    private void loadUrlInternal(String url, AppDataPaths paths) {
        if (!mLoadStatus.compareAndSet(false, true)) {
            return;
        }
        if (!mIsDestroyed) {
            AppInfo appInfo = paths.getAppInfo();
            // Network config for the package is cleared to null when the app info is missing,
            // otherwise set from its config info.
            if (appInfo == null) {
                NetworkConfig.setConfig(mFullPackage, null);
            } else {
                NetworkConfig.setConfig(mFullPackage, appInfo.getConfigInfo());
            }
            //加载URL
            final HybridManager manager = mHybridView.getHybridManager();
            if (manager != null && !mIsDestroyed) {
                // onRequest is sent before loadUrl, so the listener's onActivityRequest runs ahead
                // of the page load.
                notifyOnRequest();
                manager.loadUrl(url);
            }
            // The launch time is reported whenever the view is not destroyed, even when there is
            // no manager and nothing was loaded.
            updateLaunchTime(mFullPackage);
        }
    }

    protected void notifyOnRequest() {
        if (mHybridView != null) {
            mHybridView.getHybridManager().onRequest();
        }
    }

    /**
     * The host activity comes from the mock activity context. It is finished only when this view
     * is not destroyed and the activity is not already finishing.
     */
    private void finishHostActivity() {
        Activity hostActivity = ((QuickAppMockActivity) getContext()).getHostActivity();
        if (!mIsDestroyed && !hostActivity.isFinishing()) {
            hostActivity.finish();
        }
    }

    /**
     * Synchronized with unregisterLifecycleCallback. It unregisters any earlier instance first, so
     * repeated calls do not leave two callbacks registered, and it bails out after that if the
     * view is destroyed.
     */
    private synchronized void registerLifecycleCallback() {
        unregisterLifecycleCallback();
        if (mIsDestroyed) {
            return;
        }

        // These callbacks fire for every activity in the Application. Each lifecycle handler
        // forwards only when the activity is the host activity behind the manager's mock activity.
        mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Relies on mHybridView, which initialize assigns before posting this
                // registration.
                HybridManager manager = mHybridView.getHybridManager();
                if (manager != null && manager.getActivity() instanceof QuickAppMockActivity) {
                    QuickAppMockActivity quickAppMockActivity = (QuickAppMockActivity) manager.getActivity();
                    if (quickAppMockActivity != null && activity == quickAppMockActivity.getHostActivity()) {
                        SdkLogger.info(TAG, "onActivityStarted");
                        manager.onStart();
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                HybridManager manager = mHybridView.getHybridManager();
                if (manager != null && manager.getActivity() instanceof QuickAppMockActivity) {
                    QuickAppMockActivity quickAppMockActivity = (QuickAppMockActivity) manager.getActivity();
                    if (quickAppMockActivity != null && activity == quickAppMockActivity.getHostActivity()) {
                        SdkLogger.info(TAG, "onActivityResumed");
                        manager.onResume();
                    }
                }
                // Runs for any activity's resume, not only the host's, whenever a package has been
                // loaded.
                if (!TextUtils.isEmpty(mFullPackage)) {
                    updateLaunchTime(mFullPackage);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                HybridManager manager = mHybridView.getHybridManager();
                if (manager != null && manager.getActivity() instanceof QuickAppMockActivity) {
                    QuickAppMockActivity quickAppMockActivity = (QuickAppMockActivity) manager.getActivity();
                    if (quickAppMockActivity != null && activity == quickAppMockActivity.getHostActivity()) {
                        SdkLogger.info(TAG, "onActivityPaused");
                        manager.onPause();
                    }
                }
                // Sent for any activity's pause, outside the host check, so other activities
                // pausing also produce out-of-front reports.
                reportOutOfFront(activity.getApplicationContext());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                HybridManager manager = mHybridView.getHybridManager();
                if (manager != null && manager.getActivity() instanceof QuickAppMockActivity) {
                    QuickAppMockActivity quickAppMockActivity = (QuickAppMockActivity) manager.getActivity();
                    if (quickAppMockActivity != null && activity == quickAppMockActivity.getHostActivity()) {
                        SdkLogger.info(TAG, "onActivityStopped");
                        manager.onStop();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                HybridManager manager = mHybridView.getHybridManager();
                if (manager != null && manager.getActivity() instanceof QuickAppMockActivity) {
                    QuickAppMockActivity quickAppMockActivity = (QuickAppMockActivity) manager.getActivity();
                    if (quickAppMockActivity != null && activity == quickAppMockActivity.getHostActivity()) {
                        SdkLogger.info(TAG, "onActivityDestroyed");
                        manager.onDestroy();
                    }
                }
            }
        };
        mAppContext.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    /**
     * Stamps mLastOpenTime and reports launch with the process id. The request reads the clock a
     * second time, so the two values can differ slightly.
     */
    private void updateLaunchTime(String pkg) {
        mLastOpenTime = System.currentTimeMillis();
        Request request = new Request("pluginOnHybridAppLaunched");
        request.addParam("packageName", pkg);
        request.addParam("launchTime", System.currentTimeMillis());
        request.addParam("pid", android.os.Process.myPid());
        Hybrid.execute(getContext(), request, null);
    }

    /**
     * Example: opened at 1000 ms and paused at 6000 ms gives a visitTime of 5000. If it was never
     * opened, 0 is sent and an error is logged.
     */
    private void reportOutOfFront(Context applicationContext) {
        long visitTime = 0;
        if (mLastOpenTime > 0) {
            visitTime = System.currentTimeMillis() - mLastOpenTime;
        } else {
            SdkLogger.error(TAG, "mLastOpenTime illegal");
        }
        Request request = new Request("pluginOnAppOutOfFront");
        request.addParam("packageName", getPackage());
        request.addParam("visitTime", visitTime);
        request.addParam("pid", android.os.Process.myPid());
        Map sourceInfo = PluginUtils.getSourceInfo();
        // A missing source map is replaced by an empty one, so the source type is still sent.
        if (sourceInfo == null) {
            sourceInfo = new HashMap<>();
        }
        sourceInfo.put("source_type", mSourceType);
        String pluginHost = PluginUtils.toJson(sourceInfo);
        request.addParam("pluginHost", pluginHost);
        Hybrid.execute(applicationContext, request, null);
    }

    /**
     * Synchronized with registerLifecycleCallback. It does nothing when no callback has been
     * created.
     */
    private synchronized void unregisterLifecycleCallback() {
        if (mActivityLifecycleCallbacks != null) {
            mAppContext.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        }
    }

    /**
     * Forwards to the hybrid manager. Before initialize it does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHybridView != null) {
            mHybridView.getHybridManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Forwards permission results to the hybrid manager. Before initialize it does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (mHybridView != null) {
            mHybridView.getHybridManager().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Forwards configuration changes to the hybrid manager. Before initialize it does nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mHybridView != null) {
            mHybridView.getHybridManager().onConfigurationChanged(newConfig);
        }

    }

    /**
     * 释放View资源
     */
    public void destroy() {
        // The superclass is torn down first, then the Application callbacks are removed, then the
        // view is detached if it still has a parent.
        super.destroy(false);
        unregisterLifecycleCallback();
        final ViewGroup parentView = (ViewGroup) getParent();
        if (parentView != null) {
            parentView.removeView(this);
        }
    }

    /**
     * Finishes the host only when the uninstalled package equals the inherited mPackage. A null or
     * empty name is ignored.
     */
    public void onUninstall(String packageName) {
        if (!TextUtils.isEmpty(packageName) && packageName.equals(mPackage)) {
            SdkLogger.debug(TAG, "onUninstall finishHostActivity packageName:" + packageName);
            finishHostActivity();
        }
    }

}
