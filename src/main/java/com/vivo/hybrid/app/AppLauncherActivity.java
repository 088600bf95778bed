/*
 * Hosts a launched app in an Activity and routes it by app type: type 1 is run by the base
 * launcher and its hybrid view, and type 3 goes to a WebAppActivityManager delegate. The type
 * comes from the intent's "app_type" extra, from the cached AppInfo, or later from a distribution
 * preview. Once it is 3 the delegate is created, and most lifecycle, input and permission
 * callbacks are forwarded to it before the base class runs. Along the way the activity reports
 * launch results, visited-page counts and storage sizes through Hybrid requests. It also drives
 * the exit-popup and click-eye ads and pads the content view on tablets and foldables. Static
 * fields such as initialized, foreground, startTime, stopTime and the first-launch record are
 * shared by every instance in the process.
 */
package com.vivo.hybrid.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.vivo.hybrid.AieHelper;
import com.vivo.hybrid.CheckableAlertDialog2;
import com.vivo.hybrid.distribution.AppInfoExtra;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.PerformanceInfo;
import com.vivo.hybrid.common.ad.AdHelper;
import com.vivo.hybrid.common.callbacks.ActivityEventHandler;
import com.vivo.hybrid.common.callbacks.AppRuntimeBridge;
import com.vivo.hybrid.common.callbacks.AdView;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.ApiFeature;
import com.vivo.hybrid.common.util.DensityControlUtils;
import com.vivo.hybrid.common.util.DeviceUtils;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.common.util.ProcessUtils2;
import com.vivo.hybrid.common.util.ScreenUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.launch.IntentHolder;
import com.vivo.hybrid.launch.PageIndex;
import com.vivo.hybrid.launch.RpkRefreshedEvent;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.v5.webkit.V5Loader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.brivirel.LauncherActivity;
import org.brivirel.bridge.ActivityResultListener;
import org.brivirel.bridge.ApplicationContext2;
import org.brivirel.bridge.HybridView;
import org.brivirel.bridge.RouteUri;
import org.brivirel.cache.CacheEntry;
import org.brivirel.cache.CacheManager2;
import org.brivirel.common.executors.BackgroundExecutor;
import org.brivirel.common.utils.AdClickRules;
import org.brivirel.common.utils.DisplayUtil;
import org.brivirel.common.utils.FileUtils2;
import org.brivirel.common.utils.StorageUtils;
import org.brivirel.common.utils.WideScreenUtils;
import org.brivirel.distribution.DistributionManager;
import org.brivirel.distribution.PreviewInfo;
import org.brivirel.source.AppSource;
import org.brivirel.event.WideScreenFitEvent;
import org.brivirel.model.AppInfo;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.statistics.RuntimeStatistics;
import org.brivirel.statistics.StatisticsHelper;
import org.brivirel.webviewapp.config.WebViewConfig;
import org.brivirel.webviewapp.launch.LaunchReportHelper;
import org.brivirel.widgets.adcustom.AdCustomProvider;
import org.brivirel.sysop.SysopProvider;
import org.brivirel.render.jsruntime.JsRuntimeManager;

public class AppLauncherActivity extends LauncherActivity {
    private static final String TAG = "AppLauncherActivity";

    /**
     * Static, so it outlives one activity: the first onCreate in the process finds it false and
     * sets it true, which is how coldStart is derived.
     */
    private static boolean initialized;
    /**
     * Static, shared by every instance; onStart sets it true and onStop sets it false, and
     * isForeground reads it.
     */
    private static boolean foreground = true;
    /**
     * Static wall-clock times written by onStart and onStop and read through getStartTime and
     * getStopTime.
     */
    private static long startTime = 0;
    private static long stopTime = 0;

    /**
     * Created in onCreate and released in onPreviewReady, so a preview arriving before onCreate
     * would find it null.
     */
    private ActivityHolder launchHelper;
    private CheckableAlertDialog2 loadingDialog;
    /**
     * Supplied from outside through setSplashAdCallback; when set it gets the launch-ready result,
     * decides isSplashAdLatchExist and may take key events in onKeyUp.
     */
    private ActivityEventHandler splashAdCallback;
    /**
     * Registered only when the app type is still unknown after ensureAppType; onDestroy
     * unregisters it and sets it to null.
     */
    private DistributionManager.PreviewListener previewListener;
    /**
     * Wall-clock start of the current launch, reset on each onNewIntent; it feeds the exit-ad
     * expiry check and the "startTime" launch report.
     */
    private long launchTimeMillis;
    private long launchElapsedTime;// 应用启动开始的elapsedRealtime()
    /**
     * Restored from the saved-state key "FLOAT_BUTTON_STYLE" in getButtonConfig; it stays 0 when
     * there is no saved state.
     */
    private int floatButtonStyle = 0;
    /**
     * Running count of pages visited, raised by visitPageListener and reported in full on each
     * visit.
     */
    private int visitPages = 0;
    /**
     * Bound to the thread that ran onCreate; checkWebappEnv posts delayed work on it, and
     * onDestroy clears all its callbacks.
     */
    private Handler mainHandler;

    /**
     * Non-null only once the app type is 3 (set in ensureAppType, handlePreviewInfo or setAppType)
     * and back to null after removeWebappView; every forwarding method checks it for null first.
     */
    protected WebAppActivityManager webAppDelegate;

    /**
     * Static record of the first logLaunch call in the process (app id, start time and the calling
     * method), compared against later launches of a different app.
     */
    private static String firstAppId = "";
    private static String firstStartTime = "";
    private static String firstSource = "";

    /**
     * Chooses the 45000 ms launch timeout and the error code that onLaunchError uses for step 3.
     */
    protected boolean isDefaultLaunch = true;
    /**
     * -1 while unknown; the shown code sets 1 for a hybrid AppInfo and 3 for a web app, and
     * getFindType also maps 2.
     */
    protected int appType = -1;
    /**
     * Computed once in onCreate; prepareLaunch uses it to decide whether a forced update may
     * override launchMode 2.
     */
    protected boolean isPrecreated = false;
    protected boolean isTabletDevice;
    protected boolean isFoldDevice;

    /**
     * Read from the "extra_is_task_anim" extra; only when true may applyCloseAnimation use the
     * task close animations.
     */
    private boolean isTaskAnim = false;
    // True for the first launch activity created in this process, the launch that started it.
    private boolean coldStart;
    /**
     * Volatile so that a value written by setShortcutBlocked on another thread is seen by
     * canAddShortcut.
     */
    protected volatile boolean isShortcutBlocked = false;

    /**
     * Starts at 88 pixels and is replaced by the window's cutout height on foldables in
     * onAttachedToWindow; the expanded padding adds it to the width when the display is rotated.
     */
    private int statusBarHeight = 88;

    /**
     * Called directly, not posted, from onStart. It sends "processPrecreate" only when all three
     * screen values are non-empty, and it ignores the callback result.
     */
    private Runnable precreateTask = new Runnable() {
        @Override
        public void run() {
            String isPrecreate = RuntimeStatistics.getInstance().getScreenValue("isPrecreate");
            String pkg = RuntimeStatistics.getInstance().getScreenValue("pkg");
            String sourceType = RuntimeStatistics.getInstance().getScreenValue("sourceType");
            Logger.info(
                    TAG,
                    "PrecreateService onProcessPrecreate FsScreenEvent , isPrecreate : "
                            + isPrecreate
                            + " , pkg : "
                            + pkg
                            + " , sourceType : "
                            + sourceType);
            // If any one of the three values is missing, nothing is sent, so a partial precreate
            // record never reaches Hybrid.
            if (!TextUtils.isEmpty(isPrecreate)
                    && !TextUtils.isEmpty(pkg)
                    && !TextUtils.isEmpty(sourceType)) {
                Request request = new Request("processPrecreate");
                request.addParam("isPrecreate", isPrecreate);
                request.addParam("pkg", pkg);
                request.addParam("sourceType", sourceType);
                Hybrid.execute(
                        AppLauncherActivity.this,
                        request,
                        new Hybrid.Callback() {
                            @Override
                            public void callback(int code, String data) {}
                        });
            }
        }
    };

    /**
     * Added to the hybrid manager only for type 1 in onPackageReady. Each page visit increments
     * visitPages and reports the new total, so the reports read 1, 2, 3 and so on.
     */
    private ActivityResultListener visitPageListener =
            new ActivityResultListener() {
                @Override
                public void onPageVisited() {
                    visitPages++;
                    reportVisitPages(visitPages);
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Logs before anything else so the launch is recorded even if a later step fails.
        logLaunch("onCreate");
        isPrecreated = checkPrecreated(savedInstanceState);
        // Must be read before initialized is set on the next line; reversed, every instance would
        // see true and coldStart would always be false.
        coldStart = !initialized;
        initialized = true;
        Intent intent = getIntent();
        String pkg = null;
        // pkg stays null when the intent has no extras; initExitPopupAd below still runs with
        // null, but the start report and the RpkRefreshedEvent are skipped.
        if (intent != null && intent.getExtras() != null) {
            pkg = intent.getExtras().getString("EXTRA_APP");
        }
        initExitPopupAd(pkg);
        if (!TextUtils.isEmpty(pkg)) {
            reportAppStart(pkg);
            postAppInfoEvent(pkg);
        }
        isTaskAnim = intent == null ? false : intent.getBooleanExtra("extra_is_task_anim", false);
        // Runs before the delegate's onCreate below, so a type 3 intent already has its
        // WebAppActivityManager when that call is made.
        ensureAppType(intent, pkg, savedInstanceState);
        if (webAppDelegate != null) {
            webAppDelegate.onCreate(savedInstanceState);
        }
        recordStartTime();
        launchHelper = new ActivityHolder(this);
        mainHandler = new Handler();
        boolean nightMode = false;
        if (getResources() != null) {
            Configuration config = getResources().getConfiguration();
            // Masks uiMode to the night bits; night is reported as "1" and every other value as
            // "2".
            nightMode = (config != null && ((config.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES));
        }
        // The night-mode value is stored now but reported only after super.onCreate, together with
        // the load start time when the launch was precreated.
        Map<String, String> map = new HashMap<>(2);
        map.put("params_fs_system_night_mode", nightMode ? "1" : "2");
        super.onCreate(savedInstanceState);
        recordQuickAppData(getPackage());
        // For a precreated launch ("1") the map also gets the resource-load start time and the JS
        // runtime is preloaded; otherwise only the night-mode value is sent.
        if ("1".equals(RuntimeStatistics.getInstance().getScreenValue("isPrecreate"))) {
            map.put("param_fs_load_res_start", String.valueOf(System.currentTimeMillis()));
            RuntimeStatistics.getInstance().reportScreenStatistics(map);
            JsRuntimeManager.getInstance().preload(getApplicationContext());
        } else {
            RuntimeStatistics.getInstance().reportScreenStatistics(map);
        }
        isTabletDevice = SystemPropertiesUtils.isTablet();
        // Tablets may rotate freely, while other devices are held in portrait.
        if (isTabletDevice) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        isFoldDevice = SystemPropertiesUtils.isFoldable();
        DensityControlUtils.updateDefaultDensity(this, getResources().getConfiguration());
    }

    /**
     * Posts an RpkRefreshedEvent for the package, using empty source strings when the intent
     * yields no AppSource; onCreate and onPackageInstalled both call it.
     */
    private void postAppInfoEvent(String pkg) {
        AppSource appSource = AppSource.fromIntent(getIntent());
        String source = "";
        String sourceType = "";
        if (appSource != null) {
            source = appSource.getSource();
            sourceType = appSource.getSourceType();
        }
        EventBus.getDefault().post(new RpkRefreshedEvent(pkg, source, sourceType));
    }

    /**
     * Sets the ad-init callback only when the exit-ad provider exists and is not already loading.
     * When the SDK finishes, the ad is prepared and attached if ready. AdHelper.initWithRpk runs
     * in every case, even with a null pkg.
     */
    private void initExitPopupAd(final String pkg) {
        AppRuntimeBridge exitAd =
                (AppRuntimeBridge) ProviderManager.getDefault().getProvider("exit_popup_ad");
        // When the ad is already loading, notifyLaunchReady attaches it later instead.
        if (exitAd != null && !exitAd.isLoading()) {
            VivoAdManager.getInstance()
                    .setInitCallback(
                            new VInitCallback() {
                                @Override
                                public void onFinish(int errorCode, boolean suc) {
                                    if (exitAd != null) {
                                        exitAd.prepare();
                                        if (exitAd.isReady()) {
                                            exitAd.attach(AppLauncherActivity.this);
                                        }
                                    }
                                }
                            });
        }

        AdHelper.initWithRpk(this, pkg, 2);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    /**
     * For type 1 the base class handles the intent. For other types only the session is refreshed,
     * and the intent is adopted only in EXTRA_MODE 4, so a mode-1 (default) intent leaves
     * getIntent() unchanged.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        logLaunch("onNewIntent");
        if (webAppDelegate != null) {
            webAppDelegate.onNewIntent(intent);
        }
        // Resets both launch clocks, so later launch reports and the exit-ad expiry measure from
        // this intent rather than from onCreate.
        recordStartTime();
        if (1 == appType) {
            super.onNewIntent(intent);
        } else {
            Bundle extras = intent != null ? intent.getExtras() : null;
            session = getSession(extras);
            // Publishing the session as a system property lets getSession fall back to it when a
            // later bundle carries no EXTRA_SESSION.
            System.setProperty("runtime.session", session);
            if (extras != null && extras.getInt("EXTRA_MODE", 1) == 4) {
                setIntent(intent);
                readSourceType(extras);
            } else {
                Logger.debug(TAG, "onNewIntent no clear mode");
            }
        }
    }

    /**
     * Pauses the delegate first, and sends the pause-time report only after the web app has
     * rendered. The sysop provider gets state 2 here, matching state 1 in onResume.
     */
    @Override
    protected void onPause() {
        if (webAppDelegate != null) {
            webAppDelegate.onPause();
            if (LaunchReportHelper.getInstance().isRendered()) {
                reportChimeraPause(getPackage());
            }
        }
        super.onPause();
        SysopProvider provider =
                (SysopProvider) ProviderManager.getDefault().getProvider("sysop");
        if (provider != null) {
            provider.notifyState(2);
        }
        PerformanceInfo.getInstance().appPaused = true;
    }

    /**
     * Releases the delegate and ads before super.onDestroy and clears the rest after it.
     */
    @Override
    protected void onDestroy() {
        if (webAppDelegate != null) {
            webAppDelegate.onDestroy();
        }
        // release ads except splash ad
        releaseAds();
        super.onDestroy();
        AdHelper.clearContext();
        unregisterPreviewListener();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (mainHandler != null) {
            // Drops the delayed IntentHolder post and finish() that checkWebappEnv may have
            // queued, so neither runs on a destroyed activity.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Expiry is judged from launchTimeMillis, which onNewIntent resets, so a relaunch restarts the
     * exit-ad clock.
     */
    @Override
    public boolean shouldShowExitAd() {
        AppRuntimeBridge exitAd =
                (AppRuntimeBridge) ProviderManager.getDefault().getProvider("exit_popup_ad");
        return exitAd != null && exitAd.checkExpired(this, launchTimeMillis);
    }

    /**
     * getIdentifier returns 0 for a missing resource. If "OS11AnimSwitch" is on (default true),
     * isTaskAnim is true and both task ids are found, the task pair is used and the activity pair
     * is skipped. Otherwise the activity pair is used when both ids exist, and an error is logged
     * when they do not.
     */
    @Override
    protected void applyCloseAnimation() {
        boolean useTaskAnim = false;
        ConfigManager2 mConfigManager = ConfigManager2.getInstance(this);
        boolean isOS11 = mConfigManager.getBoolean("OS11AnimSwitch", true);
        if (isOS11) {
            int task_enter_resId =
                    getResources().getIdentifier("task_close_enter", "anim", "android");
            int task_enter_exitId =
                    getResources().getIdentifier("task_close_exit", "anim", "android");
            if (isTaskAnim && task_enter_resId > 0 && task_enter_exitId > 0) {
                useTaskAnim = true;
                overridePendingTransition(task_enter_resId, task_enter_exitId);
            } else {
                Logger.error(TAG, "task_close_enter <= 0, mIsTaskAnim: " + isTaskAnim);
            }
        }
        int activity_enter_resId =
                getResources().getIdentifier("activity_close_enter", "anim", "android");
        int activity_enter_exitId =
                getResources().getIdentifier("activity_close_exit", "anim", "android");
        if (!useTaskAnim && activity_enter_resId > 0 && activity_enter_exitId > 0) {
            overridePendingTransition(activity_enter_resId, activity_enter_exitId);
        } else {
            Logger.error(
                    TAG,
                    "activity_close_enter_resId <= 0, taskAnim: " + useTaskAnim);
        }
    }

    /**
     * Example: with no cache entry for pkg the result is 0 whatever was saved. With an entry and
     * saved APP_STATUS 1 the result is 1, and any other case is left to the base class.
     */
    @Override
    protected int resolveLaunchMode(Bundle savedInstanceState, String pkg) {
        if (!CacheManager2.getInstance(this).hasEntry(pkg)) {
            return 0;
        }
        int status = savedInstanceState != null ? savedInstanceState.getInt("APP_STATUS") : 0;
        if (status == 1) {
            return 1;
        }
        return super.resolveLaunchMode(savedInstanceState, pkg);
    }

    @Override
    protected RouteUri.AppRouteUri getButtonConfig(Bundle savedInstanceSate) {
        if (savedInstanceSate != null) {
            floatButtonStyle = savedInstanceSate.getInt("FLOAT_BUTTON_STYLE");
        }
        return super.getButtonConfig(savedInstanceSate);
    }

    /**
     * Picks the session in this order: EXTRA_SESSION from the bundle, then the "runtime.session"
     * system property, then a newly generated id.
     */
    @Override
    protected String getSession(Bundle bundle) {
        String session = bundle != null ? bundle.getString("EXTRA_SESSION") : null;
        if (TextUtils.isEmpty(session)) {
            session = System.getProperty("runtime.session");
            if (TextUtils.isEmpty(session)) {
                session = StatisticsHelper.generateId();
            }
        }
        return session;
    }

    @Override
    protected void onPreviewReady(PreviewInfo previewInfo) {
        launchHelper.release();
    }

    /**
     * Type 1 returns the base hybridView and type 3 returns the delegate's bridge. It returns null
     * for any other type, and also for type 3 before the delegate exists.
     */
    @Override
    public HybridView getHybridView() {

        if (appType == 1) {
            return hybridView;
        } else if (appType == 3) {
            if (null != webAppDelegate) {
                return webAppDelegate.getBridge();
            }
        } else {
            Logger.warn(TAG, "getHybridView unknown apptype , return! type = " + appType);
        }
        return null;
    }

    /**
     * When the type is still unknown it is looked up from the cache into a local, and setAppType
     * stores it. Any type other than 1 or 3 logs and stops, so the base onPackageReady is not
     * called.
     */
    @Override
    protected void onPackageReady(RouteUri.AppRouteUri appRoute) {
        int type = appType;
        if (-1 == type) {
            type = getAppType(appRoute);
        }
        if (1 == type) {
            Logger.info(TAG, "HYBRID_PERF onPackageReady appType is app");
            setAppType(1);
            super.onPackageReady(appRoute);
            // Runs after super.onPackageReady so that ads and the splash callback see a package
            // the base class has already set up.
            notifyLaunchReady(appRoute);
            if (getHybridView() != null) {
                if (getHybridView().getHybridManager() != null) {
                    getHybridView().getHybridManager().addListener(visitPageListener);
                }
            }
        } else if (3 == type) {
            Logger.info(TAG, "HYBRID_PERF onPackageReady appType is webapp");
            // A null AppInfo skips the environment check and carries on with the web-app path.
            AppInfo appInfo = CacheManager2.getInstance(this).getEntry(appRoute.getPackageName()).getAppInfo();
            // A failed check may already have queued a finish() from checkWebappEnv, so the type
            // and delegate are left untouched.
            if (appInfo != null && !checkWebappEnv(getIntent(), appInfo.getPackageName())) {
                Logger.warn(TAG, "onPackageReady webapp env not prepare, return!");
                return;
            }
            setAppType(3);
            webAppDelegate.onPackageReady(appRoute);
            onHybridViewInit();
        } else {
            Logger.warn(TAG, "unknown apptype , return! type = " + appType);
            return;
        }
    }

    /**
     * Covers the case initExitPopupAd skipped: an ad that was already loading is attached once it
     * is ready. The splash callback then gets the package and the current appType.
     */
    private void notifyLaunchReady(RouteUri.AppRouteUri appRoute) {
        AppRuntimeBridge exitAd =
                (AppRuntimeBridge) ProviderManager.getDefault().getProvider("exit_popup_ad");
        if (exitAd != null && exitAd.isLoading() && exitAd.isReady()) {
            exitAd.attach(this);
        }
        if (splashAdCallback != null) {
            splashAdCallback.handleResult(
                    this, appRoute.getPackageName(), appType);
        }
    }

    /**
     * Only on foldables: it takes the real cutout height, may set the fit-screen mode for web
     * apps, and applies the padding once the window exists.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (SystemPropertiesUtils.isFoldable()) {
            statusBarHeight = ScreenUtils.getCutoutHeight(getWindow());
            applyFitScreen();
            Configuration configuration = getResources().getConfiguration();
            updateContentViewPadding(configuration);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (webAppDelegate != null) {
            webAppDelegate.onConfigurationChanged(newConfig);
        }
        updateContentViewPadding(newConfig);
    }

    /**
     * The subscribe annotation delivers this on the main thread; on foldables it reapplies the
     * padding for the current configuration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processWideScreenFitMode(WideScreenFitEvent event) {
        if (SystemPropertiesUtils.isFoldable()) {
            updateContentViewPadding(getResources().getConfiguration());
        }
    }

    /**
     * Tablet padding centres a square-ish area in landscape. Example: 2560×1600 pixels with a 100
     * px bottom bar gives (2560−1600−100)/2 = 430 on each side, while portrait and special devices
     * get 0. When a device is both tablet and foldable the fold block runs second and its padding
     * wins.
     */
    @Override
    public void updateContentViewPadding(Configuration newConfig) {
        if (isTabletDevice) {
            final ViewGroup decor = getContentView();
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (DeviceUtils.isSpecialDevice()) {
                    decor.setPadding(0, 0, 0, 0);
                } else {
                    int deviceWidth = getResources().getDisplayMetrics().widthPixels;
                    int deviceHeight = getResources().getDisplayMetrics().heightPixels;
                    int horizontalPadding =
                            (deviceWidth - deviceHeight - (DisplayUtil.hasBottomNavigationBar(getApplicationContext())
                                    ? DisplayUtil.getNavigationBarHeight(getApplicationContext()) : 0)) / 2;
                    decor.setPadding(horizontalPadding, 0, horizontalPadding, 0);
                }
            } else {
                decor.setPadding(0, 0, 0, 0);
            }
        }
        if (isFoldDevice) {
            final ViewGroup decor = getContentView();
            int deviceWidth;
            // Wide-screen mode or fullscreen removes all fold padding before the fold state is
            // checked.
            if (WideScreenUtils.isWideScreen() || ApiFeature.isFullscreen()) {
                decor.setPadding(0, 0, 0, 0);
            } else {
                boolean isSpecialDevice = DeviceUtils.isSpecialDevice();
                if (SystemPropertiesUtils.getScreenFoldType(newConfig) == SystemPropertiesUtils.ScreenFoldType.FOLD) {
                    decor.setPadding(0, 0, 0, 0);
                } else if (SystemPropertiesUtils.getScreenFoldType(newConfig) == SystemPropertiesUtils.ScreenFoldType.EXPAND) {
                    if (isSpecialDevice) {
                        decor.setPadding(0, 0, 0, 0);
                    } else {
                        // Expanded example: width 1916 rotated to 90°, plus statusBarHeight 88,
                        // gives 2004; with a secondary display width of 1080 the padding is
                        // (2004−1080)/2 = 462 per side, with integer division dropping any odd
                        // pixel.
                        deviceWidth = getResources().getDisplayMetrics().widthPixels;
                        int rotation = 0;
                        WindowManager windowManager = getWindowManager();
                        if (windowManager != null) {
                            Display display = windowManager.getDefaultDisplay();
                            rotation = display.getRotation();
                        }
                        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                            deviceWidth += statusBarHeight;
                        }
                        int horizontalPadding = (deviceWidth
                                - SystemPropertiesUtils.getSecondaryDisplayWidth(getApplicationContext())) / 2;
                        decor.setPadding(horizontalPadding, 0, horizontalPadding, 0);
                    }
                } else {
                    Logger.debug(TAG, "device in unknow status");
                }
            }
        }
    }

    @Override
    protected boolean isSplashDisabled() {
        // not supported to disable splash in LauncherActivity
        return false;
    }

    @Override
    public boolean isSplashAdLatchExist() {
        // True only when a splash callback is set and it does not intercept this activity.
        return splashAdCallback != null && !splashAdCallback.shouldIntercept(this);
    }

    /**
     * The wall clock gives the reported start time, while elapsedRealtime gives a duration that
     * clock changes cannot skew.
     */
    private void recordStartTime() {
        launchTimeMillis = System.currentTimeMillis();
        launchElapsedTime = SystemClock.elapsedRealtime();
    }

    public long getStartTime() {
        return startTime;
    }

    /** Whether this launch started the process (the splash ad reports it as request type 0). */
    public boolean isColdStart() {
        return coldStart;
    }

    public boolean isForeground() {
        return foreground;
    }

    public long getStopTime() {
        return stopTime;
    }

    /**
     * The exit ad is released, but the click-eye ad is only refreshed, not released.
     */
    private void releaseAds() {
        AppRuntimeBridge exitAd =
                (AppRuntimeBridge) ProviderManager.getDefault().getProvider("exit_popup_ad");
        if (exitAd != null) {
            exitAd.release();
        }
        AdView clickEyeAd =
                (AdView) ProviderManager.getDefault().getProvider("insert_click_eye_ad");
        if (clickEyeAd != null) {
            clickEyeAd.refresh();
        }
    }

    public void setSplashAdCallback(ActivityEventHandler callback) {
        splashAdCallback = callback;
    }

    /**
     * The checks run in this order: type must be 1; pkg must match getRunningPackage (the
     * delegate's package when one exists); it must not end in ".__preview__"; and shortcuts must
     * not be blocked. Only then does the base class decide.
     */
    @Override
    protected boolean canAddShortcut(String pkg, int type) {
        if (type != 1) {
            return false;
        }
        if (TextUtils.isEmpty(pkg) || !TextUtils.equals(pkg, getRunningPackage())) {
            Logger.debug(TAG, "pkg is null or pkg is not equal to runningPackage");
            return false;
        }
        if (pkg.endsWith(".__preview__")) {
            Logger.debug(TAG, "preview app is not allow to add shortcut.");
            return false;
        }
        if (isShortcutBlocked) {
            return false;
        }
        return super.canAddShortcut(pkg, type);
    }

    @Override
    protected void onLoadProgress(String packageName, int step, int percent) {
        super.onLoadProgress(packageName, step, percent);
        // Every call with a non-zero step sends a success report with code 0, so one launch can
        // produce several such reports.
        if (step != 0) {
            reportLaunchResult(packageName, true, 0);
        }
    }

    public void setShortcutBlocked(boolean blocked) {
        this.isShortcutBlocked = blocked;
    }

    /**
     * For a precreated launch in mode 2 whose package is on the force-update list, launchMode
     * becomes 0 when the available cached version needs a forced update; this must happen before
     * the base prepareLaunch reads launchMode.
     */
    @Override
    protected void prepareLaunch(RouteUri.AppRouteUri appRoute) {
        if (isPrecreated && launchMode == 2 &&
                AieHelper.isInForceUpdateList(getApplicationContext(), appRoute.getPackageName())) {
            CacheEntry cacheEntry = CacheManager2.getInstance(this).getEntry(appRoute.getPackageName());
            if (cacheEntry.isAvailable()) {
                AppInfo appInfo = cacheEntry.getAppInfo();
                if (appInfo != null && AieHelper.needsForceUpdate(getApplicationContext(), appInfo.getPackageName(), appInfo.getVersionCode(), 1)) {
                    launchMode = 0;
                }
            }
        }
        super.prepareLaunch(appRoute);
    }

    /**
     * After the base class reads the source, the sourceType of EXTRA_SOURCE is reported as a
     * screen statistic; any exception is logged so the launch continues.
     */
    @Override
    protected void readSourceType(Bundle bundle) {
        super.readSourceType(bundle);
        try {
            if (bundle != null && bundle.containsKey("EXTRA_SOURCE")) {
                AppSource appSource = AppSource.fromString(bundle.getString("EXTRA_SOURCE"));
                Map<String, String> map = new HashMap<>();
                map.put("sourceType", "" + appSource.getSourceType());
                RuntimeStatistics.getInstance().reportScreenStatistics(map);
            }
        } catch (Exception e) {
            Logger.error(TAG, "readSourceType fail!", e);
        }
    }

    /**
     * Registers at most one listener per activity, capturing pkg, so previews for other packages
     * are logged and ignored.
     */
    private void registerPreviewListener(final String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            Logger.warn(TAG, "registerCustomListener fail for no package name");
            return;
        }
        if (previewListener == null) {
            previewListener = new DistributionManager.PreviewListener() {
                @Override
                public void onPreviewInfo(String path, PreviewInfo previewInfo) {
                    if (previewInfo == null || !TextUtils.equals(pkg, previewInfo.getPackageName())) {
                        Logger.debug(TAG, "onPreviewInfo " + previewInfo + " pkg=" + path);
                        return;
                    }
                    handlePreviewInfo(path, previewInfo);
                }

                @Override
                public void onLoadProgress(String packageName, int step, int percent) {
                }
            };
            DistributionManager.getInstance().registerListener(previewListener);
        }
    }

    /**
     * Setting the field to null makes a second call a no-op and lets registerPreviewListener
     * register again.
     */
    private void unregisterPreviewListener() {
        if (previewListener != null) {
            DistributionManager.getInstance().unregisterListener(previewListener);
            previewListener = null;
        }
    }

    /**
     * Only AppInfoExtra previews are handled, and the value of getRotation() is taken as the app
     * type unless it is -1.
     */
    private void handlePreviewInfo(String path, PreviewInfo previewInfo) {
        if (previewInfo instanceof AppInfoExtra) {
            AppInfoExtra appInfoExtra = (AppInfoExtra) previewInfo;
            if (-1 != appInfoExtra.getRotation()) {
                appType = appInfoExtra.getRotation();
            } else {
                Logger.debug(TAG, "get appType from previewInfo fail");
            }
            // The environment check uses getRotation() and the path, while the delegate below
            // depends on appType, which may still hold an older value when getRotation() is -1.
            if (3 == appInfoExtra.getRotation() &&
                    !checkWebappEnv(getIntent(), path)) {
                Logger.warn(TAG, "onPreviewInfo webapp env not prepare, return!");
                return;
            }
            EventBus.getDefault().post(new PageIndex(appInfoExtra.getRotation()));
            if (3 == appType && null == webAppDelegate) {
                webAppDelegate = new WebAppActivityManager(this, path);
                applyFitScreen();
            }
        }
        Logger.debug(TAG, "HYBRID_PERF AppLauncherActivity onEnsureAppType PreviewInfo = " + appType + ", ptt = " + getIntent());
    }

    /**
     * Sets "fitScreen" only for a web app on a foldable with no mode yet, so an existing
     * wide-screen mode is never overwritten.
     */
    private void applyFitScreen() {
        if (appType == 3
                && SystemPropertiesUtils.isFoldable()
                && TextUtils.isEmpty(WideScreenUtils.getMode())) {
            WideScreenUtils.setMode("fitScreen");
        }
    }

    /**
     * Returns at once without an intent or package. An explicit "app_type" extra wins, and
     * PageIndex is posted for it only when APP_HAS_UPDATE_APP_TYPE is false. Without the extra,
     * the cache is read only for precreated launches; otherwise the type waits for a preview.
     */
    private void ensureAppType(Intent intent, String pkg, Bundle savedInstanceState) {
        if (intent == null || TextUtils.isEmpty(pkg)) {
            return;
        }

        int intentAppType = intent.getIntExtra("app_type", -1);
        boolean hasUpdateAppType = intent.getBooleanExtra("APP_HAS_UPDATE_APP_TYPE", false);
        Logger.info(TAG, "HYBRID_PERF AppLauncherActivity onEnsureAppType intent type = " + intentAppType +
                ", ptt = " + getIntent() + ", extra = " + getIntent().getExtras() + ", hasUpdateAppType = "
                + hasUpdateAppType);
        if (-1 != intentAppType) {
            appType = intentAppType;
            if (!hasUpdateAppType) {
                EventBus.getDefault().post(new PageIndex(intentAppType));
            }
        } else {
            if (checkPrecreated(savedInstanceState)) {
                resolveAppTypeFromInfo(pkg);
            } else {
                Logger.info(TAG, "onEnsureAppType intent waiting for the update result...");
            }
        }
        // A type that is still unknown here is resolved later by the preview listener through
        // handlePreviewInfo.
        if (-1 == appType) {
            Logger.debug(TAG, "onEnsure register Custom listener when no app type");
            registerPreviewListener(pkg);
        } else {
            Logger.info(TAG, "onEnsureAppType = " + appType);
        }

        if (3 == appType && null == webAppDelegate) {
            webAppDelegate = new WebAppActivityManager(this, null);
            RuntimeStatistics.getInstance().recordV5Install(intent);
        }
    }

    /**
     * Leaves appType unchanged when there is no cache entry, the AppInfo is null, or it is neither
     * hybrid nor web.
     */
    private void resolveAppTypeFromInfo(String pkg) {
        if (CacheManager2.getInstance(this).hasEntry(pkg)) {
            AppInfo appInfo = CacheManager2.getInstance(this).getEntry(pkg).getAppInfo();
            if (appInfo == null) {
                return;
            }
            if (appInfo.isHybridApp()) {
                appType = 1;
            } else if (appInfo.isWebApp()) {
                appType = 3;
            } else {
                Logger.warn(TAG, "HYBRID_PERF appinfo appType not correct");
            }
        }
    }

    /**
     * PageIndex is posted even for -1, but only a known type overwrites the field; the delegate is
     * created once the stored type is 3.
     */
    private void setAppType(int appType) {
        Logger.debug(TAG, "HYBRID_PERF AppLauncherActivity onEnsureAppType type = " + appType +
                ", ptt = " + getIntent());
        EventBus.getDefault().post(new PageIndex(appType));
        if (-1 != appType) {
            this.appType = appType;
        }
        if (3 == this.appType && null == webAppDelegate) {
            webAppDelegate = new WebAppActivityManager(this, null);
        }
    }

    @Override
    protected void onPrepareHybridView() {
        super.onPrepareHybridView();
    }

    @Override
    protected int getLaunchTimeout() {
        // 45000 ms is 45 seconds for default launches; other launches use the base timeout.
        return isDefaultLaunch ? 45000 : super.getLaunchTimeout();
    }

    @Override
    protected void onPackageInstalled(String pkgName) {
        super.onPackageInstalled(pkgName);
        postAppInfoEvent(pkgName);
        reportLaunchResult(pkgName, true, 0);
    }

    @Override
    protected void onLaunchComplete(String pkgName, int type) {
        super.onLaunchComplete(pkgName, type);
        reportLaunchResult(pkgName, true, 0);
    }

    /**
     * Install error 10000007 is only logged, so neither the base class nor the launch report hears
     * of it. At step 3 the code becomes 10000005 for a default launch and 10000006 otherwise
     * before both are told.
     */
    @Override
    protected void onLaunchError(String pkgName, int step, int errorCode) {
        if (errorCode == 10000007) {
            Logger.warn(TAG, "install error , CODE_INSTALL_ERROR, errorCode = " + errorCode);
        } else {
            if (step == 3) {
                errorCode = isDefaultLaunch ? 10000005 : 10000006;
            }
            super.onLaunchError(pkgName, step, errorCode);
            reportLaunchResult(pkgName, false, errorCode);
        }
    }

    /**
     * Duration is elapsedRealtime minus launchElapsedTime from recordStartTime. The version name
     * is sent only on success with an available cache entry and stays "-1" otherwise. The null
     * callback makes this fire-and-forget.
     */
    private void reportLaunchResult(String pkg, boolean success, int errorCode) {
        Request request = new Request("onAppLaunchResult");
        request.addParam("packageName", pkg);
        request.addParam("success", success);
        request.addParam("errorCode", errorCode);
        request.addParam("source", getIntent().getStringExtra("EXTRA_SOURCE"));
        request.addParam("startTime", launchTimeMillis);
        request.addParam("duration", SystemClock.elapsedRealtime() - launchElapsedTime);
        String version = "-1";
        if (success && CacheManager2.getInstance(this).getEntry(pkg).isAvailable()) {
            AppInfo appInfo = CacheManager2.getInstance(this).getEntry(pkg).getAppInfo();
            if (appInfo != null) {
                version = appInfo.getVersionName();
            }
        }
        request.addParam("rpkVersion", version);
        Hybrid.execute(getApplicationContext(), request, null);
    }

    /**
     * Sends the running total, not an increment, so each report replaces the previous count.
     */
    private void reportVisitPages(int visitPages) {
        Request request = new Request("onVisitPagesChanged");
        request.addParam("packageName", getPackage());
        request.addParam("visit_pages", visitPages);
        Hybrid.execute(getApplicationContext(), request, null);
    }

    @Override
    public void onTrimMemory(int level) {
        Logger.info(TAG, "onTrimMemory level = " + level);
        super.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (webAppDelegate != null) {
            webAppDelegate.onLowMemory();
        }
        // Also releases the custom-ad provider, which happens only under low memory.
        AdCustomProvider provider = (AdCustomProvider) ProviderManager.getDefault().getProvider("AdCustom");
        if (provider != null) {
            provider.release();
        }
        Logger.info(TAG, "onLowMemory");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up goes to the delegate first, then to the splash callback's onKeyDown, and reaches
        // the base class only if neither consumes it.
        if (webAppDelegate != null && webAppDelegate.handleKeyEvent(keyCode, event)) {
            Logger.info(TAG, "BACK wbapp onKeyUp");
            return true;
        }
        if (splashAdCallback != null && splashAdCallback.onKeyDown(this, keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public String getRunningPackage() {
        // With a delegate the running package is the web app's current package, which
        // canAddShortcut compares against.
        if (webAppDelegate != null) {
            return webAppDelegate.getCurrentPackage();
        }
        return super.getRunningPackage();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (null != webAppDelegate) {
            webAppDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The delegate sees every touch but cannot consume it; dispatch always continues to the
        // base class.
        if (webAppDelegate != null) {
            webAppDelegate.handleTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onResume() {
        // The delegate resumes before the base class; the sysop provider then gets state 1.
        if (webAppDelegate != null) {
            webAppDelegate.onResume();
        }
        super.onResume();

        SysopProvider provider =
                (SysopProvider) ProviderManager.getDefault().getProvider("sysop");
        if (provider != null) {
            provider.notifyState(1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webAppDelegate != null) {
            webAppDelegate.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Updates the static start time and foreground flag, stops the alive service when a package is
     * known, and runs the precreate report inline on this thread.
     */
    @Override
    protected void onStart() {
        startTime = System.currentTimeMillis();
        foreground = true;
        if (webAppDelegate != null) {
            webAppDelegate.onStart();
        }
        super.onStart();
        String pkg = getPackage();
        if (pkg != null && !pkg.isEmpty()) {
            checkShutdownWebapp(this);
        }
        precreateTask.run();
    }

    @Override
    protected void onStop() {
        if (webAppDelegate != null) {
            webAppDelegate.onStop();
        }
        stopTime = System.currentTimeMillis();
        // Static, so it is shared by every instance in the process. onStart sets it again.
        foreground = false;
        // The click-eye ad is dismissed on every stop, before the base onStop.
        AdView clickEyeAd =
                (AdView) ProviderManager.getDefault().getProvider("insert_click_eye_ad");
        if (clickEyeAd != null) {
            clickEyeAd.dismiss();
        }
        super.onStop();
    }

    /**
     * Maps type 1 to 0, 3 to 2 and 2 to 1; an unknown type also gives 0 but is logged.
     */
    @Override
    protected int getFindType() {
        int findT = 0;
        if (1 == appType) {
            findT = 0;
        } else if (3 == appType) {
            findT = 2;
        } else if (2 == appType) {
            findT = 1;
        } else {
            findT = 0;
            Logger.warn(TAG, "unKnown type = " + appType);
        }
        Logger.info(TAG, "findT = " + findT);
        return findT;
    }

    @Override
    protected void removeWebappView() {
        // For type 3 the delegate is destroyed and cleared, so later calls such as
        // getRunningPackage fall back to the base class.
        if (3 == appType) {
            if (null == webAppDelegate) {
                Logger.warn(TAG, "removeWebappView mwa is null, return!");
                return;
            }
            webAppDelegate.onDestroy();
            webAppDelegate = null;
        } else {
            super.removeWebappView();
        }
    }

    /**
     * An unknown type is resolved from the cache first. Type 3 is loaded here and reported as a
     * launch with launched=false, and any other unknown type is logged without launching.
     */
    @Override
    protected void launchApp(RouteUri.AppRouteUri appRoute) {
        Logger.info(TAG, "launchApp typ = " + appType);
        if (-1 == appType) {
            appType = getAppType(appRoute);
        }
        if (1 == appType) {
            super.launchApp(appRoute);
        } else if (3 == appType) {
            loadApp(appRoute);
            String pkg = appRoute.getPackageName();
            reportChimeraLaunch(this, pkg);
        } else {
            Logger.warn(TAG, "launchApp unknown apptype,  type = " + appType);
        }
    }

    /**
     * Unlike reportLaunchResult, this sends the version code as text, or "-1" when the entry is
     * unavailable or has no AppInfo.
     */
    private void reportChimeraLaunch(Context context, String pkg) {
        if (null == context) {
            return;
        }
        CacheEntry entry = CacheManager2.getInstance(this).getEntry(pkg);
        String rpkVersion = "-1";
        boolean isCached = entry.isAvailable();
        AppInfo appInfo;
        if (isCached && ((appInfo = entry.getAppInfo()) != null)) {
            rpkVersion = appInfo.getVersionCode() + "";
        }
        Request request = new Request("OnChimeraLaunch");
        request.addParam("packageName", pkg);
        request.addParam("rpkVersion", rpkVersion);
        request.addParam("source", getLaunchSource());
        request.addParam("launched", false);
        Hybrid.execute(context, request, null);
    }

    private void reportChimeraPause(String pkg) {
        Request request = new Request("OnChimeraTimeMapUpdate");
        request.addParam("packageName", pkg);
        request.addParam("pauseTime", System.currentTimeMillis());
        Hybrid.execute(getApplicationContext(), request, null);
    }

    /**
     * Reads the "runtime.source" system property and returns "Unknown" when fromString gives null.
     */
    private static String getLaunchSource() {
        AppSource appSource = AppSource.fromString(System.getProperty("runtime.source"));
        if (appSource == null) {
            return "Unknown";
        }
        return appSource.getName().toString();
    }

    /**
     * Same lookup as resolveAppTypeFromInfo, but it returns the type instead of storing it: -1
     * without a cache entry or AppInfo, 1 for hybrid, 3 for web.
     */
    protected int getAppType(RouteUri.AppRouteUri appRoute) {
        Logger.debug(TAG, "HYBRID_PERF getAppTypeIfUnknown mAppType is unKonwn, ready to get appType from AppInfo");
        int type = -1;
        String pkg = appRoute.getPackageName();
        if (CacheManager2.getInstance(this).hasEntry(pkg)) {
            AppInfo appInfo = CacheManager2.getInstance(this).getEntry(pkg).getAppInfo();
            if (appInfo == null) {
                return type;
            }
            if (appInfo.isHybridApp()) {
                type = 1;
            } else if (appInfo.isWebApp()) {
                type = 3;
            }
        } else {
            Logger.warn(TAG, "getAppTypeIfUnknown failed for manifest not ready");
        }
        return type;
    }

    /**
     * Sums storage sizes on a background thread in three groups, then hands the numbers to the
     * post executor for reporting. Example: files 10, data 20 and cache 5 give a logged total of
     * 35; only the three parts go into the map.
     */
    public void recordQuickAppData(final String pkg) {
        if (pkg == null) {
            Logger.debug(TAG, "recordQuickAppData pkg is null");
            return;
        }
        BackgroundExecutor.getInstance()
                .execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                long fileSize = 0L;
                                long dataSize = 0L;
                                long cacheSize = 0L;
                                long total = 0L;
                                try {
                                    ApplicationContext2 appContext = new ApplicationContext2(getApplicationContext(), pkg);
                                    CacheManager2 cacheManager = CacheManager2.getInstance(getApplicationContext());
                                    if (!TextUtils.isEmpty(pkg)) {
                                        List<File> fileDirs = new ArrayList<>();
                                        fileDirs.add(appContext.getFilesDir());
                                        fileDirs.add(appContext.getDatabasesDir());
                                        fileDirs.add(appContext.getSharedPrefsDir());
                                        fileDirs.add(appContext.getWebviewDataDir());
                                        fileDirs.add(cacheManager.getEntry(pkg).getDataDir());
                                        List<File> dataDirs = new ArrayList<>();
                                        dataDirs.add(appContext.getCacheDir());
                                        dataDirs.add(appContext.getCodeCacheDir());
                                        // The external files and cache entries are added only on
                                        // API level P and above.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                            dataDirs.add(StorageUtils.getExternalFileSize(getApplicationContext(), pkg));
                                        }
                                        List<File> cacheDirs = new ArrayList<>();
                                        cacheDirs.add(appContext.getExternalDataDir());
                                        cacheDirs.add(AdClickRules.getQuickAppSize(getApplicationContext(), pkg));
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                            cacheDirs.add(StorageUtils.getExternalCacheSize(getApplicationContext(), pkg));
                                        }
                                        Iterator<File> it = fileDirs.iterator();
                                        while (it.hasNext()) {
                                            fileSize += FileUtils2.getFileSize(it.next());
                                        }
                                        Iterator<File> itData = dataDirs.iterator();
                                        while (itData.hasNext()) {
                                            dataSize += FileUtils2.getFileSize(itData.next());
                                        }
                                        Iterator<File> itCache = cacheDirs.iterator();
                                        while (itCache.hasNext()) {
                                            cacheSize += FileUtils2.getFileSize(itCache.next());
                                        }
                                        total = fileSize + dataSize + cacheSize;
                                    }
                                } catch (Exception e) {
                                    Logger.error(TAG, "recordQuickAppData", e);
                                }
                                final long[] appQuickSize = {fileSize, dataSize, cacheSize, total};
                                BackgroundExecutor.getPostExecutor()
                                        .execute(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        long fileSize = appQuickSize[0];
                                                        long dataSize = appQuickSize[1];
                                                        long cacheSize = appQuickSize[2];
                                                        long total = appQuickSize[3];
                                                        Logger.debug(TAG, "recordQuickAppData total : " + total
                                                                + " data : " + dataSize + " cache : " + cacheSize);
                                                        Map<String, String> map = new HashMap<>();
                                                        map.put(
                                                                "param_app_file_size", String.valueOf(fileSize));
                                                        map.put(
                                                                "param_app_data_size", String.valueOf(dataSize));
                                                        map.put(
                                                                "param_app_cache_size", String.valueOf(cacheSize));
                                                        RuntimeStatistics.getInstance()
                                                                .reportScreenStatistics(map);
                                                    }
                                                });
                            }
                        });
    }

    /**
     * While firstAppId is empty, including after a first intent with no EXTRA_APP, each call
     * overwrites the record. Later calls for the same app stay silent, and a different app id
     * reports both records with the process id.
     */
    private void logLaunch(String method) {
        Intent intent = getIntent();
        if (intent == null) {
            Logger.debug(TAG, "onCreate no intent");
            return;
        }
        String appId = intent.getStringExtra("EXTRA_APP");
        String startTime = intent.getStringExtra("START_TIME");
        Logger.debug(TAG, method + " appId=" + appId + " startTime=" + startTime);
        if (TextUtils.isEmpty(firstAppId)) {
            firstAppId = appId;
            firstStartTime = startTime;
            firstSource = method;
        } else if (!TextUtils.equals(appId, firstAppId)) {
            try {
                StringBuilder fistSb = new StringBuilder();
                fistSb.append("fisrtTime:").append("{")
                        .append("pkg=").append(firstAppId).append(',')
                        .append("startTime=").append(firstStartTime).append(',')
                        .append("source=").append(firstSource).append('}');
                StringBuilder curSb = new StringBuilder();
                curSb.append("curTime:").append("{")
                        .append("pkg=").append(appId).append(',')
                        .append("startTime=").append(startTime).append(',')
                        .append("source=").append(method).append('}');
                StringBuilder report = new StringBuilder();
                report.append(fistSb).append(',').append(curSb);
                HashMap<String, String> params = new HashMap<>();
                params.put("process_info", String.valueOf(android.os.Process.myPid()));
                params.put("rpk_info", report.toString());
                params.put("type", String.valueOf(1));
                StatisticsReporter.reportEvent(this, "00073|022", params, true);
            } catch (Exception e) {
                Logger.error(TAG, "Failed to get AppApplication", e);
            }
        }
    }

    /**
     * A shutdown request ends the launch with code 301. If the runtime package needs an update and
     * the app must use it, the intent is posted after 200 ms and the activity finishes after 300
     * ms, so the event goes out first; false returns at once.
     */
    public boolean checkWebappEnv(Intent intent, String pkg) {
        if (isShutdownRequested(intent)) {
            Logger.info(TAG, "checkWebappEnv: shutdown.");
            ((com.vivo.hybrid.LauncherActivity) this).handleShutdown(301);
            return false;
        }
        //Step2 检测V5 包版本是否满足跳转需求
        if (PackageUtils2.needsSingularityUpdate(this, "com.vivo.singularity") &&
                WebViewConfig.shouldForceUseV5(this, pkg)) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new IntentHolder(intent));
                }
            }, 200);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 300);
            Logger.info(TAG, "checkWebappEnv v5 outdated.");
            return false;
        }
        Logger.info(TAG, "checkWebappEnv true.");
        return true;
    }

    /**
     * Example: cmrEntirelyShutdown "true" always skips. cmrWebFailShutdown "true" skips only when
     * V5Loader reports a non-zero error code, and any other string counts as false.
     */
    public boolean isShutdownRequested(Intent intent) {
        boolean cmrEntirelyShutdown = "true".equals(intent.getStringExtra("cmrEntirelyShutdown"));
        boolean cmrWebFailShutdown = "true".equals(intent.getStringExtra("cmrWebFailShutdown"));
        if ((V5Loader.getErrorCode() != 0 && cmrWebFailShutdown) || cmrEntirelyShutdown) {
            Logger.warn(TAG, "skip launch: cmrWebFailShutdown" + cmrWebFailShutdown + ", cmrEntirelyShutdown = " + cmrEntirelyShutdown);
            return true;
        } else {
            Logger.warn(TAG, "no skip: cmrWebFailShutdown" + cmrWebFailShutdown + ", cmrEntirelyShutdown = " + cmrEntirelyShutdown);
            return false;
        }
    }

    /**
     * The last character of the process index picks the service: an index ending in "2" stops
     * QuickappAliveService2. A non-digit ending throws NumberFormatException, which is caught and
     * logged.
     */
    public void checkShutdownWebapp(Context context) {
        try {
            String process = ProcessUtils2.getProcessIndex();
            if (!TextUtils.isEmpty(process)) {
                String keyItem = String.valueOf(process.charAt(process.length() - 1));
                int process_index = Integer.parseInt(keyItem);
                String mClassName = "com.vivo.hybrid.QuickappAliveService$QuickappAliveService" + process_index;
                Intent intent = new Intent();
                intent.setClassName(getApplicationContext(), mClassName);
                context.stopService(intent);
                Logger.info(TAG, "PrecreateService stopPrecreateService : " + mClassName);
            }
        } catch (Exception ex) {
            Logger.warn(TAG, "PrecreateService stopPrecreateService error" + ex);
        }
    }
}
