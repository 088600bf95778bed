/*
 * Extends the platform runtime to set up the host application in stages and to track its
 * activities. onPreCreate captures the Application. onAllProcessInit installs the crash and
 * security SDKs and registers providers in ProviderManager and ObjectStore by string key. doCreate
 * resolves the current app package on a background worker before running the base doCreate, and
 * onCreateFinished adds the remaining providers, the activity-start hook chain and the EventBus
 * subscription. Quick-app and web-app engine setup each run once, lazily, when a PageIndex event
 * arrives, and started and stopped activities are counted to drive getAppState, WebView timer
 * pausing and foreground or background power notifications.
 */
package com.vivo.hybrid.main.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.LayoutInflaterCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vivo.hybrid.CompositeListener;
import com.vivo.hybrid.R;
import com.vivo.hybrid.ad.ADSDKWebViewDispatcher;
import com.vivo.hybrid.ad.RewardVideoADActivityDispatcher;
import com.vivo.hybrid.ad.adapter.provider.AdDataProviderImpl;
import com.vivo.hybrid.ad.adcustom.NativeExpressAdManager;
import com.vivo.hybrid.ad.exit.ExitPopupAdProvider;
import com.vivo.hybrid.ad.feed.loader.FeedAdDataProviderImpl;
import com.vivo.hybrid.ad.insertclickeyead.InsertClickEyeAdProvider;
import com.vivo.hybrid.ad.interstitial.InterstitialAdDataProviderImpl;
import com.vivo.hybrid.ad.rewarded.RewardedVideoAdDataProviderImpl;
import com.vivo.hybrid.ad.splashad.SafeActivityLifecycleCallbacks;
import com.vivo.hybrid.ad.splashad.SplashAdLifecycle;
import com.vivo.hybrid.distribution.AppInfoProvider;
import com.vivo.hybrid.common.CommonInitializer;
import com.vivo.hybrid.common.HybridContext;
import com.vivo.hybrid.common.ObjectStore;
import com.vivo.hybrid.common.ShortcutConfigManager;
import com.vivo.hybrid.common.SpecificSceneManager;
import com.vivo.hybrid.common.ad.AdHelper;
import com.vivo.hybrid.common.card.HybridConstants;
import com.vivo.hybrid.common.data.HttpDnsResolver;
import com.vivo.hybrid.common.data.SecuritySdkManager;
import com.vivo.hybrid.common.diagnostics.CrashSdkManager;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.common.util.ProcessUtils2;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.component.ImageConfig;
import com.vivo.hybrid.drama.DramaDetailActivityDispatcher;
import com.vivo.hybrid.launch.IntentHolder;
import com.vivo.hybrid.launch.PageIndex;
import com.vivo.hybrid.launch.RpkRefreshedEvent;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.activity.InstallActivity;
import com.vivo.hybrid.main.activity.faq.app.AppFaqDispatcher;
import com.vivo.hybrid.main.adapter.AdDataProvider;
import com.vivo.hybrid.main.adapter.RpkInfoDataLoader;
import com.vivo.hybrid.main.adapter.NetworkReporter;
import com.vivo.hybrid.main.adapter.PackageChecker;
import com.vivo.hybrid.main.adapter.PagePerfSampler;
import com.vivo.hybrid.main.adapter.PointsIconBridge;
import com.vivo.hybrid.main.adapter.PowerConsumptionProvider;
import com.vivo.hybrid.main.adapter.PowerSavingManager;
import com.vivo.hybrid.main.adapter.SkeletonBlacklistProvider;
import com.vivo.hybrid.main.adapter.StatisticsProviderImpl;
import com.vivo.hybrid.main.adapter.MenubarShortcutProvider;
import com.vivo.hybrid.main.adapter.CommonMsgHandler;
import com.vivo.hybrid.main.adapter.CutoutProvider;
import com.vivo.hybrid.main.adapter.NativePackageProvider;
import com.vivo.hybrid.main.adapter.PageSecureProvider;
import com.vivo.hybrid.main.adapter.PrefetchManager;
import com.vivo.hybrid.main.adapter.RouterPolicyProvider;
import com.vivo.hybrid.main.adapter.WebFsStaticsProvider;
import com.vivo.hybrid.main.adapter.MapSdkProvider;
import com.vivo.hybrid.main.adapter.QaWebViewProvider;
import com.vivo.hybrid.main.adapter.WebviewSettingProvider;
import com.vivo.hybrid.main.adapter.DistributionProviderImpl;
import com.vivo.hybrid.main.adapter.ExtensionInvokeControlProvider;
import com.vivo.hybrid.main.adapter.FeedbackReportProvider;
import com.vivo.hybrid.main.adapter.FitWidthScreenProvider;
import com.vivo.hybrid.main.adapter.FsScreenStatisticsProvider;
import com.vivo.hybrid.main.adapter.GameFeatureProvider;
import com.vivo.hybrid.main.adapter.GameModeProvider;
import com.vivo.hybrid.main.adapter.GeocodeProvider;
import com.vivo.hybrid.main.adapter.FluencyMemPerfThread;
import com.vivo.hybrid.main.adapter.HybridHookProxy;
import com.vivo.hybrid.main.adapter.PageTrackInspector;
import com.vivo.hybrid.main.adapter.LaunchFunnelReporter;
import com.vivo.hybrid.main.adapter.LaunchVideoFunnelReporter;
import com.vivo.hybrid.main.adapter.LogStatisticsAdapter;
import com.vivo.hybrid.main.adapter.BaiduMapAdapter;
import com.vivo.hybrid.main.adapter.MediaNotificationProviderImpl;
import com.vivo.hybrid.main.adapter.ShortcutAdapter2;
import com.vivo.hybrid.main.adapter.MediaNotificationProvider;
import com.vivo.hybrid.main.adapter.NetworkMonitor;
import com.vivo.hybrid.main.adapter.CardSubscriptionProvider;
import com.vivo.hybrid.main.adapter.CrashListener;
import com.vivo.hybrid.main.adapter.DefaultRuntimeInfo;
import com.vivo.hybrid.main.adapter.AdEventReporter;
import com.vivo.hybrid.main.adapter.DocumentProvider;
import com.vivo.hybrid.main.crash.CrashCallbackImpl;
import com.vivo.hybrid.main.crash.HybridCrashHandler;
import com.vivo.hybrid.main.report.ReportHelper2;
import com.vivo.hybrid.main.shortcut.ShortcutUpdateUtils;
import com.vivo.hybrid.main.traffic.DataUsageExcessReceiver;
import com.vivo.hybrid.main.traffic.TrafficManager;
import com.vivo.hybrid.main.traffic.ueip.VivoUEIPManager;
import com.vivo.hybrid.permission.RuntimePermissionProviderImpl;
import com.vivo.hybrid.permission.VivoPermissionCheckProvider;
import com.vivo.hybrid.points.PointTaskActivityDispatcher;
import com.vivo.hybrid.sub.receiver.AppRunningReceiver;
import com.vivo.hybrid.util.FileUtils2;
import com.vivo.v5.webkit.V5Loader;
import com.vivo.widget.video.VivoPlayerManagerFactory;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.brivirel.PlatformRuntime;
import org.brivirel.common.utils.WebViewUtils;
import org.brivirel.event.WebPauseEvent;
import org.brivirel.features.adapter.biometriverify.FaceVerifyDispatcher;
import org.brivirel.features.service.pay.PayResultActivityDispatcher;
import org.brivirel.hook.account.AccountDispatcher;
import org.brivirel.hook.alipay.AliPayDispatcher;
import org.brivirel.statistics.RuntimeStatistics;
import org.brivirel.render.vdom.DocComponent;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.runtime.inspect.InspectorManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主框架Runtime类
 */
public class AppRuntime extends PlatformRuntime implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AppApplication";
    /**
     * File name prefixes for the exclusive locks. The launcher lock has the slot id appended
     * directly, so slot 2 gives filesDir + "/LauncherLock2". The multi-process lock lives inside a
     * per-package subdirectory instead.
     */
    private static final String LAUNCHER_LOCK = "/LauncherLock";
    private static final String MULTI_PROCESS_LOCK = "/multi_process.lock";

    /**
     * Number of activities between onActivityStarted and onActivityStopped. It goes above zero on
     * the first start and back to zero after the last stop, which is what getAppState, the timer
     * pause and resume, and the power callbacks test.
     */
    private volatile int mActivityCount;

    /**
     * Captured in onPreCreate from the runtime context cast to Application; nearly every
     * registration, receiver and report below passes it on, so it must be set before any other
     * init step runs.
     */
    private Application mRealApplication;
    /**
     * True once a pause has been issued, either by pauseTimers on mWebView or by posting
     * WebPauseEvent(true). A later pause is then skipped and a resume is only sent while it is
     * set.
     */
    private boolean isWebViewTimerPause;
    /**
     * Helper WebView created lazily by initAppWebView only to pause and resume timers.
     * WebView.pauseTimers and resumeTimers act on every WebView in the process, not just this one.
     */
    private WebView mWebView;
    /**
     * This is volatile because it is written from the worker in doCreate() and from the BACKGROUND
     * EventBus thread, and read on the main thread. An empty string means the package is not known
     * yet.
     */
    private volatile String mCurrentRpkPackage = "";
    /**
     * Set at the start of initQuickApp and initWebApp so each engine initialises only once;
     * report() fires when both become true.
     */
    private boolean mAppInited = false;
    private boolean mWebAppInited = false;

    /**
     * Set when a background pause request found timers already paused or no helper WebView
     * available; cleared by a successful pause or any resume. initQuickApp checks it and retries
     * the pause.
     */
    private boolean mAppWebViewNeedPause = false;
    /**
     * Composite interceptor installed as the activity-start hook in onCreateFinished; each
     * dispatcher added there becomes one of its listeners.
     */
    private CompositeListener mHookChain = new CompositeListener();
    /**
     * Once-per-process guards for the two lock checks. They are set before the lock attempt, so a
     * failed or throwing attempt is not retried.
     */
    private boolean isCheckedMultiProcess = false;
    private boolean isCheckedLauncherProcess = false;
    /**
     * Held for the process lifetime on success. The lock is only kept while its RandomAccessFile
     * stays open, which is why the checks close the file only when no valid lock was taken.
     */
    private FileLock mCheckMultiProcessLock;
    private FileLock mLauncherLock;
    /**
     * mRealApplication is set before super.onPreCreate(context) because every later init step passes it on.
     */
    @Override
    protected void onPreCreate(Context context) {
        mRealApplication = (Application) org.brivirel.runtime.Runtime.getInstance().getContext();
        super.onPreCreate(context);
    }

    @Override
    public void onAllProcessInit() {
        // Taken before the SDK inits so the recorded start time covers them; it becomes
        // param_fs_sdk_start and the web-create begin mark at the end.
        long startTime = System.currentTimeMillis();
        SecuritySdkManager.initAsync(mRealApplication);

        CrashSdkManager.init(mRealApplication);
        // For process type 3 only the security and crash SDKs are started: no lifecycle callbacks,
        // no base init, no providers. Type 1 additionally installs HybridCrashHandler.
        int processType = ProcessUtils2.getProcessType(mRealApplication);
        Logger.info(TAG, "onAllProcessInit，process type is "+processType);
        if (processType == 3) {
            return;
        }

        if (processType == 1) {
            HybridCrashHandler.getInstance().init(mRealApplication);
        }

        // From this point every activity start and stop in this process reaches the counting
        // callbacks below.
        mRealApplication.registerActivityLifecycleCallbacks(this);
        super.onAllProcessInit();

        CommonInitializer.init(mRealApplication);

        // 初始化主包Provider
        ProviderManager providerManager = ProviderManager.getDefault();

        DistributionProviderImpl provider = new DistributionProviderImpl(mRealApplication);
        providerManager.addProvider("package", provider);
        providerManager.addProvider("AppInfoProvider", new AppInfoProvider());

        providerManager.addProvider("statistics", new StatisticsProviderImpl());
        providerManager.addProvider("log", new LogStatisticsAdapter());
        providerManager.addProvider("sysop", new MenubarShortcutProvider());
        providerManager.addProvider("nativePackageProvider", new NativePackageProvider());
        // 主题
        providerManager.addProvider("ThemeProvider", new DefaultRuntimeInfo());

        providerManager.addProvider("ExtensionInvokeControl", new ExtensionInvokeControlProvider());

        providerManager.addProvider("fs_screen_statistics", new FsScreenStatisticsProvider());
        providerManager.addProvider("launch_funnel_statistics", new LaunchFunnelReporter());
        providerManager.addProvider("launch_video_funnel_statistics",
                new LaunchVideoFunnelReporter());
        providerManager.addProvider("web_fs_screen_statistics", new WebFsStaticsProvider());
        providerManager.addProvider("package_check", new PackageChecker());
        //通用消息管理
        providerManager.addProvider("CommonMsgProvider", new CommonMsgHandler(mRealApplication));

        providerManager.addProvider("NetworkReport", new NetworkReporter(mRealApplication));

        //V权限校验
        providerManager.addProvider("permission_check", VivoPermissionCheckProvider.getInstance());
        providerManager.addProvider("routerManageProvider", new RouterPolicyProvider());
        // ObjectStore is a second registry, separate from ProviderManager, used here for menu,
        // game-mode and points objects.
        ObjectStore objectStore = ObjectStore.getInstance();
        objectStore.put("menuDialogProvider", new ShortcutAdapter2());
        //游戏模式
        objectStore.put("GameModelProvider", new GameModeProvider());
        objectStore.put("PointsProvider", new PointsIconBridge());

        HybridContext.getHybridPlatformInfo(mRealApplication);
        //记录初始化时间
        Map<String, String> sdkTimeStamps = new HashMap<>();
        // Both statistics use the same startTime, so the fs SDK start and the web-create begin
        // share one timestamp.
        sdkTimeStamps.put("param_fs_sdk_start", String.valueOf(startTime));
        RuntimeStatistics.getInstance().recordFsParams(sdkTimeStamps);
        RuntimeStatistics.getInstance().recordWebCreateBegin(startTime);
    }

    @Override
    protected void doCreate(final Context base) {
        // Package resolution and the lock checks run off the calling thread. mCurrentRpkPackage is
        // assigned only after the crash SDK has its params. super.doCreate(base) is skipped entirely for
        // the precreated alive sub-service package.
        org.brivirel.common.b.PlatformExecutors.background().post(new Runnable() {
            @Override
            public void run() {
                // Used only to log how long package resolution and the lock checks took.
                long currentTime = System.currentTimeMillis();
                String packageName = initCurrentRpkPackage();
                // Source package and type are passed as empty strings here; only
                // onRpkRefreshedEvent supplies real ones. An empty packageName makes the call a
                // no-op.
                setRpkLaunchParamToCrashSDK(packageName, "", "");
                Logger.info(TAG, "PrecreateService initCurrentRpkPackage , mCurrentRpkPackage : " + (System.currentTimeMillis() - currentTime) + " ms");
                mCurrentRpkPackage = packageName;
                if (!"com.vivo.hybrid.app.alive_sub_service".equals(mCurrentRpkPackage)) {
                    // Qualified super is needed because a plain super inside the anonymous
                    // Runnable would refer to the Runnable's own superclass, not PlatformRuntime.
                    AppRuntime.super.doCreate(base);
                }
            }
        });
    }

    @Override
    public void onPostCreate() {
        // Base post-create work runs first; shortcut settings and the HTTP DNS resolver are set up
        // only after it.
        super.onPostCreate();
        ShortcutConfigManager.getInstance(mRealApplication).refresh();
        HttpDnsResolver.getInstance().init(mRealApplication);
    }

    @Override
    protected void onAppLaunched(Context context, boolean isShowLastPage, String pkgName) {
        // The shortcut icon is refreshed only for a fresh launch (not when the last page is being
        // restored) with a non-empty package name.
        if (!isShowLastPage && !TextUtils.isEmpty(pkgName)) {
            ShortcutUpdateUtils.updateShortcutIcon(context, pkgName);
        }
    }

    @Override
    public void onCreateFinished() {
        super.onCreateFinished();
        // Crash callbacks are attached here, after the base init, on top of the crash SDK started
        // in onAllProcessInit.
        CrashSdkManager.addCrashCallback(new CrashCallbackImpl(mRealApplication));
        org.brivirel.l.CrashListeners.register(new CrashListener(mRealApplication));
        // Reads whatever mCurrentRpkPackage holds now; it stays empty until the doCreate worker or
        // an RpkRefreshedEvent has set it. Later package changes reach this manager through
        // updatePackageInfo in setRpkLaunchParamToCrashSDK.
        VivoUEIPManager.getInstance().initInfo(mRealApplication, mCurrentRpkPackage);

        // 初始化流量管理模块
        TrafficManager.getInstance().init(mRealApplication, null, false);

        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process
        // through the same manager reach AppRunningReceiver.
        IntentFilter filter = new IntentFilter("local.action.BROADCAST_RUNNING_APP");
        LocalBroadcastManager.getInstance(mRealApplication).registerReceiver(new AppRunningReceiver(), filter);

        ProviderManager pm = ProviderManager.getDefault();
        pm.addProvider("injection",
                new HybridHookProxy(mRealApplication));
        pm.addProvider("map", new BaiduMapAdapter());
        pm.addProvider("netloader", new RpkInfoDataLoader<>());
        pm.addProvider("WebviewSettingProvider", new WebviewSettingProvider());
        // The permission provider is registered first and then asked to load its descriptions.
        RuntimePermissionProviderImpl permissionProvider = new RuntimePermissionProviderImpl(mRealApplication);
        pm.addProvider("permission", permissionProvider);
        permissionProvider.initPermissionDescriptions();
        pm.addProvider("media_notification", new MediaNotificationProviderImpl());
        pm.addProvider("cutout", new CutoutProvider());
        pm.addProvider("gamefeature", new GameFeatureProvider());
        pm.addProvider("DocumentProvider", new DocumentProvider(mRealApplication));
        pm.addProvider("PlayerManagerProvider", new VivoPlayerManagerFactory());
        pm.addProvider("NativeComponentAdDataProvider", new AdDataProvider());
        pm.addProvider("AdDataProvider",
                new AdDataProviderImpl());
        pm.addProvider("InterstitialDataProvider",
                new InterstitialAdDataProviderImpl());
        pm.addProvider("RewardedVideoAdDataProvider",
                new RewardedVideoAdDataProviderImpl());
        pm.addProvider("AdCustom", new NativeExpressAdManager());
        pm.addProvider("FeedAd",
                new FeedAdDataProviderImpl());
        pm.addProvider("exit_popup_ad", new ExitPopupAdProvider());
        pm.addProvider("insert_click_eye_ad",
                new InsertClickEyeAdProvider());
        // A second lifecycle callback, next to this class, wrapping SplashAdLifecycle in
        // SafeActivityLifecycleCallbacks.
        mRealApplication.registerActivityLifecycleCallbacks(
                new SafeActivityLifecycleCallbacks(SplashAdLifecycle.getInstance()));

        // 注册安全页面使用的Provider
        pm.addProvider("pageSecureProvider", new PageSecureProvider(mRealApplication));
        //广告
        pm.addProvider("AdSdkMonitorPorvider", new AdEventReporter());
        //反馈管理
        pm.addProvider("FeedbackReportProvider", new FeedbackReportProvider());
        pm.addProvider("FitWidthScreenProvider", new FitWidthScreenProvider());

        pm.addProvider("component", new ImageConfig());
        pm.addProvider("power_consumption",
                new PowerConsumptionProvider(mRealApplication));
        pm.addProvider("power_saving",
                new PowerSavingManager(mRealApplication));

        // APP流程 HookChain
        org.brivirel.ActivityStartHook.setInterceptor(mHookChain);
        org.brivirel.d.LauncherClients.register(AliPayDispatcher.getLauncherClient());
        mHookChain.addListener(new AliPayDispatcher());
        org.brivirel.d.LauncherClients.register(AccountDispatcher.getLauncherClient());
        mHookChain.addListener(new AccountDispatcher());
        AppFaqDispatcher dispatcher = new AppFaqDispatcher();
        org.brivirel.d.LauncherClients.register(dispatcher.getLauncherClient());
        mHookChain.addListener(dispatcher);
        // From here the @Subscribe methods receive RpkRefreshedEvent, PageIndex and IntentHolder
        // events. Non-sticky events posted before this registration are not delivered to this
        // object.
        EventBus.getDefault().register(this);
        //adsdk webview 回调
        org.brivirel.d.LauncherClients.register(ADSDKWebViewDispatcher.getCallback());
        mHookChain.addListener(new ADSDKWebViewDispatcher());
        //激励视频回调
        org.brivirel.d.LauncherClients.register(RewardVideoADActivityDispatcher.getLauncherClient());
        mHookChain.addListener(new RewardVideoADActivityDispatcher());
        // 人脸识别
        org.brivirel.d.LauncherClients.register(FaceVerifyDispatcher.getLauncherClient());
        mHookChain.addListener(new FaceVerifyDispatcher());
        // 积分商城
        org.brivirel.d.LauncherClients.register(PointTaskActivityDispatcher.getLauncherClient());
        mHookChain.addListener(new PointTaskActivityDispatcher());

        // 短剧处理
        org.brivirel.d.LauncherClients.register(DramaDetailActivityDispatcher.getLauncherClient());
        mHookChain.addListener(new DramaDetailActivityDispatcher());
        // 端内支付
        org.brivirel.d.LauncherClients.register(PayResultActivityDispatcher.a());
        mHookChain.addListener(new PayResultActivityDispatcher());

        // Ad helper setup runs after all ad providers above are registered.
        AdHelper.init(mRealApplication);

        //记录初始化时间
        Map<String, String> sdkTimeStamps = new HashMap<>();
        // Resource-load start and SDK end are stamped back to back in separate maps, so the two
        // values differ by at most a few milliseconds.
        sdkTimeStamps.put("param_fs_load_res_start", String.valueOf(System.currentTimeMillis()));
        RuntimeStatistics.getInstance().recordFsParams(sdkTimeStamps);

        Map<String, String> sdkTimeEnd = new HashMap<>();
        sdkTimeEnd.put("param_fs_sdk_end", String.valueOf(System.currentTimeMillis()));
        RuntimeStatistics.getInstance().recordFsParams(sdkTimeEnd);
        // Closes the web-create interval opened in onAllProcessInit with recordWebCreateBegin.
        RuntimeStatistics.getInstance().recordWebCreateEnd();

        //dataUsage
        initDataUsageReceiver();

        // The prefetch provider is registered last, just before the background preload is queued.
        pm.addProvider("prefetch", new PrefetchManager(mRealApplication));
        //提前开启线程初始化DocComponent所在ClassLoader
        preInitAsync();
    }

    private void preInitAsync() {
        // Runs on a platform background thread so the preload and class loading do not block the
        // caller.
        org.brivirel.common.b.PlatformExecutors.background().post(new Runnable() {
            @Override
            public void run() {
                org.brivirel.component.ComponentPreloader.preload();
                try {
                    // Class.forName(String) loads and initialises DocComponent, so its static
                    // setup is paid here rather than on first use. A failure is only logged.
                    Class.forName(DocComponent.class.getName());
                } catch (ClassNotFoundException e) {
                    Logger.error(TAG, "HybridPerf pre load class fail when app process init: ", e);
                }
            }
        });
    }

    @Override
    protected <T> T getProvider(String providerName) {
        // Falls back to the singleton permission-check provider when the base lookup returns null
        // for "permission_check". Any exception from the lookup is logged and null is returned.
        T t = null;
        try {
            t = super.getProvider(providerName);
            if (t == null) {
                switch (providerName) {
                    case "permission_check": {
                        return (T) VivoPermissionCheckProvider.getInstance();
                    }
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, "getProvider failed." , ex);
        }
        return t;
    }

    /**
     * 快应用引擎初始化
     */
    public void initQuickApp() {
        Logger.info(TAG, "onQuickAppInit mainit = " + mAppInited);
        // Called from onAppPreviewActionEvent on the main thread. The flag is set before any work,
        // so a second call returns at once.
        if (mAppInited) {
            return;
        }
        mAppInited = true;
        // Called after the flag is set, so the both-engines event fires only if the web app engine
        // was already initialised.
        report();

        Logger.info(TAG, "HYBRID_PERF AppApplication#onQuickAppInit");
        // Log tags get this prefix from now on; initWebApp sets "webapp." instead, and whichever
        // ran last wins.
        Logger.setTagPrefix("app.");

        ProviderManager pm = ProviderManager.getDefault();
        pm.addProvider("location",
                new org.brivirel.features.location.baidulocation.LocationProvider());
        pm.addProvider("geolocation_rgc",
                new GeocodeProvider());
        pm.addProvider("CardSubscriptionProvider", new CardSubscriptionProvider());

        //调试器page change事件
        pm.addProvider("inspector", new PageTrackInspector());
        //网络监听器
        pm.addProvider("NetworkMonitor", new NetworkMonitor(mRealApplication, mCurrentRpkPackage));
        InspectorManager.update();

        SpecificSceneManager.getInstance(mRealApplication).refreshCloudSettings();
        // The frame-rate and page-performance samplers are registered only when the inherited
        // context is set; the skeleton provider below is registered either way and receives
        // context as it is.
        if (context != null) {
            FluencyMemPerfThread fluencyMemPerfThread = new FluencyMemPerfThread(System.nanoTime(), context);
            fluencyMemPerfThread.registerProvider(pm);

            PagePerfSampler pagePerfSampler = new PagePerfSampler(context);
            pm.addProvider(org.brivirel.j.PagePerf.PROVIDER_NAME, pagePerfSampler);
        }
        // Retries a background pause that was flagged as pending.
        if (mAppWebViewNeedPause) {
            pauseAppWebViewTimer();
        }

        pm.addProvider("skeleton_provider", new SkeletonBlacklistProvider(context));
    }

    private void initAppWebView() {
        // Runs only after quick-app init and only while no helper WebView exists. A failed
        // creation leaves mWebView null, so the next pause attempt tries again.
        if (mAppInited && mWebView == null) {
            // On Android P and later, WebViewUtils.setDataDirectorySuffix is called with the package
            // before the first WebView is created. If no package can be resolved, no WebView is created and the forced pause
            // does not happen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (TextUtils.isEmpty(mCurrentRpkPackage)) {
                    // Resolving here also runs the two lock checks inside initCurrentRpkPackage if
                    // the doCreate worker has not done them yet.
                    mCurrentRpkPackage = initCurrentRpkPackage();
                }
                if (TextUtils.isEmpty(mCurrentRpkPackage)) {
                    // Reached from pauseAppWebViewTimer, which runs when an activity stops; hence
                    // the wording of the message.
                    Logger.warn(TAG, "onActivityStopped mCurrentRpkPackage is null");
                    return;
                } else {
                    WebViewUtils.setDataDirectorySuffix(mCurrentRpkPackage);
                }
            }
            try {
                mWebView = new WebView(mRealApplication);
                // The client is tagged with the PAUSE source type so the platform can tell this
                // helper WebView apart from page WebViews.
                mWebView.setWebViewClient(new org.brivirel.component.view.f.PlatformWebViewClient(org.brivirel.component.view.f.PlatformWebViewClient.SourceType.PAUSE));
                Logger.warn(TAG, "pause timer webview init");
                // Reported once per successful WebView creation, which is also the first forced
                // pause for this process.
                reportWebForcePauseEvent();
            } catch (RuntimeException e) {
                Logger.error(TAG, "WebView init failed", e);
            }
        }
    }

    private void reportWebForcePauseEvent() {
        // The provider under "WebviewSettingProvider" is cast to the bridge interface; the report
        // goes ahead only if it is this module's WebviewSettingProvider.
        org.brivirel.bridge.provider.a.WebviewTrafficWarningProvider provider = (org.brivirel.bridge.provider.a.WebviewTrafficWarningProvider) ProviderManager.getDefault().getProvider("WebviewSettingProvider");
        if (provider != null && provider instanceof  WebviewSettingProvider) {
            WebviewSettingProvider.TrafficWarningState state  = ((WebviewSettingProvider) provider).getTrafficWarningState();
            // A LOW_API state skips the report entirely.
            if (state == WebviewSettingProvider.TrafficWarningState.LOW_API) {
                Logger.info(TAG, "reportWebForcePauseEvent failed, reason low api");
                return;
            }

            HashMap<String, String> params = new HashMap<>(8);
            // app_package is set even when empty; the rpk version is added only when the package
            // is installed, cached and has readable app info.
            params.put("app_package", mCurrentRpkPackage);
            if (!TextUtils.isEmpty(mCurrentRpkPackage)) {
                if (org.brivirel.cache.PackageCache.getInstance(getContext()).isInstalled(mCurrentRpkPackage)) {
                    if (org.brivirel.cache.PackageCache.getInstance(getContext()).getCachedPackage(mCurrentRpkPackage) != null
                            && org.brivirel.cache.PackageCache.getInstance(getContext()).getCachedPackage(mCurrentRpkPackage).readAppInfo() != null) {
                        params.put("rpk_version", String.valueOf(org.brivirel.cache.PackageCache.getInstance(getContext()).getCachedPackage(mCurrentRpkPackage).readAppInfo().getVersionCode()));
                    } else {
                        Logger.info(TAG, "web pause report rpk version is null");
                    }
                }
            }

            params.put("feature_type", "0");
            // engine_type is WEB_APP whenever the web engine has been initialised, even if the
            // quick-app engine also was; otherwise QUICK_APP.
            params.put("engine_type", String.valueOf((mWebAppInited ? HybridConstants.AppType.WEB_APP : HybridConstants.AppType.QUICK_APP).getValue()));

            JSONObject object = new JSONObject();
            try {
                // If the put fails, the error is logged and extends_params becomes the empty
                // object "{}".
                object.put("pauseReason", state.getValue());
            } catch (JSONException e) {
                Logger.error(TAG, "pause reason json error",e);
            }
            params.put("extends_params", object.toString());
            StatisticsReporter.reportEvent(mRealApplication, "00118|022", params, true);
        } else {
            Logger.info(TAG, "web pause report failed, provider is:" + provider);
        }
    }

    private String initCurrentRpkPackage() {
        // Returns "" when the launcher id lookup throws or no slot exists for the id, which
        // callers treat as an unknown package.
        String packageName = "";
        int launcherId ;
        try {
            launcherId = org.brivirel.d.LauncherClients.getLauncherId(mRealApplication);
        } catch (Exception e) {
            Logger.error(TAG, "get launcher id failed.", e);
            return packageName;
        }
        // The slot for this process's launcher id provides both the app id returned here and the
        // slot id used in the lock file name.
        org.brivirel.d.LauncherSlotTable.LauncherSlot appEntry = org.brivirel.d.LauncherSlotTable.getSlot(mRealApplication, launcherId);
        // Both lock checks hang off the first package lookup. Whichever path resolves the package
        // first, the worker in doCreate() or initAppWebView, performs them.
        checkLauncherProcess(appEntry);
        checkMultiProcess(appEntry);
        if (appEntry != null) {
            packageName = appEntry.appId;
        }
        return packageName;
    }

    /**
     * web应用引擎初始化
     */
    public void initWebApp() {
        Logger.info(TAG, "onWebAppInit mainit = " + mWebAppInited);
        // Same once-only guard as initQuickApp, using its own flag, so both engines can be
        // initialised in one process.
        if (mWebAppInited) {
            return;
        }
        mWebAppInited = true;
        // Reports only if quick-app init already happened.
        report();
        //记录初始化时间
        RuntimeStatistics.getInstance().recordWebInitBegin();

        Logger.info(TAG, "HYBRID_PERF AppApplication#onWebAppInit");
        Logger.setTagPrefix("webapp.");

        ProviderManager pm = ProviderManager.getDefault();
        pm.addProvider("webview", new QaWebViewProvider());
        pm.addProvider("webmap",
                new MapSdkProvider());
        pm.addProvider("web_media_notification",
                new MediaNotificationProvider());

        //调试器page change事件
        pm.addProvider("chimera_inspector", new org.brivirel.webviewapp.b.ChimeraInspector());
        pm.addProvider("CardSubscriptionProvider", new CardSubscriptionProvider());

        //网络监听器
        pm.addProvider("NetworkMonitor", new NetworkMonitor(mRealApplication, mCurrentRpkPackage));

        org.brivirel.webviewapp.b.InspectorHolder.refresh();
        org.brivirel.webviewapp.a.WebAppEngineInitLog.getInstance().onInitStart();

        // The V5 loader step runs only when needsSingularityUpdate returns false. Inside it, the
        // loader is built only when a system property does not disable it; otherwise res stays
        // false, but the error code and elapsed time are still reported.
        if (!PackageUtils2.needsSingularityUpdate(getContext(), "com.vivo.singularity")) {
            long v5LoaderStart = System.currentTimeMillis();
            boolean res = false;
            if (!SystemPropertiesUtils.isV5LoadDisabled()) {
                res = V5Loader.getBuilder(mRealApplication)
                        .setCheckServer(true)
                        .setDefaultEnable(true)
                        .build();
            }
            long v5LoaderTime = System.currentTimeMillis() - v5LoaderStart;
            int errCode = V5Loader.getErrorCode();
            ReportHelper2.reportV5Load(res, errCode, v5LoaderTime);
            Logger.info(TAG, "loaded = " + res +
                    " error code = " + errCode + ",costTime = " + v5LoaderTime);
            // A non-zero error code is recorded as an init error, but web-app init carries on.
            if (errCode != 0) {
                RuntimeException error = new RuntimeException("V5Load ERR, errCode = " + errCode);
                org.brivirel.webviewapp.a.WebAppEngineInitLog.getInstance().onError(error);
            }
            Logger.info(TAG, "v5 errCode = " + errCode);
        }
        SpecificSceneManager.getInstance(mRealApplication).refreshCloudSettings();

        org.brivirel.webviewapp.a.WebAppEngineInitLog.getInstance().onInitEnd();

        // Runs after the init log closes; WebJsThreadPool is released before the first-screen
        // preload.
        org.brivirel.webviewapp.jsruntime.WebJsThreadPool.getInstance().release();

        org.brivirel.webviewapp.view.WebViewContainerCacheManager.preloadFirstScreen();

        //记录初始化时间
        RuntimeStatistics.getInstance().recordWebInitEnd();

    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRpkRefreshedEvent(RpkRefreshedEvent event) {
        // ThreadMode.BACKGROUND delivers on a background thread, so this write can race with the
        // doCreate worker; the volatile field keeps the latest value visible. An empty package
        // name overwrites the field and leaves the crash SDK params unchanged.
        mCurrentRpkPackage = event.getPackageName();
        setRpkLaunchParamToCrashSDK(mCurrentRpkPackage, event.getSourcePackage(), event.getSourceType());

        org.brivirel.common.net.NetworkMonitorProvider monitor = (org.brivirel.common.net.NetworkMonitorProvider)
                ProviderManager.getDefault().getProvider("NetworkMonitor");
        // instanceof also rejects a null or foreign provider, so only this module's NetworkMonitor
        // is updated.
        if (monitor instanceof NetworkMonitor) {
            ((NetworkMonitor) monitor).setPackageName(mCurrentRpkPackage);
        }
    }

    /**
     * This is synchronized because both the worker started in doCreate() and onRpkRefreshedEvent on a
     * background thread call it. An empty package name sends nothing to the crash SDK.
     */
    private synchronized void setRpkLaunchParamToCrashSDK(String rpkPkgName, String sourcePkg, String sourceType) {
        if (TextUtils.isEmpty(rpkPkgName)) {
            Logger.info(TAG, "rpk package is null.");
            return;
        }

        // ueip状态更新
        VivoUEIPManager.getInstance().updatePackageInfo(rpkPkgName);

        JSONObject params = new JSONObject();
        try {
            params.put("rpk_package", rpkPkgName);
            params.put("source_pkg", sourcePkg);
            params.put("source_type", sourceType);

            // App name and version fields are added only when the package cache reports the
            // package as installed and its app info can be read. Any exception on the way is
            // logged by the catch below and the crash SDK is not updated.
            org.brivirel.model.BaseAppInfo appInfo = null;
            org.brivirel.cache.PackageCache manager = org.brivirel.cache.PackageCache.getInstance(mRealApplication);
            if (manager.isInstalled(rpkPkgName)) {
                appInfo = manager.getCachedPackage(rpkPkgName).readAppInfo();
            }
            Logger.info(TAG, "app info:" + appInfo);
            if (appInfo != null) {
                params.put("rpk_name", appInfo.getName());
                params.put("rpk_version_name", appInfo.getVersionName());
                params.put("rpk_version_code", String.valueOf(appInfo.getVersionCode()));
            }

            // The session id comes from the JVM system property "runtime.session" and is included
            // only when that property is set.
            String sessionID = System.getProperty("runtime.session");
            if (sessionID != null) {
                params.put("sessionID", sessionID);
            }

            String paramStr = params.toString();
            Logger.info(TAG, "setRpkLaunchParamToCrashSDK params:" + paramStr);

            // 设置自定义参数
            CrashSdkManager.setPackageAndExtras(rpkPkgName, paramStr);

        } catch (Exception e) {
            Logger.error(TAG, "put report params failed.", e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppPreviewActionEvent(PageIndex event) {
        Logger.debug(TAG, "HYBRID_PERF AppApplication event appType:" + event.getIndex());
        // Index 1 starts the quick-app engine and 3 the web-app engine; any other index is only
        // logged. Delivery is on the main thread, so these inits run there.
        switch (event.getIndex()) {
            case 1:
                initQuickApp();
                break;
            case 3:
                initWebApp();
                break;
            default:
                Logger.warn(TAG, "HYBRID_PERF AppApplication#onAppPreviewActionEvent AppPreviewActionEvent error");
                break;
        }
    }

    /**
     * 安装APP的监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInstallActivityStartEvent(IntentHolder event) {
        Logger.info(TAG, "onInstallActivityStartEvent");
        if (mRealApplication == null) {
            Logger.warn(TAG, "onInstallActivityStartEvent real application is null");
            return;
        }
        // The original intent is wrapped as the "intent" extra of InstallActivity.
        Intent install = new Intent(mRealApplication, InstallActivity.class);
        install.putExtra("intent", event.getIntent());
        // Required because the activity is started from the Application context rather than an
        // Activity.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Outside an incoming binder transaction, Binder.getCallingPid returns this process's own
        // pid.
        install.putExtra("killPid", Binder.getCallingPid());
        mRealApplication.startActivity(install, ActivityOptionsCompat.makeCustomAnimation(
                mRealApplication, R.anim.activity_open_enter, R.anim.activity_open_exit).toBundle());
    }


    private void report() {
        //都初始化完成了
        if (mAppInited && mWebAppInited) {
            Logger.error(TAG, "QuickApp and WebApp both inited.");
            HashMap<String, String> params = new HashMap<>();
            params.put("process_info", String.valueOf(android.os.Process.myPid()));
            params.put("type", String.valueOf(2));
            StatisticsReporter.reportEvent(mRealApplication, "00073|022", params, true);
        }
    }

    private void initDataUsageReceiver() {
        IntentFilter filter = new IntentFilter("com.iqoo.secure.action.DATA_USAGE_EXCESS");
        // The broadcast permission restricts delivery to senders that hold it.
        mRealApplication.registerReceiver(new DataUsageExcessReceiver(), filter, "com.iqoo.secure.permission.DATA_USAGE_EXCESS_WARNING", null);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // DecorEffectManager is initialised with the application context for every created
        // activity; nothing else happens when it is disabled.
        org.brivirel.runtime.DecorEffectManager.getInstance().init(activity.getApplicationContext());
        if (!org.brivirel.runtime.DecorEffectManager.getInstance().isEnabled()) {
            return;
        }
        LayoutInflater inflater = activity.getLayoutInflater();
        // LayoutInflater refuses a second factory once its private mFactorySet flag is true.
        // AppCompat activities, or inflaters that already have a Factory2, get that flag cleared
        // by reflection so setFactory2 can be called again. A reflection failure is only logged.
        if (activity instanceof AppCompatActivity || inflater.getFactory2() != null) {
            try {
                Field layoutInflaterFactory = LayoutInflater.class.getDeclaredField("mFactorySet");
                layoutInflaterFactory.setAccessible(true);
                layoutInflaterFactory.set(inflater, false);
            } catch (Exception e ) {
                Logger.error(TAG, "Refactor exception",e);
            }
        }
        LayoutInflaterCompat.setFactory2(inflater, new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attributeSet) {
                // The variant without a parent is not handled; null lets the inflater create the
                // view itself.
                Logger.warn(TAG, "onCreateView name:" + name + ",no parent view");
                return null;
            }
            @Override
            public View onCreateView(View view, String name, Context context, AttributeSet attributeSet) {
                // Only FrameLayout tags are inspected, and only their "id" attribute.
                if ("FrameLayout".equals(name)) {
                    int count = attributeSet.getAttributeCount();
                    for (int i = 0; i < count; i++) {
                        String attributeName = attributeSet.getAttributeName(i);
                        String attributeValue = attributeSet.getAttributeValue(i);
                        if (TextUtils.equals(attributeName, "id")) {
                            // The raw attribute value is a resource reference of the form "@" plus
                            // a decimal id, so "@123" becomes 123 before it is resolved to its
                            // full resource name.
                            int id = Integer.parseInt(attributeValue.substring(1));
                            String idName = getContext().getResources().getResourceName(id);
                            // Only the window content FrameLayout is replaced. It is rebuilt from
                            // the same attributes so its id and layout params stay the same, and
                            // then handed to org.brivirel.runtime.DecorEffectManager.
                            if ("android:id/content".equals(idName)) {
                                FrameLayout layout = new FrameLayout(context, attributeSet);
                                org.brivirel.runtime.DecorEffectManager.getInstance().apply(layout, true);
                                return layout;
                            }
                        }
                    }
                }
                // Null for any other tag or id lets the inflater build the view as usual.
                return null;
            }
        });
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Incremented before the resume check so that check already sees a positive count.
        mActivityCount++;
        resumeAppWebViewTimer();
        onFrontPowerConsumptionBegin(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Decremented before the pause check. With two started activities, the first stop leaves 1
        // and nothing pauses; the second leaves 0 and the pause runs.
        mActivityCount--;
        pauseAppWebViewTimer();
        onFrontPowerConsumptionEnd(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public int getAppState() {
        // 1 while any activity is started, otherwise 2.
        if (mActivityCount > 0) {
            return 1;
        }
        return 2;
    }

    private void pauseAppWebViewTimer() {
        // Acts only once every activity has stopped and the quick-app engine is initialised. If
        // force pause is supported, the helper WebView is created and its timers paused directly;
        // otherwise WebPauseEvent(true) is posted for subscribers. Falling through either branch
        // flags the pause as pending.
        if (mActivityCount <= 0 && mAppInited) {
            if (isSupportForcePause(mCurrentRpkPackage)) {
                initAppWebView();
                if (!isWebViewTimerPause && mWebView != null) {
                    mWebView.pauseTimers();
                    isWebViewTimerPause = true;
                    mAppWebViewNeedPause = false;
                    Logger.info(TAG, "force pause webview timer");
                    return;
                }
            } else {
                if (!isWebViewTimerPause) {
                    EventBus.getDefault().post(new WebPauseEvent(true));
                    isWebViewTimerPause = true;
                    mAppWebViewNeedPause = false;
                    Logger.info(TAG, " pause webview timer");
                    return;
                }
            }
            mAppWebViewNeedPause = true;
        }
    }

    private boolean isSupportForcePause(String pkg) {
        // False when no WebviewSettingProvider is registered, which selects the event-based pause
        // path.
        boolean result = false;
        org.brivirel.bridge.provider.a.WebviewTrafficWarningProvider provider = (org.brivirel.bridge.provider.a.WebviewTrafficWarningProvider) ProviderManager.getDefault().getProvider("WebviewSettingProvider");
        if (provider != null) {
            result = provider.shouldPauseWebViews(pkg);
        }
        return result;
    }

    private void resumeAppWebViewTimer() {
        // Only with a started activity and an initialised quick-app engine. The resume path
        // depends on whether a helper WebView exists now, not on which path paused.
        if (mActivityCount > 0 && mAppInited) {
            mAppWebViewNeedPause = false;
            if (isWebViewTimerPause) {
                if (mWebView != null) {
                    mWebView.resumeTimers();
                    Logger.info(TAG, "force resume webview timer");

                } else {
                    EventBus.getDefault().post(new WebPauseEvent(false));
                    Logger.info(TAG, "resume webview timer");
                }
                isWebViewTimerPause = false;
            }
        }
    }

    private void onFrontPowerConsumptionBegin(Activity activity) {
        // Every started activity is passed to the power-consumption listener.
        org.brivirel.j.PowerConsumptionListener listener = (org.brivirel.j.PowerConsumptionListener)
                ProviderManager.getDefault().getProvider("power_consumption");
        if (listener != null) {
            listener.onActivityStart(activity);
        }

        // A count of exactly 1 means this start brought the app to the foreground, so both power
        // listeners get onFront once.
        if (mActivityCount == 1) {
            if (listener != null) {
                listener.onFront();
            }

            org.brivirel.j.PowerSavingListener pageStatusListener =
                    (org.brivirel.j.PowerSavingListener) ProviderManager.getDefault().getProvider(
                            "power_saving");
            if (pageStatusListener != null) {
                pageStatusListener.onFront();
            }
        }
    }

    private void onFrontPowerConsumptionEnd(Activity activity) {
        org.brivirel.j.PowerConsumptionListener listener = (org.brivirel.j.PowerConsumptionListener)
                ProviderManager.getDefault().getProvider("power_consumption");
        if (listener != null) {
            listener.onActivityStop(activity);
        }

        // A count of zero or below after this stop means no activity is started, so both listeners
        // get their background callbacks.
        if (mActivityCount <= 0) {
            if (listener != null) {
                listener.onBackground(activity);
            }

            org.brivirel.j.PowerSavingListener pageStatusListener =
                    (org.brivirel.j.PowerSavingListener) ProviderManager.getDefault().getProvider(
                            "power_saving");
            if (pageStatusListener != null) {
                pageStatusListener.onBackground();
            }
        }
    }

    private void checkLauncherProcess(org.brivirel.d.LauncherSlotTable.LauncherSlot appInfo) {
        // Skipped for a missing slot or empty app id, or while the inherited context is null. In
        // those cases the once-only flag stays unset, so a later call can still try.
        if (appInfo == null
                || TextUtils.isEmpty(appInfo.appId)) {
            Logger.debug(TAG, "checkLauncherProcess LauncherInfo error ");
            return;
        }
        if (context == null) {
            Logger.debug(TAG, "checkLauncherProcess mContext is null " + appInfo.appId);
            return;
        }
        if (isCheckedLauncherProcess) {
            Logger.debug(TAG, "checkLauncherProcess already check " + appInfo.appId);
            return;
        } else {
            isCheckedLauncherProcess = true;
        }
        RandomAccessFile randomAccessFile = null;
        try {
            // Makes sure the files directory exists before the lock file is opened in it.
            File properties = context.getFilesDir();
            org.brivirel.common.utils.PlatformFileUtils.mkdirs(properties);
            // 文件锁在启动器间互斥，锁失败说明处于多进程模式
            randomAccessFile = new RandomAccessFile(context.getFilesDir()
                    + LAUNCHER_LOCK + appInfo.id, "rw");
            FileChannel mappedFile = randomAccessFile.getChannel();
            // tryLock returns null when another process holds the lock on this file. Holding it
            // means this process is the only one using this launcher slot.
            mLauncherLock = mappedFile.tryLock(0, Long.MAX_VALUE, false);
            if (mLauncherLock != null && mLauncherLock.isValid()) {
                Logger.debug(TAG, "checkLauncherProcess lock success Launcher" + appInfo.id);
            } else {
                Logger.warn(TAG, "checkLauncherProcess lock fail : in multi process mode Launcher" + appInfo.id);
                HashMap<String, String> params = new HashMap<>();
                params.put("pkg_name", appInfo.appId);
                params.put("launcher_id", String.valueOf(appInfo.id));
                params.put("pid", String.valueOf(android.os.Process.myPid()));
                // This branch runs with a null or invalid lock, so true here means a lock object
                // came back but is not valid; type 4 marks the launcher check, 3 the package
                // check.
                params.put("isLockInvalid", String.valueOf(mLauncherLock != null));
                params.put("type", String.valueOf(4));
                StatisticsReporter.reportEvent(mRealApplication, "00073|022", params, true);
            }
        } catch (Exception e) {
            Logger.error(TAG, "checkLauncherProcess error Launcher" + appInfo.id, e);
        } finally {
            // On success the file stays open; closing it would release the lock.
            if (randomAccessFile != null && (mLauncherLock == null || !mLauncherLock.isValid())) {
                FileUtils2.closeQuietly(randomAccessFile);
            }
        }
    }

    private void checkMultiProcess(org.brivirel.d.LauncherSlotTable.LauncherSlot appInfo) {
        if (appInfo == null
                || TextUtils.isEmpty(appInfo.appId)) {
            Logger.debug(TAG, "checkMultiProcess LauncherInfo error ");
            return;
        }
        // The two precreated alive-service packages are exempt from the per-package lock.
        if ("com.vivo.hybrid.app.alive_sub_service".equals(appInfo.appId)
                || "com.vivo.hybrid.game.alive_sub_service".equals(appInfo.appId)) {
            Logger.debug(TAG, "checkMultiProcess do not set for precreate alive service");
            return;
        }
        if (context == null) {
            Logger.debug(TAG, "checkMultiProcess mContext is null " + appInfo.appId);
            return;
        }
        if (isCheckedMultiProcess) {
            Logger.debug(TAG, "checkMultiProcess already check " + appInfo.appId);
            return;
        } else {
            isCheckedMultiProcess = true;
        }
        RandomAccessFile randomAccessFile = null;
        try {
            // One subdirectory per app id, so "com.example.app" locks
            // files/com.example.app/multi_process.lock; two processes for the same package contend
            // on the same file.
            File properties = new File(context.getFilesDir(), appInfo.appId);
            org.brivirel.common.utils.PlatformFileUtils.mkdirs(properties);
            randomAccessFile = new RandomAccessFile(properties.getPath()
                    + MULTI_PROCESS_LOCK, "rw");
            FileChannel mappedFile = randomAccessFile.getChannel();
            // Same tryLock rule as the launcher check: null means another process holds this
            // package's lock.
            mCheckMultiProcessLock = mappedFile.tryLock(0, Long.MAX_VALUE, false);
            if (mCheckMultiProcessLock != null && mCheckMultiProcessLock.isValid()) {
                Logger.debug(TAG, "checkMultiProcess lock success " + appInfo.appId);
            } else {
                Logger.warn(TAG, "checkMultiProcess lock fail : in multi process mode " + appInfo.appId);
                HashMap<String, String> params = new HashMap<>();
                params.put("pkg_name", appInfo.appId);
                params.put("launcher_id", String.valueOf(appInfo.id));
                params.put("pid", String.valueOf(android.os.Process.myPid()));
                params.put("isLockInvalid", String.valueOf(mCheckMultiProcessLock != null));
                params.put("type", String.valueOf(3));
                StatisticsReporter.reportEvent(mRealApplication, "00073|022", params, true);
            }
        } catch (Exception e) {
            Logger.error(TAG, "checkMultiProcess error " + appInfo.appId, e);
        } finally {
            // As with the launcher lock, the file is closed only when no valid lock was taken,
            // keeping a successful lock held.
            if (randomAccessFile != null
                    && (mCheckMultiProcessLock == null || !mCheckMultiProcessLock.isValid())) {
                FileUtils2.closeQuietly(randomAccessFile);
            }
        }
    }
}
