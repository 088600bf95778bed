/*
 * Launches a package either as a quick app (appType 1) or as a webapp (appType 3). For webapps it
 * hands most lifecycle, input and result callbacks to a SoftInputAdjuster held in
 * webappController. The app type can come from several places: intent extras or cached AppInfo in
 * ensureAppType during onCreate, a DistributionManager preview listener registered in
 * beforeLaunch, or cached AppInfo again in onPackageReady and launchApp while it is still -1. Each
 * later step reads the shared appType and webappController fields. The activity also publishes
 * statistics through PerformanceReporter, StatisticsReporter and Hybrid requests: storage sizes,
 * process reuse, visited pages, source type and precreate state.
 */
package org.dornetor.vivo.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.common.util.ProcessUtils2;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.v5.webkit.V5Loader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.brivirel.LauncherActivity;
import org.dornetor.bridge.AppConfig;
import org.dornetor.bridge.AppDataPaths;
import org.dornetor.bridge.LifecycleListener;
import org.brivirel.cache.CacheStorage;
import org.brivirel.common.executors.BackgroundExecutor;
import org.brivirel.common.utils.FileUtils2;
import org.dornetor.common.utils.PackageSizeUtils;
import org.brivirel.common.utils.StorageUtils;
import org.dornetor.distribution.AppInfoResult;
import org.brivirel.distribution.DistributionManager;
import org.dornetor.event.PrecreateEvent;
import org.brivirel.model.AppInfo;
import org.dornetor.render.jsruntime.JsRuntimeWarmer;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.statistics.PerformanceReporter;
import org.dornetor.statistics.SessionIdProvider;
import org.dornetor.statistics.SourceInfo;
import org.dornetor.vivo.LoadingDialog;
import org.dornetor.vivo.VivoHybridUtils;
import org.dornetor.vivo.model.IntentHolder;
import org.dornetor.vivo.model.ReturnCode;
import org.dornetor.vivo.distribution.ParcelableRecord;

/**
 * Launcher activity that handles both quick apps and webapps.
 */
public class AppLauncherActivity extends LauncherActivity {
    /**
     * Created only where appType is 3, in ensureAppType, applyPreviewInfo or updateAppType, and
     * set back to null by removeWebappView; every forwarding callback checks it for null, and
     * while it is set getRunningPackage returns its tag instead of the base value.
     */
    protected SoftInputAdjuster webappController;
    /**
     * Read from the saved bundle key FLOAT_BUTTON_STYLE in buildLaunchParams; without saved state
     * it stays 0.
     */
    private int floatButtonStyle = 0;
    /**
     * Built in onCreate before super.onCreate, and started from onInstallInfo.
     */
    private ActivityHolder appStartHelper;

    private static final String TAG = "AppLauncherActivity";
    /**
     * Created in onCreate; checkWebappEnv posts delayed tasks on it, and onDestroy removes every
     * pending callback so a queued event post or finish does not run after destruction.
     */
    private Handler handler;
    /**
     * Maps the reason extra of ACTION_CLOSE_SYSTEM_DIALOGS to an exit way: "homekey" sets both
     * exitReason and the stored page exit way to 2, "recentapps" stores 6 but leaves exitReason
     * alone, and any other reason or action is ignored.
     */
    public class HomeBtnClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String reason = intent.getStringExtra("reason");

            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                if ("homekey".equals(reason)) {
                    exitReason = 2;
                    AppPrefs.setPageExitWay(context, 2);
                } else if ("recentapps".equals(reason)) {
                    AppPrefs.setPageExitWay(context, 6);
                }
            }
        }
    };

    /**
     * Both start stamps are reset by recordStartTime in onCreate and again on every onNewIntent;
     * one is wall-clock time and the other is elapsedRealtime, which is not affected by clock
     * changes.
     */
    private long startTimeMillis;
    private long startElapsedMillis;
    /**
     * Counts page changes for the life of this instance; it is never reset, so each report carries
     * the running total.
     */
    private int visitPages = 0;
    private HomeBtnClickReceiver homeBtnReceiver;

    /**
     * While true, getLoadTimeout returns 30000 ms and onLoadError maps a timeout (reason 3) to
     * code 10000005; when false, the base timeout is used and the code is 10000006.
     */
    protected boolean useLongTimeout = true;
    private LoadingDialog loadingDialog;
    /**
     * -1 means unknown, 1 quick app, 3 webapp; findAppTypeCode also accepts 2.
     */
    protected int appType = -1;

    private boolean restoredFromState = false;
    private DistributionManager.DistributionListener distributionListener;
    /**
     * Static, so it outlives activity instances in the same process and lets reportProcessReuse
     * compare a new launch with an earlier one.
     */
    private static String lastPackage = "";
    /**
     * Defaults to 5 and goes back to 5 on each onResume; back press sets 3 and the home key sets
     * 2.
     */
    private int exitReason = 5;
    /**
     * Intentionally empty: nothing extra is restored here.
     */
    @Override
    protected void onRestoreState() {

    }

    @Override
    protected boolean shouldShowSplash() {
        return false;
    }

    /**
     * The intent extras are dereferenced without a null check, so the launching intent must carry
     * extras with EXTRA_APP. The package data and app type are set up before super.onCreate so
     * that the base launch flow sees the resolved appType and, for a webapp, an existing
     * controller.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        restoredFromState = isRestoredState(savedInstanceState);
        String pkg = getIntent().getExtras().getString("EXTRA_APP");
        if (!TextUtils.isEmpty(pkg)) {
            initPackageData(pkg);
            String isPrecreate = PerformanceReporter.getInstance().getParam("isPrecreate");
            if ("1".equals(isPrecreate)) {
                EventBus.getDefault().post(new PrecreateEvent());
            }
        }

        // This runs before the controller's onCreate, because this call is where a webapp
        // controller may first be created.
        ensureAppType(getIntent(), savedInstanceState);

        if (webappController != null) {
            webappController.onCreate(savedInstanceState);
        }
        recordStartTime();
        appStartHelper = new ActivityHolder(this);
        handler = new Handler();

        super.onCreate(savedInstanceState);
        recordQuickAppData(getPackage());
        // On a precreated launch, the resource-load start time is stamped and the JS runtime is
        // warmed once the base onCreate has finished.
        String isPrecreate = PerformanceReporter.getInstance().getParam("isPrecreate");
        if ("1".equals(isPrecreate)) {
            Map<String, String> extraMap = new HashMap<>();
            extraMap.put("param_fs_load_res_start", String.valueOf(System.currentTimeMillis()));
            PerformanceReporter.getInstance().putParams(extraMap);
            //预热JS Runtime
            JsRuntimeWarmer.getInstance().warmUp(getApplicationContext());
        }
    }

    @Override
    protected AppConfig.BridgeRoute buildLaunchParams(Bundle state) {
        if (state != null) {
            floatButtonStyle = state.getInt("FLOAT_BUTTON_STYLE");
        }
        return super.buildLaunchParams(state);
    }

    @Override
    protected String getSessionId(Bundle extras) {
        String sessionId = null;
        if (extras != null) {
            sessionId = extras.getString("EXTRA_SESSION");
        }
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = System.getProperty("runtime.session");

            if (TextUtils.isEmpty(sessionId)) {
                sessionId = SessionIdProvider.generate();
            }
        }
        return sessionId;
    }

    @Override
    protected void onInstallInfo(AppInfoResult info) {
        appStartHelper.start();
    }

    @Override
    protected void onPackageReady(AppConfig.BridgeRoute bridgeRoute) {
        int tempAppType = (appType == -1) ? getAppTypeIfUnknown(bridgeRoute) : appType;
        if (tempAppType == 1) {
            SdkLogger.info(TAG, "HYBRID_PERF onPackageReady appType is app");
            updateAppType(1);
            super.onPackageReady(bridgeRoute);
            if (getHybridView()!=null && getHybridView().getHybridManager()!=null) {
                getHybridView().getHybridManager().addLifecycleListener(pageChangeListener);
            }
        } else if (tempAppType == 3) {
            SdkLogger.info(TAG, "HYBRID_PERF onPackageReady appType is webapp");
            if (!checkWebappEnv(getIntent())) {
                SdkLogger.error(TAG, "onPackageReady webapp env not prepare, return!");
                return;
            }
            updateAppType(3);
            webappController.onPackageReady(bridgeRoute);
        } else {
            // This logs the field appType, not the tempAppType that failed to match.
            SdkLogger.error(TAG, "unknown apptype , return! type = " + appType);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (webappController != null) {
            webappController.handleNewIntent(intent);
        }
        recordStartTime();
        if (1 == appType) {
            super.onNewIntent(intent);
        } else {
            Bundle extraIntent = intent.getExtras();

            //update session
            String session = getSessionId(extraIntent);
            runtimeSession = session;
            System.setProperty("runtime.session", session);

            if (extraIntent != null
                && extraIntent.getInt("EXTRA_MODE", 1) == 4) {
                setIntent(intent);
                readSourceType(extraIntent);

            } else {
                SdkLogger.debug(TAG, "onNewIntent no clear mode");
            }
        }
    }

    private void recordStartTime() {
        startTimeMillis = System.currentTimeMillis();
        startElapsedMillis = SystemClock.elapsedRealtime();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (webappController != null) {
            webappController.updateOrientation(newConfig);
        }
    }

    @Override
    protected void onDestroy() {
        if (webappController != null) {
            webappController.onStop();
        }
        super.onDestroy();
        unregisterDistribution();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (homeBtnReceiver != null) {
            unregisterReceiver(homeBtnReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        exitReason = 3;
        super.onBackPressed();
    }

    @Override
    protected boolean isRunningPackage(String pkg, int appType) {
        if (appType == 1) {
            if (!TextUtils.isEmpty(pkg) && TextUtils.equals(pkg, getRunningPackage())) {
                return super.isRunningPackage(pkg, appType);
            }
            SdkLogger.debug(TAG, "pkg is null or pkg is not equal to runningPackage");
        }
        return false;
    }

    @Override
    protected void beforeLaunch(AppConfig.BridgeRoute bridgeRoute) {
        if (versionCheckState != 2) {
            registerDistribution();
        }
        if (restoredFromState && versionCheckState == 2) {
            String pkg = bridgeRoute.getPackage();
            if (VivoHybridUtils.isInForceUpdateList(getApplicationContext(), pkg)) {
                AppInfo appInfo = CacheStorage.getInstance(this).getCache(pkg).getAppInfo();
                if (appInfo != null) {
                    if (VivoHybridUtils.checkForceUpdate(getApplicationContext(), appInfo.getPackage(), appInfo.getVersionCode(), 1)) {
                        versionCheckState = 0;
                    }
                }
            }
        }
        super.beforeLaunch(bridgeRoute);
    }

    @Override
    protected void readSourceType(Bundle bundle) {
        // The base parsing runs first; here the sourceType from the EXTRA_SOURCE JSON is added to
        // the performance parameters, and any exception while reading it is logged and swallowed.
        super.readSourceType(bundle);
        // rpk 渠道统计
        if (bundle != null) {
            try {
                if (bundle.containsKey("EXTRA_SOURCE")) {
                    String sourceJsonStr = bundle.getString("EXTRA_SOURCE");
                    SourceInfo sourceInfo = SourceInfo.fromJson(sourceJsonStr);
                    Map<String, String> extras = new HashMap<>();
                    extras.put("sourceType", "" + sourceInfo.getType());
                    PerformanceReporter.getInstance().putParams(extras);
                }
            } catch (Exception e) {
                SdkLogger.error(TAG, "readSourceType fail!", e);
            }
        }
    }

    @Override
    protected int resolveAppType(Bundle savedInstanceState,String packageName) {
        CacheStorage appManager = CacheStorage.getInstance(this);
        if (!appManager.hasCache(packageName)) {
            return 0;
        }
        int status = savedInstanceState != null ? savedInstanceState.getInt("APP_STATUS") : 0;
        if (status == 1) {
            return 1;
        }
        return super.resolveAppType(savedInstanceState,packageName);
    }

    private void registerDistribution() {
        // Guarded by the null check, so repeated calls add the listener only once. A preview whose
        // record count is 3 (webapp) must pass checkWebappEnv before it is applied, and install
        // status callbacks are ignored.
        if (distributionListener == null) {
            distributionListener = new DistributionManager.DistributionListener() {
                @Override
                public void onPreviewInfo(String packageName, AppInfoResult appInfoResult) {
                    if (AppLauncherActivity.this.shouldHandlePreviewInfo(appInfoResult) == false) {
                        return;
                    }
                    if (appInfoResult instanceof ParcelableRecord) {
                        ParcelableRecord record = (ParcelableRecord) appInfoResult;
                        if (3 == record.getCount()) {
                            if (!AppLauncherActivity.this.checkWebappEnv(getIntent())) {
                                SdkLogger.error(TAG, "onPreviewInfo webapp env not prepare, return!");
                                return;
                            }
                        }
                    }
                    applyPreviewInfo(packageName, appInfoResult);
                }

                @Override
                public void onInstallStatus(String s, int i, int i1) {
                }
            };
            DistributionManager.getInstance().addListener(distributionListener);
        }
    }


    /**
     * Clearing the field lets a later registerDistribution add a fresh listener.
     */
    private void unregisterDistribution() {
        if (distributionListener != null) {
            DistributionManager.getInstance().removeListener(distributionListener);
            distributionListener = null;
        }
    }

    private void applyPreviewInfo(final String packageName, AppInfoResult appInfoResult) {
        // The record count is used as the app type: -1 keeps the current appType, but a ReturnCode
        // with the raw count is posted in every case. A result that is not a ParcelableRecord only
        // produces the log line.
        if (appInfoResult instanceof ParcelableRecord) {
            ParcelableRecord record = (ParcelableRecord) appInfoResult;
            if (-1 != record.getCount()) {
                appType = record.getCount();
            }
            EventBus.getDefault().post(new ReturnCode(record.getCount()));
            // A controller created from preview info takes packageName as its tag, and
            // getRunningPackage then returns it.
            if (3 == appType && webappController == null) {
                webappController = new SoftInputAdjuster(AppLauncherActivity.this, packageName);
            }
        }
        SdkLogger.debug(TAG, "HYBRID_PERF AppLauncherActivity onEnsureAppType PreviewInfo = " + appType + ", ptt = " + getIntent());
    }

    /**
     * 确认应用类型, webapp或快应用; webapp 时初始化 webapp 控制器
     * */
    private void ensureAppType(Intent intent,Bundle savedInstanceState) {
        // There are three paths. A restored activity reads the type from cached AppInfo. When an
        // update is pending, or app_type is missing (-1), appType is left as it is and resolved
        // later by preview info, onPackageReady or launchApp. Otherwise the intent type is trusted
        // and posted. For example, app_type=3 with no update flag sets appType to 3, creates a
        // controller with a null tag and records the intent.
        String pkg = intent.getExtras().getString("EXTRA_APP");
        reportProcessReuse(this, pkg);
        int tempType = intent.getIntExtra("app_type", -1);
        boolean hasUpdateAppType = intent.getBooleanExtra("APP_HAS_UPDATE_APP_TYPE", false);
        SdkLogger.info(TAG, "HYBRID_PERF AppLauncherActivity onEnsureAppType intent type = " + tempType + ", ptt = " + getIntent() + ", extra = " + getIntent().getExtras() + ", hasUpdateAppType = " + hasUpdateAppType);
        //initialize apptype from savedInstanceState
        if (isRestoredState(savedInstanceState)) {
            loadAppTypeFromInfo(pkg);
        } else if (hasUpdateAppType || -1 == tempType) {
            SdkLogger.info(TAG, "onEnsureAppType intent waiting for the update result...");
        } else {
            EventBus.getDefault().post(new ReturnCode(tempType));
            appType = tempType;
        }
        SdkLogger.info(TAG, "onEnsure intent mType = " + appType);
        if (3 == appType && webappController == null) {
            webappController = new SoftInputAdjuster(AppLauncherActivity.this,null);
            PerformanceReporter.getInstance().recordIntent(intent);
        }
    }

    private void loadAppTypeFromInfo(String pkg) {
        // appType is left unchanged when there is no cache, when AppInfo is null, or when the info
        // is neither a quick app nor a webapp.
        if(CacheStorage.getInstance(this).hasCache(pkg)) {
            AppInfo appInfo = CacheStorage.getInstance(this).getCache(pkg).getAppInfo();
            if (appInfo == null) {
                return;
            }
            if (appInfo.isQuickApp()) {
                appType = 1;
            } else if (appInfo.isWebApp()) {
                appType = 3;
            } else {
                SdkLogger.error(TAG, "HYBRID_PERF appinfo appType not correct");
            }
        }
    }

    private void updateAppType(int type) {
        // A ReturnCode is posted even for -1, but only other values are stored; a webapp
        // controller is created with a null tag only if none exists yet.
        SdkLogger.debug(TAG, "HYBRID_PERF AppLauncherActivity onEnsureAppType type = " + type + ", ptt = " + getIntent());
        EventBus.getDefault().post(new ReturnCode(type));
        if (-1 != type) {
            appType = type;
        }
        if (3 == appType && webappController == null) {
            webappController = new SoftInputAdjuster(AppLauncherActivity.this,null);
        }
    }

    @Override
    protected void prepareLaunch() {
        super.prepareLaunch();
    }

    @Override
    protected int getLoadTimeout() {
        return useLongTimeout ? 30000 : super.getLoadTimeout();
    }

    @Override
    protected void onPackageLoading(String pkg) {
        super.onPackageLoading(pkg);
        notifyPackageState(pkg, true, 0);
    }

    @Override
    protected void onLoadProgress(String pkg, int progress) {
        super.onLoadProgress(pkg, progress);
        notifyPackageState(pkg, true, 0);
    }

    @Override
    protected void onLoadResult(String pkg, int result, int code) {
        super.onLoadResult(pkg, result, code);
        if (result != 0) {
            notifyPackageState(pkg, true, 0);
        }
    }

    @Override
    protected void onLoadError(String pkg, int reason, int code) {
        if (code == 10000007) {
            SdkLogger.error(TAG, "install error , CODE_INSTALL_ERROR, errorCode = " + code);
        } else {
            if (reason == 3) {

                code = useLongTimeout ? 10000005 : 10000006;
            }
            super.onLoadError(pkg, reason, code);
            notifyPackageState(pkg, false, code);
        }
    }

    private void notifyPackageState(String pkg, boolean loading, int loadErrorCode) {
    }

    private void notifyVisitPagesChanged(int visitPages) {
        // Sends the package name and running page count through Hybrid with no callback, so the
        // outcome is not observed.
        Request request = new Request("onVisitPagesChanged");
        request.addParam("packageName", getPackage());
        request.addParam("visit_pages", visitPages);
        Hybrid.execute(getApplicationContext(), request, null);
    }

    /**
     * Attached only in onPackageReady for quick apps; for example, the third page change sends
     * visit_pages 3.
     */
    private LifecycleListener pageChangeListener = new LifecycleListener() {

        @Override
        public void onPageChange() {
            ++visitPages;
            notifyVisitPagesChanged(visitPages);
        }
    };

    @Override
    public void onTrimMemory(int level) {
        SdkLogger.info(TAG, "onTrimMemory level = " + level);
        super.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (webappController != null) {
            webappController.onRestart();
        }
        SdkLogger.info(TAG, "onLowMemory");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (webappController != null && webappController.handleKeyEvent(keyCode, event)) {
            SdkLogger.info(TAG, "BACK wbapp onKeyUp");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public String getRunningPackage() {
        if(webappController != null){
            return webappController.getTag();
        }
        return super.getRunningPackage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (webappController != null) {
            webappController.handlePermissionResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (webappController != null) {
            webappController.handleTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        // Set before the base onResume so each foreground session starts from the default exit
        // reason.
        exitReason = 5;
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webappController != null) {
            webappController.handleActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        if (webappController != null) {
            webappController.registerLayoutListener();
        }
        super.onStart();

        String pkg = getPackage();
        if (pkg != null && !pkg.isEmpty()) {
            // 在这里stopPrecreateService
            stopPrecreateService(this);
        }

        precreateRunnable.run();
    }

    @Override
    protected void onStop() {
        if (webappController != null) {
            webappController.unregisterLayoutListener();
        }
        super.onStop();
    }

    private Runnable precreateRunnable = new Runnable() {
        @Override
        public void run() {
            String isPrecreate = PerformanceReporter.getInstance().getParam("isPrecreate");
            String pkg = PerformanceReporter.getInstance().getParam("pkg");
            String sourceType = PerformanceReporter.getInstance().getParam("sourceType");
            SdkLogger.info(TAG, "PrecreateService onProcessPrecreate FsScreenEvent , isPrecreate : " + isPrecreate + " , pkg : " + pkg + " , sourceType : " + sourceType);
            if (TextUtils.isEmpty(isPrecreate) || TextUtils.isEmpty(pkg) || TextUtils.isEmpty(sourceType)) {
                return;
            }
            Request request = new Request("processPrecreate");
            request.addParam("isPrecreate", isPrecreate);
            request.addParam("pkg", pkg);
            request.addParam("sourceType", sourceType);
            Hybrid.execute(AppLauncherActivity.this, request, new Hybrid.Callback() {
                @Override
                public void callback(int code, String result) {

                }
            });
        }
    };

    @Override
    protected int findAppTypeCode() {
        int ret = 0;
        switch (appType) {
            case 1:
                ret = 0;
                break;
            case 3:
                ret = 2;
                break;
            case 2:
                ret = 1;
                break;
            default:
                SdkLogger.error(TAG, "unKnown type = " + appType);
                break;
        }
        SdkLogger.info(TAG, "findT = " + ret);
        return ret;
    }

    protected int getAppTypeIfUnknown(AppConfig.BridgeRoute bridgeRoute) {
        // Returns 1 or 3 from cached AppInfo, and -1 when the info is null or is neither kind; the
        // cache entry for the package is dereferenced without a check.
        SdkLogger.debug(TAG, "HYBRID_PERF getAppTypeIfUnknown mAppType is unKonwn, ready to get appType from AppInfo");
        int returnType = -1;
        String pkg = bridgeRoute.getPackage();
        AppInfo appInfo = CacheStorage.getInstance(this).getCache(pkg).getAppInfo();
        if (appInfo != null) {
            if (appInfo.isQuickApp()) {
                returnType = 1;
            } else if (appInfo.isWebApp()) {
                returnType = 3;
            }
        }

        return returnType;
    }

    @Override
    protected void removeWebappView() {
        if (3 == appType) {
            if (webappController == null) {
                SdkLogger.error(TAG, "removeWebappView mwa is null, return!");
                return;
            }
            webappController.onStop();
            webappController = null;
        } else {
            super.removeWebappView();
        }
    }

    @Override
    protected void launchApp(AppConfig.BridgeRoute bridgeRoute) {
        SdkLogger.info(TAG, "launchApp typ = " + appType);
        if (-1 == appType) {
            appType = getAppTypeIfUnknown(bridgeRoute);
        }

        if (1 == appType) {
            super.launchApp(bridgeRoute);
        } else if (3 == appType) {
            launchWebapp(bridgeRoute);
        } else {
            SdkLogger.error(TAG, "launchApp unknown apptype,  type = " + appType);
        }
    }

    /**
     * 发送应用存储占用数据统计
     *
     * @param pkg 应用包名
     */
    public void recordQuickAppData(final String pkg) {
        // Runs in two stages: directory sizes are summed on the IO executor, then the results are
        // handed to the single executor to be published. If an exception interrupts the sums, the
        // totals reached so far are still reported, but totalSize stays 0 because it is only
        // summed at the end. An empty pkg reports all zeros. On Android P and later, extra data
        // and cache directories are counted.
        BackgroundExecutor.io().execute(new Runnable() {
            @Override
            public void run() {
                long fileTotalSize = 0L;
                long dataTotalSize = 0L;
                long cacheTotalSize = 0L;
                long totalSize = 0L;
                try {
                    AppDataPaths paths = new AppDataPaths(getApplicationContext(), pkg);
                    CacheStorage appManager = CacheStorage.getInstance(getApplicationContext());
                    if (!TextUtils.isEmpty(pkg)) {
                        // 先计算各项存储的大小(文件,data,缓存)
                        ArrayList<File> fileItems = new ArrayList<File>();
                        fileItems.add(paths.getFilesDir());
                        fileItems.add(paths.getMassDir());
                        fileItems.add(paths.getDatabaseDir());
                        fileItems.add(paths.getSharedPrefDir());
                        fileItems.add(appManager.getCache(pkg).getResourceDir());

                        ArrayList<File> dataItems = new ArrayList<File>();
                        dataItems.add(paths.getDataDir());
                        dataItems.add(paths.getExternalDataDir());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            dataItems.add(StorageUtils.getDataDir(getApplicationContext(), pkg));
                        }

                        ArrayList<File> cacheItems = new ArrayList<File>();
                        cacheItems.add(paths.getCacheDir());
                        cacheItems.add(PackageSizeUtils.getAppCacheDir(getApplicationContext(), pkg));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            cacheItems.add(StorageUtils.getCacheDir(getApplicationContext(), pkg));
                        }

                        // 计算文件
                        for (File file : fileItems) {
                            fileTotalSize += FileUtils2.getFileSize(file);
                        }
                        // 计算data
                        for (File file : dataItems) {
                            dataTotalSize += FileUtils2.getFileSize(file);
                        }
                        // 计算缓存
                        for (File file : cacheItems) {
                            cacheTotalSize += FileUtils2.getFileSize(file);
                        }
                        totalSize = fileTotalSize + dataTotalSize + cacheTotalSize;
                    }
                } catch (Exception e) {
                    SdkLogger.error(TAG, "recordQuickAppData", e);
                }
                // The total is only logged; only the file, data and cache sizes go to
                // PerformanceReporter.
                final long[] array = {
                        fileTotalSize,
                        dataTotalSize,
                        cacheTotalSize,
                        totalSize};
                BackgroundExecutor.single().execute(new Runnable() {
                    @Override
                    public void run() {
                        long fileSize = array[0];
                        long dataSize = array[1];
                        long cacheSize = array[2];
                        SdkLogger.debug(TAG, "recordQuickAppData total : " + array[3] + " data : " + dataSize + " cache : " + cacheSize);
                        Map<String, String> extras = new HashMap<>();
                        extras.put("param_app_file_size", String.valueOf(fileSize));
                        extras.put("param_app_data_size", String.valueOf(dataSize));
                        extras.put("param_app_cache_size", String.valueOf(cacheSize));
                        PerformanceReporter.getInstance().putParams(extras);
                    }
                });
            }
        });
    }

    private void reportProcessReuse(Context context, String pkg) {
        // The first call in the process just stores pkg and reports nothing. lastPackage is
        // written only while it is empty, so later launches are compared with that first package:
        // launching A, then B, then C reports "A:B" and then "A:C". If the first pkg is empty, the
        // next call stores instead.
        if (TextUtils.isEmpty(lastPackage)) {
            lastPackage = pkg;
            return;
        }

        try {
            // 进程复用就上报
            if (!TextUtils.equals(pkg, lastPackage)) {
                SdkLogger.info(TAG, "Process reuse: pre pkg: " + lastPackage + ", new pkg: " + pkg);
                String eventType = "00073|022";
                HashMap<String, String> params = new HashMap<>();
                params.put("process_info", String.valueOf(android.os.Process.myPid()));
                params.put("rpk_info", lastPackage + ":" + pkg);
                params.put("type", String.valueOf(1));
                StatisticsReporter.reportEvent(context, eventType, params, true);
            }
        } catch (Exception e) {
            SdkLogger.error(TAG, "Failed to get AppApplication", e);
        }
    }

    public boolean checkWebappEnv(Intent intent) {
        // Returns false if a shutdown is requested and true if the singularity package needs no
        // update. Otherwise it schedules an IntentHolder event at 200 ms and finish at 300 ms, so
        // the event goes out before the activity closes, and returns false. It relies on handler,
        // which is created in onCreate.
        if (isShutdownRequested(intent)) {
            SdkLogger.info(TAG, "checkWebappEnv: shutdown.");
            return false;
        } else {
            if (!PackageUtils2.needsSingularityUpdate(this, "com.vivo.singularity")) {
                SdkLogger.info(TAG, "checkWebappEnv true.");
                return true;
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new IntentHolder(intent));
                }
            }, 200);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 300);

            SdkLogger.info(TAG, "checkWebappEnv v5 outdated.");
            return false;
        }
    }


    public boolean isShutdownRequested(Intent intent) {
        // Both flags count only when the extra is exactly the string "true". Launch is skipped
        // when cmrEntirelyShutdown is set, or when cmrWebFailShutdown is set and V5Loader reports
        // a non-zero error code.
        boolean cmrEntirelyShutdown = "true".equals(intent.getStringExtra("cmrEntirelyShutdown"));
        boolean cmrWebFailShutdown = "true".equals(intent.getStringExtra("cmrWebFailShutdown"));
        if ((V5Loader.getErrorCode() != 0 && cmrWebFailShutdown)
            || cmrEntirelyShutdown) {
            SdkLogger.error(TAG, "skip launch: cmrWebFailShutdown" + cmrWebFailShutdown + ", cmrEntirelyShutdown = " + cmrEntirelyShutdown);
            return true;
        } else {
            SdkLogger.error(TAG, "no skip: cmrWebFailShutdown" + cmrWebFailShutdown + ", cmrEntirelyShutdown = " + cmrEntirelyShutdown);
            return false;
        }
    }

    public void stopPrecreateService(Context context) {
        // The service class name ends with the last character of the process name read as an
        // integer; for example, a name ending in '2' targets the service suffixed 2. A non-digit
        // ending throws NumberFormatException, which is caught and logged, and an empty name skips
        // the stop.
        try {
            String processName = ProcessUtils2.getProcessName();
            if (!TextUtils.isEmpty(processName)) {
                String svcName = "com.vivo.hybrid.QuickappAliveService$QuickappAliveService" + Integer.parseInt(String.valueOf(processName.charAt(processName.length() - 1)));
                Intent intent = new Intent();
                intent.setClassName(getApplicationContext(), svcName);
                context.stopService(intent);
                SdkLogger.info(TAG, "PrecreateService stopPrecreateService : " + svcName);
            }
        } catch (Exception e) {
            SdkLogger.error(TAG, "PrecreateService stopPrecreateService error" + e);
        }
    }
}
