/*
 * Hosts one running game: before the base onCreate it reads the launch extras, starts the ad,
 * kill, real-name and turbo helpers, inflates the content layout and, when a cached package
 * exists, builds the game view early. Preview-info and package-ready callbacks fix the screen
 * orientation, create the GameRootView once and start rendering. The root view then reports back
 * through onRuntimeReady, onRuntimeCreated and onLoadingProcess, which drive the loading
 * presenter, the splash ad and the timing reports. runtimeState moves from STATE_INIT to
 * RUNTIME_READY to RUNTIME_CREATED and gates back handling. finish first asks the game to exit and
 * completes only after onRuntimeDestoryed sets gameExited.
 */
package com.vivo.hybrid.qgame;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;

import com.cocos.game.JNI;
import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.common.util.SafePathChecker;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.game.GameActivityProxy;
import com.vivo.hybrid.game.GameApplicationProxy;
import com.vivo.hybrid.game.GameRootView;
import com.vivo.hybrid.game.activities.pendant.PendantManager;
import com.vivo.hybrid.game.activities.redpacket.RedPacketManager;
import com.vivo.hybrid.game.activities.redpacket.view.LazyRedPacketView;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.feature.ad.AdManager;
import com.vivo.hybrid.game.feature.ad.adcontrol.control.GameAdControlManager;
import com.vivo.hybrid.game.feature.ad.adcontrol.privilege.GameAdPrivilegeManager;
import com.vivo.hybrid.game.feature.ad.localvideo.LocalVideoHelper;
import com.vivo.hybrid.game.feature.service.pay.GamePayRepeatReminder;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.permission.GameRuntimePermissionProviderImpl;
import com.vivo.hybrid.game.jsruntime.permission.notification.NotificationPermissionManager;
import com.vivo.hybrid.game.jsruntime.plugin.GamePluginManager;
import com.vivo.hybrid.game.jsruntime.turbo.GameMultiTurboManager;
import com.vivo.hybrid.game.main.titlebar.fixtools.FixToolsManager;
import com.vivo.hybrid.game.main.titlebar.hanging.GameHangingHelper;
import com.vivo.hybrid.game.main.titlebar.menu.GameMenuListPresenter;
import com.vivo.hybrid.game.render.GameGLSurfaceView;
import com.vivo.hybrid.game.render.egl.GlPreManager;
import com.vivo.hybrid.game.runtime.LauncherManager;
import com.vivo.hybrid.game.runtime.analytics.GamePowerReportHelper;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLaunchParamManager;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLauncherReportHelper;
import com.vivo.hybrid.game.runtime.common.GameHybridPerformanceManager;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.fastchange.GameFastChangeMenuManager;
import com.vivo.hybrid.game.runtime.fastchange.fastback.UnionGameBackPresenter;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.bridge.HybridRequest;
import com.vivo.hybrid.game.runtime.hapjs.cache.Cache;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ProcessUtils;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.runtime.GameProviderManager;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.runtime.model.PreviewInfo;
import com.vivo.hybrid.game.runtime.realname.shieldapp.ShieldAppRealNameManager;
import com.vivo.hybrid.game.runtime.realname.shieldapp.ShieldAppResources;
import com.vivo.hybrid.game.utils.ActionThrottle;
import com.vivo.hybrid.game.utils.AutoKillHelper;
import com.vivo.hybrid.game.utils.GameAliveManager;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.utils.ViewUtils;
import com.vivo.hybrid.game.utils.lru.clean.GameStorageCleanManager;
import com.vivo.hybrid.game.utils.privacy.PrivacyHelper;
import com.vivo.hybrid.loader.cleancache.CleanCacheManager;
import com.vivo.hybrid.qgame.splash.SplashAdPresenter;
import com.vivo.hybrid.qgame.task.WuKongTaskReporter;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The empty nested subclasses at the end reuse all of this behaviour under distinct class names.
 */
public class GameLauncherActivity extends LauncherActivity
        implements GameRootView.GameRuntimeListener, GameRootView.LoadingProcessListener {

    private static final String TAG = "GameLauncherActivity";

    // ==================== 运行时状态常量 ====================
    /** 初始状态 */
    private static final int STATE_INIT = 1;
    /** 运行时准备完成 */
    private static final int STATE_RUNTIME_READY = 2;
    /** 运行时创建完成 */
    private static final int STATE_RUNTIME_CREATED = 3;

    // ==================== 核心成员 ====================
    /** 游戏渲染视图 */
    private GameRootView rootView;
    /** 内容层 RelativeLayout */
    private RelativeLayout gameContentLayout;
    /** 游戏视图容器 */
    private RelativeLayout gameViewContainer;
    /** 启动广告容器 */
    private RelativeLayout splashAdContainer;

    // ==================== 管理器 ====================
    /** 开屏广告 */
    private SplashAdPresenter launchReporter;
    /** 游戏生命周期管理器（代理中心） */
    private GameActivityProxy gameLifecycleHelper;
    /**
     * Created in createManagers; onNewIntent and onGameReadyToShow ask it to show, passing the
     * current intent and the game view.
     */
    private UnionGameBackPresenter backPresenter;
    /**
     * Registered with RedPacketManager in createManagers; it is paused and disabled when the
     * package install fails.
     */
    private LazyRedPacketView redPacketView;
    /** 游戏加载过程中的一些功能的处理 */
    private GameLoadingPresenter loadingPresenter;

    // ==================== 业务状态 ====================
    /** AppInfo 对象 */
    private AppInfo appInfo;
    /** 游戏 Hap 请求对象 */
    private HybridRequest.HapRequest hapRequest;
    /** 运行时状态 */
    private int runtimeState = STATE_INIT;
    /** 预览信息是否已处理 */
    private AtomicBoolean previewHandled = new AtomicBoolean(false);
    /** 包是否已准备就绪 */
    private AtomicBoolean packageReady = new AtomicBoolean(false);
    /** rootView 是否已创建 */
    private AtomicBoolean rootViewCreated = new AtomicBoolean(false);

    /**
     * Wraps the base context's resources in attachBaseContext; getResources returns it only for
     * shield apps on Android N and later.
     */
    private ShieldAppResources shieldResources;

    /** 游戏启动路径 */
    private String gameStartPath;
    /** 启动方向：1-横屏，0-其他 */
    private int launchOrientation = -1;

    /**
     * Registered in createManagers and unregistered in onDestroy; it maps download progress into
     * the 20 to 90 loading range.
     */
    private BroadcastReceiver downloadReceiver;

    /** 游戏是否已启动 */
    private boolean runtimeCreated = false;
    /** 屏幕是否可折叠 */
    private boolean foldable;
    /** 是否使用任务动画 */
    private boolean taskAnim = false;
    /** 游戏描述 */
    private String description;

    // ==================== 时间统计 ====================
    /** 启动时间（毫秒） */
    private long startTimeMillis;
    /** 启动时间（纳秒） */
    private long startNanos;
    /** 包准备就绪时间 */
    private long packageReadyNanos;
    /** 渲染开始时间 */
    private long renderStartNanos;
    /** 渲染耗时 */
    private long renderDuration;
    /** 启动耗时 */
    private long launchDuration;

    // ==================== 标志位 ====================
    /** 是否已上报启动时间 */
    private boolean launchTimeReported = false;

    /** 加载类型 */
    private int loadingType;

    /**
     * Held by requestExit until onRuntimeDestoryed reports that the runtime is gone and invokes
     * it.
     */
    private GameLauncherActivity.ExitCallback exitCallback;

    /**
     * Created lazily on the first black-screen feedback and reset to null on recovery, so the next
     * feedback builds a fresh monitor.
     */
    private BlackScreenMonitor blackScreenHelper;
    /**
     * Set when checkHybridUpgrade sends a request and cleared only on response code 0. When
     * stoppedBeforeUpgrade is also set, onResume clears both flags and repeats the upgrade check.
     */
    private boolean upgradeRequested = false;
    /**
     * Set on every onStop; it matters only while an upgrade request is still pending.
     */
    private boolean stoppedBeforeUpgrade = false;
    /**
     * True once the runtime is destroyed, or at once when there is no root view to exit; finish
     * reaches super.finish only when this is true.
     */
    private boolean gameExited;
    /**
     * Keeps the delayed RUNTIME_CREATED loading-view hide in onResume to a single scheduling.
     */
    private boolean runtimeCreatedNotified;

    /**
     * Order matters: preLaunch resolves mAppId, inflates the layout and builds the presenters
     * before the base onCreate runs, and createManagers runs after it. If mAppId is empty,
     * preLaunch stops early, but the base onCreate and createManagers still run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logEvent("onCreate");
        preLaunch();
        super.onCreate(savedInstanceState);
        createManagers();
        LogUtils.logInfo(TAG, "GameLauncherActivity onCreate end time:" + System.currentTimeMillis());
    }

    /**
     * Wall-clock milliseconds taken at the start of initCore; zero until preLaunch has run.
     */
    public long getLaunchStartTime() {
        return startTimeMillis;
    }

    /**
     * 执行预启动初始化。
     * 在父类 onCreate 之前统一完成所有预初始化工作
     */
    private void preLaunch() {
        // Any exception in this setup is logged and swallowed, so onCreate carries on even when
        // initialisation stops part way.
        try {
            // Step 1: 初始化核心数据（时间、appId、source、DebugManager 等）
            initCore();

            // Step 2: 检查 appId 是否有效
            if (TextUtils.isEmpty(mAppId)) {
                LogUtils.logWtf(TAG, "mAppId is null!!!!");
                // Without an appId none of the per-game managers below are initialised.
                return;
            }

            // Step 3: 初始化其他依赖
            GameMultiTurboManager.getDefault().init(GlPreManager.getInstance().getPreloadContext());
            AdManager.init(this, mAppId, 0);
            GameApplicationProxy.getInstance().onGameLaunch();
            GameAdControlManager.getInstance().setAdControlStartDelay(new ApplicationContext(this, mAppId));
            GameAdPrivilegeManager.getInstance().initAdPrivilegeAsync(this);

            AutoKillHelper.getInstance().init(this);
            ShieldAppRealNameManager.getInstance().init(mAppId, this);

            // 屏蔽应用使用专用加载类型
            loadingType = ShieldAppRealNameManager.getInstance().isShieldApp() ?
                    2 : loadingType;
            // The loading type becomes 2 for shield apps, which overrides the GAME_LOADING_TYPE
            // extra; the presenters built in initCore already received the value from before this
            // override.
            GameRuntime.getInstance().setLoadingType(loadingType);
        } catch (Exception e) {
            LogUtils.logError(TAG, "initView failed", e);
        }
    }

    /**
     * 初始化核心组件
     * <p>记录启动时间</p>
     * <p>解析启动参数</p>
     * <p>初始化引擎实例和来源信息</p>
     * <p>菜单管理器初始化</p>
     * <p>开发者模式初始化</p>
     * <p>账号信息请求</p>
     * <p>主内容布局加载</p>
     * <p>根布局查找</p>
     * <p>游戏视图容器查找</p>
     * <p>广告容器查找</p>
     * <p>初始化上报与加载组件</p>
     * <p>加载缓存的应用信息</p>
     */
    private void initCore() {

        // 记录启动时间
        startTimeMillis = System.currentTimeMillis();
        // parseIntentExtras stores this nanosecond start per package through saveAppTime, so it
        // must be taken before the parsing.
        startNanos = System.nanoTime();

        // 解析启动参数
        parseIntentExtras();

        // Returning here skips setContentView, so the layout fields and presenters stay null.
        if (TextUtils.isEmpty(mAppId)) {
            LogUtils.logWtf(TAG, "mAppId is null!!!!");
            return;
        }

        // 初始化引擎实例和来源信息
        GameRuntime.getInstance().initTimeAndSource(this, mAppId);

        // 菜单管理器初始化
        GameMenuListPresenter.getInstance().initMenuList(this, mAppId, mSource);

        // 开发者模式初始化
        DebugManager.getInstance().init(this);

        // 账号信息请求
        GameAccountManager.requestGetAccountInfo(this, mAppId, null);

        // 主内容布局加载
        setContentView(R.layout.game_main_content);

        // 根布局查找
        gameContentLayout = (RelativeLayout) findViewById(R.id.game_content);

        // 游戏视图容器查找
        gameViewContainer = (RelativeLayout) findViewById(R.id.game_view_content);

        // 广告容器查找
        splashAdContainer = (RelativeLayout) findViewById(R.id.game_splashAd_content);

        // 初始化上报与加载组件
        initPresenters();

        // In debug mode the cached AppInfo is skipped, so the root view comes later from preview
        // info or from onPackageReady.
        if (!(DebugManager.getInstance().isDebugMode())) {
            // 加载缓存的应用信息
            loadCachedAppInfo();
        }
    }

    /**
     * Entering picture-in-picture on a foldable stretches the GL surface to fill the window.
     * Leaving it in the CREATED state exits hanging mode and marks the process killable. Leaving
     * it in the STARTED state exits hanging mode, re-registers the home-key receiver and, on
     * foldables, restores the root view's own surface layout params.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        if (gameLifecycleHelper != null) {
            gameLifecycleHelper.onPictureInPictureModeChanged(this, isInPictureInPictureMode);
        }
        if (isInPictureInPictureMode && GameScreenUtils.isVivoFoldable()) {
            GameGLSurfaceView gameGLSurfaceView = rootView.getGameGlSurfaceView();
            ViewGroup.LayoutParams gameGLSurfaceLayoutParams = gameGLSurfaceView.getLayoutParams();
            gameGLSurfaceLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            gameGLSurfaceLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            gameGLSurfaceView.setLayoutParams(gameGLSurfaceLayoutParams);
        }
        if (getLifecycle().getCurrentState() == Lifecycle.State.CREATED) {
            if (!isInPictureInPictureMode) {
                GameHangingHelper.getInstance().exitPictureInPicture(this, mAppId);
                AutoKillHelper.getInstance().setKillable(true);
            }
        } else if (getLifecycle().getCurrentState() == Lifecycle.State.STARTED) {
            if (!isInPictureInPictureMode) {
                GameHangingHelper.getInstance().exitPictureInPicture(this, mAppId);
                GameHangingHelper.getInstance().registerHomeKeyReceiver(this, GameRuntime.getInstance().isLand(), mAppId);
                if (GameScreenUtils.isVivoFoldable()) {
                    rootView.getGameGlSurfaceView().setLayoutParams(rootView.getSurfaceViewLayoutParams());
                }
            }
        }
    }

    /**
     * Uses an already installed package to set the orientation and build the game view before any
     * download.
     */
    private void loadCachedAppInfo() {
        Cache cache = CacheStorage.getInstance(this).getCache(mAppId);
        if (cache == null) {
            return;
        }
        AppInfo adjustedApp = cache.getAppInfo();
        if (adjustedApp != null) {
            appInfo = adjustedApp;
            setOrientation(appInfo.getDeviceOrientation());
            createRootView(appInfo);
        }
        // Launch mode "2" asks the cache to refresh its stored AppInfo.
        if ("2".equals(mLaunchMode)) {
            cache.updateAppInfo();
        }

        // mIsReadyLaunch comes from parseIntentExtras. With a cache present it goes straight to
        // onPackageReady, whose packageReady flag keeps later calls from repeating the launch.
        if (mIsReadyLaunch) {
            if (CacheStorage.getInstance(this).hasCache(mAppId)) {
                onPackageReady(getHybridRequest());
            }
        }
    }

    public RelativeLayout getGameContentLayout() {
        return gameContentLayout;
    }

    /**
     * onGameReadyToShow sets this field to null after removing the container, so callers must
     * handle null.
     */
    public RelativeLayout getSplashAdContainer() {
        return splashAdContainer;
    }


    /**
     * 从 Intent 中解析启动参数
     */
    private void parseIntentExtras() {
        // A failure is logged, and the fields already assigned keep their values.
        try {
            Intent intent = getIntent();
            if (intent == null) {
                return;
            }
            // On a fold or pad-like screen, a Bundle saved in MMKV under freedom_window_intent is
            // merged in, but only when the incoming intent names no EXTRA_APP of its own.
            if ((GameScreenUtils.isDeviceFoldAndScreenAsPadQuiet(this))) {
                Bundle intentBundle = MMKVUtils.getDefaultMMKV()
                        .decodeParcelable("freedom_window_intent", Bundle.class);
                boolean hasOwnApp = intent.getExtras() != null && !TextUtils.isEmpty(intent.getExtras().getString("EXTRA_APP"));
                if (intentBundle != null && !TextUtils.isEmpty(intentBundle.getString("EXTRA_APP")) && !hasOwnApp) {
                    intent.putExtras(intentBundle);
                }
            }
            if (intent.getExtras() == null) {
                return;
            }
            Bundle extras = intent.getExtras();
            parse(extras);
            String newExtra = extras.getString("EXTRA_APP");
            // loadingType falls back to 0 when the extra is missing.
            loadingType = extras.getInt("GAME_LOADING_TYPE", 0);
            taskAnim = intent.getBooleanExtra("extra_is_task_anim", false);
            gameStartPath = extras.getString("game_start_path");
            if (extras.getBoolean("EXTRA_LAUNCH_LAND_GAME", false)) {
                GameRuntime.getInstance().setLand(true);
            }
            // The virtual-package fields, the launch options and mIsReadyLaunch change only when
            // EXTRA_APP is present and non-empty.
            if (!TextUtils.isEmpty(newExtra)) {
                mAppId = newExtra;
                mIsVirtualPkg = extras.getBoolean("IS_VIRTUAL_PKG", false);
                mVirtualPkgName = extras.getString("VIRTUAL_PKG_NAME", "");
                String launchType = extras.getString("EXTRA_LAUNCH_TYPE", "-1");
                String launchScene = extras.getString("EXTRA_LAUNCH_SCENE", "-1");
                String launchIsPreload = extras.getString("EXTRA_LAUNCH_IS_PRELOAD", "-1");
                // This path always records isCrossGame as "0".
                String isCrossGame = "0";
                GameLaunchParamManager.getInstance().setLaunchOption(getApplicationContext(), newExtra, launchType, launchScene, launchIsPreload, isCrossGame);

                GameHybridPerformanceManager.getDefault().getPerformanceByPkgName(getPackage()).saveAppTime(mAppId, startNanos);
                String firstDlByOption = GameLaunchParamManager.getInstance().getFirstDlByOption(mAppId);
                // mIsReadyLaunch is true only when the stored first-download option is exactly
                // "0"; any other value, null included, gives false.
                mIsReadyLaunch = "0".equals(firstDlByOption);
                LogUtils.logInfo(TAG, "parseIntentExtras mIsVirtualPkg:" + mIsVirtualPkg + " mVirtualPkgName:" + mVirtualPkgName + " mIsReadyLaunch:" + mIsReadyLaunch);
            }
        }catch (Exception e){
            LogUtils.logError(TAG, "isHasAppInfo has Exception!", e);
        }
    }

    /**
     * 创建管理器
     * 在 setContentView 之后创建可见组件的管理器
     */
    private void createManagers() {
        // 红包管理器
        redPacketView = new LazyRedPacketView(this);
        RedPacketManager.getInstance().setRedPacketView(redPacketView);

        RedPacketManager.getInstance().bindActivity(this);

        // 挂件管理器
        PendantManager.getInstance().init(this);

        // The permission provider gets this activity as its context only when it is the runtime
        // implementation; null or any other type is skipped.
        Object provider = GameProviderManager.getDefault().getProvider("game_permission");
        if (provider instanceof GameRuntimePermissionProviderImpl) {
            GameRuntimePermissionProviderImpl gameRuntimePermissionProvider = (GameRuntimePermissionProviderImpl) provider;
            gameRuntimePermissionProvider.initActivityContext(this);
        }

        // The receiver is registered here, after the base onCreate, so no download progress is
        // shown before the presenters exist.
        registerDownloadReceiver();

        backPresenter = new UnionGameBackPresenter(this);
    }

    /**
     * Every touch first notifies the red-packet manager and the application proxy. If any step
     * throws, the error is logged and the event is reported as not consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            RedPacketManager.getInstance().onTouch();
            GameApplicationProxy.getInstance().onTouchEvent(ev);
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            LogUtils.logError(TAG, "dispatchTouchEvent failed", e);
            return false;
        }
    }

    /**
     * 初始化上报与加载组件
     */
    @Override
    protected void initPresenters() {
        // Each presenter is built only once. The loading presenter takes the report helper and the
        // splash presenter, so those two must exist first, and the debug console view is added
        // with it.
        if (mReportHelper == null) {
            // The helper's name argument is the runtime.app system property.
            mReportHelper = new GameLauncherReportHelper(this, System.getProperty("runtime.app"));
        }
        if (launchReporter == null) {
            launchReporter = new SplashAdPresenter(this, mAppId, loadingType);
        }
        if (loadingPresenter == null) {
            loadingPresenter = new GameLoadingPresenter(this, mReportHelper, loadingType, launchReporter);
            DebugManager.getInstance().addConsoleView();
        }
    }

    /**
     * 注册下载广播接收器
     */
    private void registerDownloadReceiver() {
        // Only broadcasts for this game's package count. Progress is a 0 to 1 fraction mapped to
        // 20 + round(p × 70), so 0.5 gives 55 and 1.0 gives 90; this sits between the preview
        // value of 20 and the package-ready value of 95.
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String packageName = intent.getStringExtra("EXTRA_PACKAGE_NAME");
                if (!TextUtils.isEmpty(packageName) && packageName.equals(getPackage())) {
                    float process = intent.getFloatExtra("EXTRA_DOWNLOAD_PROCESS", 0);
                    // 根据下载进度更新加载进度
                    onLoadingProcess(20 + Math.round(process * 70), false);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("android.intent.action.GAME_DOWNLOAD_UPDATE");
        // Senders must hold the named broadcast permission.
        registerReceiver(downloadReceiver, intentFilter, "com.vivo.hybrid.permission.RECEIVE_BROADCAST", null);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Captures the base resources before super runs, so getResources can hand out the shield
        // wrapper.
        shieldResources = new ShieldAppResources(newBase.getResources());
        super.attachBaseContext(newBase);
    }

    /**
     * Falls back to the normal resources when the app is not a shield app, when below Android N,
     * or when attachBaseContext has not yet set the wrapper.
     */
    @Override
    public Resources getResources() {
        Resources resources = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && ShieldAppRealNameManager.getInstance().isShieldApp()) {
            resources = shieldResources;
        }
        return resources == null ? super.getResources() : resources;
    }

    /**
     * Handles preview metadata at most once, guarded by previewHandled. When the install status is
     * not 1, it relaunches non-game previews as hybrid apps, sets the orientation, builds the root
     * view from the preview AppInfo and shows the name and icon. It then sets progress to 20 and
     * moves on to onPackageReady if the game is already ready.
     */
    @Override
    protected void onPreviewInfoLoaded(PreviewInfo previewInfo) {
        LogUtils.logWarning(TAG, "onPreviewInfoLoaded");
        if (previewInfo == null || previewHandled.get()) {
            return;
        }
        setPreviewPackage(previewInfo.getId());
        // Preview info with no orientation is dropped without setting previewHandled, so a later
        // preview can still be handled.
        if (previewInfo.getDevOrientation() == null) {
            return;
        }
        // With status 1, only the preview package is recorded.
        if (mInstallStatus != 1) {
            if (!previewInfo.isGame()) {
                LogUtils.logWarning(TAG, "startHybridApp, previewInfo is App, Need relaunch!");
                Request request = new Request("startHybridApp");
                request.addParam("packageName", previewInfo.getId());
                // The relaunch result arrives asynchronously: only response 0 finishes this
                // activity, and the rest of this method runs meanwhile.
                Hybrid.execute(this, request, new Hybrid.Callback() {
                    @Override
                    public void callback(int responseCode, String responseJson) {
                        if (responseCode == 0) {
                            finish();
                        }
                    }
                });
            }

            previewHandled.set(true);
            try {
                setOrientation(previewInfo.getDevOrientation());
                AppInfo previewApp = AppInfo.fromString(this, previewInfo.toJson());
                if (gameLifecycleHelper == null) {
                    gameLifecycleHelper = new GameActivityProxy(this);
                }
                if (previewApp != null && rootView == null) {
                    // launchOrientation 0 marks a non-landscape preview; onPackageReady compares
                    // it with the real orientation to detect a rotation.
                    launchOrientation = !TextUtils.equals(previewApp.getDeviceOrientation(), "landscape") ? 0 : 1;
                    createRootView(previewApp);
                    gameLifecycleHelper.setAppInfo(previewApp);
                }
            } catch (JSONException e) {
                LogUtils.logWtf(TAG, "GameRootView create fail!");
            }

            description = previewInfo.getSimpleDesc();
            loadingPresenter.showGameNameAndIcon(previewInfo.getId(), previewInfo.getName(),
                    previewInfo.getIconUrl(), description, "landscape".equals(previewInfo.getDevOrientation()));
            onLoadingProcess(20, false);
            if (isGameReady()) {
                onPackageReady(getHybridRequest());
            }
        }
    }

    /**
     * Reads AppInfo from the cache, checks the sold-out state and readiness, then runs the launch
     * steps once, guarded by packageReady.
     */
    @Override
    protected void onPackageReady(HybridRequest.HapRequest hapRequest) {
        LogUtils.logWarning(TAG, "onPackageReady mAppId:" + mAppId);
        this.hapRequest = hapRequest;
        boolean gameReady;
        Cache cache = CacheStorage.getInstance(this).getCache(mAppId);
        AppInfo appInfo = cache.getAppInfo();
        if (appInfo == null) {
            LogUtils.logWtf(TAG, "appInfo is null");
            return;
        }
        checkSoldOut();
        // When the game is not ready and its plugin is missing, the package is reloaded and the
        // plugin install scheduled. The method returns in every not-ready case, so it must be
        // called again later.
        if (!(gameReady = isGameReady())) {
            LogUtils.logWtf(TAG, "isGameReady is false!");
            if (appInfo.getGamePluginInfo() != null) {
                if (!GamePluginManager.getInstance().isGamePluginReady(mAppId, appInfo)) {
                    loadPackage(mAppId, false);
                    GameDistributionManager.getInstance().scheduleInstallGamePlugin(mAppId, null);
                }
            }
            return;
        }
        // Repeated calls, for example from loadCachedAppInfo and then from onPreviewInfoLoaded,
        // stop here.
        if (packageReady.get()) {
            LogUtils.logWtf(TAG, "mIsPackageReady is true!");
            return;
        }

        GameMultiTurboManager.getDefault().startLongTurbo(25000);
        GameRuntime.getInstance().setAppInfo(appInfo);
        GameRuntime.getInstance().setLand("landscape".equals(appInfo.getDeviceOrientation()));
        setOrientation(appInfo.getDeviceOrientation());
        onLoadingProcess(95, false);
        packageReady.set(true);
        // The base implementation runs only in debug mode.
        if (DebugManager.getInstance().isDebugMode()) {
            super.onPackageReady(hapRequest);
        }

        GameRuntime.getInstance().setLaunchState(true);
        packageReadyNanos = System.nanoTime();
        // rotated is true when the real app is landscape but the view was built from a
        // non-landscape preview. The initial value -1 means no preview built the view, so that
        // case never counts as rotated.
        boolean rotated = "landscape".equals(appInfo.getDeviceOrientation())
                && launchOrientation == 0;
        this.appInfo = appInfo;
        if (gameLifecycleHelper == null) {
            gameLifecycleHelper = new GameActivityProxy(this);
        }
        gameLifecycleHelper.setAppInfo(appInfo);

        if (this.rootView != null && this.appInfo.isUnity()) {
            LogUtils.logInfo(TAG, "onPackageReady  onWindowResize  unity game!");
            JNI.setUnityEnable(true);
        }
        // foldable holds on a pad or pad-like fold screen only while no saved game_nex_foldable
        // value exists; updateFoldableConfig writes that value after a successful launch.
        boolean isDeviceFoldAndScreenAsPad = GameScreenUtils.isVivoPad() || GameScreenUtils.isDeviceFoldAndScreenAsPad(this);
        foldable = isDeviceFoldAndScreenAsPad
                && !GameMMKVStore.getPlatformMMKVByContext(this, mAppId).contains("game_nex_foldable");
        // An existing root view is resized when its orientation or fold layout no longer matches.
        if (rootView != null && (rotated || foldable)) {
            LogUtils.logInfo(TAG, "onPackageReady  onWindowResize ");
            rootView.onWindowResize();
        }

        // Rendering starts on whichever view exists; a view built earlier from the cache or
        // preview is reused.
        if (rootView == null) {
            createRootView(appInfo);
            rootView.onStartGameRender();
        } else {
            rootView.onStartGameRender();
        }

        loadingPresenter.showGameNameAndIcon(appInfo.getPackage(), appInfo.getName(),
                appInfo.getIcon(), description, "landscape".equals(appInfo.getDeviceOrientation()));
        loadingPresenter.loadHomePageImage(mAppId);
        SafePathChecker.enable();
        NotificationPermissionManager.getInstance().updateNotiPermissionConfig();
        LogUtils.logInfo(TAG, "onPackageReady end time:" + System.currentTimeMillis());

        checkHybridUpgrade(this.appInfo);

        if (!GameStartHelper.isSupportUnityGame(this, mAppId)) {
            GameRuntime.showExceptionDialog(this, 7,
                    "unity game is running low model.");
        }
    }

    /**
     * Builds the game view at most once, guarded by rootView and rootViewCreated, from whichever
     * AppInfo arrives first: cache, preview or package-ready. It also sets the runtime's landscape
     * flag.
     */
    private void createRootView(AppInfo appInfo) {
        if (appInfo == null || rootView != null || rootViewCreated.get()) {
            return;
        }
        rootViewCreated.set(true);
        GameRuntime.getInstance().setLand("landscape".equals(appInfo.getDeviceOrientation()));
        rootView = GameRootView.create(this, appInfo, this, this);
        gameViewContainer.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A 1×1 empty view, aligned to the bottom, is added on top of the content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
        params.gravity = Gravity.BOTTOM;
        final View chromeArrowTranslaterMock = new View(this);
        addContentView(chromeArrowTranslaterMock, params);
    }

    /**
     * For a reused activity, it updates the start source when the new extras parse to one.
     * gameStartPath is replaced only when the intent has extras, and then becomes null if the key
     * is absent. The intent is then forwarded to the task reporter, the proxy and the back
     * presenter.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        logEvent("onNewIntent");
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            Source newSource = Source.fromJson(parseLaunchFrom(extras));
            if (newSource != null) {
                GameRuntime.getInstance().setStartSource(newSource);
            }
        }
        if (intent != null && intent.getExtras() != null) {
            gameStartPath = intent.getExtras().getString("game_start_path");
        }
        WuKongTaskReporter.runWuKongTask(gameStartPath);
        if (gameLifecycleHelper != null) {
            gameLifecycleHelper.onNewIntent(intent);
        }
        if (backPresenter != null) {
            backPresenter.show(intent, getGameView());
        }
        GamePowerReportHelper.getInstance().onNewIntent();
        GamePayRepeatReminder.getInstance().onNewIntent();
        FixToolsManager.getInstance().showFixDialogIfNeed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (rootView != null) {
            rootView.onActivityStart();
        }

        if (gameLifecycleHelper != null) {
            gameLifecycleHelper.onStart();
        }
    }

    /**
     * Besides forwarding to the root view and the proxy, it retries loadPackage until the package
     * is ready. It caps the refresh rate at 60 unless the app is in enableHighFPSList, and repeats
     * a pending upgrade check after a stop.
     */
    @Override
    protected void onResume() {
        // AutoKillHelper is told before super.onResume.
        AutoKillHelper.getInstance().onResume();
        super.onResume();
        if (!packageReady.get()) {
            loadPackage(mAppId, false);
        }
        // The home-key receiver is re-registered only after the runtime exists.
        if (runtimeCreated) {
            GameHangingHelper.getInstance().registerHomeKeyReceiver(this, GameRuntime.getInstance().isLand(), mAppId);
        }
        if (rootView != null) {
            rootView.onActivityResume();
        }
        if (gameLifecycleHelper != null) {
            gameLifecycleHelper.onResume(mAppId);
        }
        resumeFastChangeMenu();
        GameAdPrivilegeManager.getInstance().refeshAdPrivilege(this);
        GameLaunchParamManager.getInstance().setIsBackStatus(getPackage(), true);
        CleanCacheManager.getInstance(false).onGameNotice((Context) this, 1);
        GameStorageCleanManager.getInstance().onGameNotice(this, mAppId, 1);
        showPrivacyNotification();
        GamePowerReportHelper.getInstance().onTurnToFront();
        GameMultiTurboManager.getDefault().startLongTurbo(25000);
        PrivacyHelper.asyncCheckAgreePrivacy(this);
        if (!GameConfig.containsInList("enableHighFPSList", "", mAppId)) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.preferredRefreshRate = 60;
            getWindow().setAttributes(attributes);
        }

        GameHangingHelper.getInstance().setInBackground(false);
        if (upgradeRequested && stoppedBeforeUpgrade) {
            stoppedBeforeUpgrade = false;
            upgradeRequested = false;
            checkHybridUpgrade(appInfo);
        }

        // After the runtime is created, the first resume hides the loading view again 500 ms
        // later; runtimeCreatedNotified keeps this to one time.
        if (runtimeState == STATE_RUNTIME_CREATED && loadingPresenter != null && runtimeCreated && !runtimeCreatedNotified) {
            runtimeCreatedNotified = true;
            MainThread.postDelayed(() -> loadingPresenter.hideLoadingView("RUNTIME_CREATED"), 500);
        }
    }

    /**
     * In multi-window mode on Android N and later, or in freeform mode, the fast-change menu is
     * hidden and not restored, unless all-game debug is on. Otherwise the menu is restored when
     * the game is not hanging.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        handleConfigChange(newConfig);
        LogUtils.logInfo(TAG, "onConfigurationChanged screenOrientation :" + newConfig.orientation);
        GameRuntime.getInstance().adaptFoldScreen();
        if (gameLifecycleHelper != null) {
            gameLifecycleHelper.onConfigurationChanged(newConfig);
        }
        if (!DebugManager.getInstance().getIsAllGameDebug() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()
                || GameScreenUtils.isInFreeformMode(this))) {
            GameFastChangeMenuManager.getInstance().hideMenu(1);
            return;
        }
        if (!GameHangingHelper.getInstance().isHanging()) {
            resumeFastChangeMenu();
        }
    }

    /**
     * The root view is paused only when the game is not hanging, so a hanging game's view is not
     * paused here.
     */
    @Override
    protected void onPause() {
        GameRuntime.getInstance().onActivityPause();
        GameFastChangeMenuManager.getInstance().hideMenu(1);
        if (rootView != null && !GameHangingHelper.getInstance().isHanging()) {
            rootView.onActivityPause();
        }
        super.onPause();
        if (gameLifecycleHelper != null) {
            gameLifecycleHelper.onPause();
        }
        AutoKillHelper.getInstance().onPause();
        GameLaunchParamManager.getInstance().setIsBackStatus(getPackage(), false);
        GamePowerReportHelper.getInstance().onTurnToBack();
    }

    /**
     * onResume uses the stop flag set here only when an upgrade request is also pending.
     */
    @Override
    protected void onStop() {
        GameFastChangeMenuManager.getInstance().hideMenu(3);
        super.onStop();
        if (rootView != null) {
            rootView.onActivityStop();
        }
        if (gameLifecycleHelper != null) {
            gameLifecycleHelper.onStop(mAppId);
        }
        stoppedBeforeUpgrade = true;
        CleanCacheManager.getInstance(false).onGameNotice((Context) this, 2);
        GameStorageCleanManager.getInstance().onGameNotice(this, mAppId, 2);
        GameHangingHelper.getInstance().setInBackground(true);
        GameHangingHelper.getInstance().handleStop((Context) this);
    }

    /**
     * Null until the root view exists.
     */
    public View getGameView() {
        if (rootView == null) {
            return null;
        }
        return rootView.getGameGlSurfaceView();
    }

    /**
     * Notifies the keep-alive manager and the root view, and schedules the killable mark. It also
     * unregisters the download receiver, logging any error. If checkInactive answers, the process
     * is marked killable at once, whatever isColdLaunch is.
     */
    @Override
    protected void onDestroy() {
        LogUtils.logInfo(TAG, "onDestroy");
        AutoKillHelper.getInstance().onDestroy();
        GameFastChangeMenuManager.getInstance().hideMenu(4);
        GameAliveManager.notifyGameStop(GameLauncherActivity.this, GameRuntime.getInstance().getAppId(), ProcessUtils.getProcessId(), ProcessUtils.getCurrentProcessName());
        if (rootView != null) {
            rootView.onActivityDestroy();
        }
        scheduleAutoKill();
        super.onDestroy();
        if (downloadReceiver != null) {
            try {
                unregisterReceiver(downloadReceiver);
            } catch (Throwable e) {
                LogUtils.logError(TAG, "mDownloadProcessReceiver unregisterReceiver error", e);
            }
        }
        if (gameLifecycleHelper != null) {
            gameLifecycleHelper.onDestroy();
        }
        checkInactive(new LauncherManager.InactiveCallback() {
            @Override
            public void respond(boolean isColdLaunch) {
                AutoKillHelper.getInstance().setKillable(true);
            }
        });
    }

    /**
     * Marks the process killable on a worker thread after 3000 ms; both finish and onDestroy call
     * it.
     */
    private void scheduleAutoKill() {
        WorkerThread.runDelay(new Runnable() {
            @Override
            public void run() {
                AutoKillHelper.getInstance().setKillable(true);
            }
        }, 3000);
    }

    /**
     * Finishing takes two steps. The first call only asks the game to exit; the ExitCallback calls
     * finish again once the runtime is gone, and only then do super.finish and the task-close
     * animation run. The animation overrides the transition only when taskAnim is set and both
     * system animation ids resolve to a value above zero.
     */
    @Override
    public void finish() {
        if (!gameExited) {
            // 先通知游戏退出，游戏实际销毁才finish
            requestExit(new GameLauncherActivity.ExitCallback() {
                @Override
                public void onExit() {
                    finish();
                }
            });
        } else {
            super.finish();
            int taskCloseEnter = getResources().getIdentifier("task_close_enter", "anim", "android");
            int taskCloseExit = getResources().getIdentifier("task_close_exit", "anim","android");
            if (taskAnim && taskCloseEnter > 0 && taskCloseExit > 0) {
                overridePendingTransition(taskCloseEnter, taskCloseExit);
            } else {
                LogUtils.logDebug(TAG, "task_close_enter <= 0, mIsTaskAnim: " + taskAnim);
            }
        }
        // This runs in both steps, so one finish schedules the delayed killable mark twice.
        scheduleAutoKill();
    }

    /**
     * A null callback is ignored. The task moves to the back first. With a root view the exit is
     * asynchronous, and onRuntimeDestoryed runs the stored callback; without one, gameExited is
     * set and the callback runs at once.
     */
    public void requestExit(GameLauncherActivity.ExitCallback callback) {
        if (callback == null) {
            return;
        }
        exitCallback = callback;
        GameRuntime.getInstance().moveTaskToBack(this);

        if (rootView != null) {
            rootView.exitGame();
        } else {
            gameExited = true;
            callback.onExit();
        }
    }

    @Override
    public void onBackPressed() {
        LogUtils.logWarning(TAG, "onBackPressed");
        GameFastChangeMenuManager.getInstance().hideStrongAnim();

        // Before the runtime is created, every press reports the waiting time. Unless
        // ActionThrottle reports a repeated press, a toast is shown and the press stops there; a
        // repeated press kills the other games and carries on.
        if (runtimeState != STATE_RUNTIME_CREATED && mReportHelper != null) {
            mReportHelper.reportExitWaitingTime("00060|068", startTimeMillis, runtimeState);

            if (!ActionThrottle.isRepeatedIn2s()) {
                ToastUtils.makeToast(this, getString(R.string.exit_game_toast), Toast.LENGTH_SHORT).show();
                return;
            }
            GameFastChangeMenuManager.getInstance().killOtherGames(this.getClass().getSimpleName());
        }

        if (blackScreenHelper != null) {
            blackScreenHelper.hideLoadingView();
        }
        if (loadingPresenter != null) {
            loadingPresenter.reportRetryExit();
        }

        // handleBackPress consumes the press whenever a root view exists, so finishOnBack runs
        // only without one.
        if (handleBackPress()) {
            return;
        }
        finishOnBack();
    }

    /**
     * The game view handles the press first, then the proxy. If neither takes it, the game center
     * may be opened, and the task moves to the back instead of finishing. Returns false only when
     * there is no root view.
     */
    public boolean handleBackPress() {
        if (rootView != null) {
            if (rootView.onActivityBackPressed()) {
                return true;
            } else if (gameLifecycleHelper != null && gameLifecycleHelper
                    .onBackPressed()) {
                return true;
            }
            if (GameStartHelper.isQuitWakeMiniGameCenter()) {
                LogUtils.logInfo(TAG, "doBackPressed wakeUpRpkGameCenterIfNeeded isQuitWakeMiniGameCenter");
                boolean wakeGameCenterByScheme = GameStartHelper.gotoMiniGameCenterUri(getApplicationContext(), "main", "com.vivo.hybrid", "placeAd");
                if (!wakeGameCenterByScheme) {
                    GameStartHelper.gotoQuickGameCenter(getApplicationContext(), "index", "com.vivo.hybrid", "placeAd");
                }
            }
            GameRuntime.getInstance().moveTaskToBack(this);
            return true;
        }
        return false;
    }

    /**
     * Opens the game center with the source type, or "placeAd" when there is no source, but only
     * if configured; then it performs the default back handling.
     */
    public void finishOnBack() {
        if (GameStartHelper.isQuitWakeMiniGameCenter()) {
            LogUtils.logInfo(TAG, "doBackPressed wakeUpRpkGameCenterIfNeeded isQuitWakeMiniGameCenter");
            boolean wakeGameCenterByScheme = GameStartHelper.gotoMiniGameCenterUri(getApplicationContext(), "main", "com.vivo.hybrid",
                    this.mSource != null ? this.mSource.getType() : "placeAd");
            if (!wakeGameCenterByScheme) {
                GameStartHelper.gotoQuickGameCenter(getApplicationContext(), "index", "com.vivo.hybrid",
                        this.mSource != null ? this.mSource.getType() : "placeAd");
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (rootView != null) {
            rootView.onActivityResult(requestCode, resultCode, data);
        }
        LocalVideoHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (rootView != null) {
            rootView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Null until the root view exists, then the root view's app id.
     */
    @Override
    public String getRunningPackage() {
        if (rootView == null) {
            return null;
        }
        return rootView.getAppId();
    }

    /**
     * A reload chosen by shouldReload ends the handling. Otherwise a ready game reloads and any
     * other case goes to the base handler. In both cases the failure is reported, the fail view
     * shown, the splash ad marked and the red packet paused and disabled.
     */
    @Override
    protected void onPackageInstallFailed(String packageName, int requestCode, int errorCode) {
        LogUtils.logInfo(TAG, "onPackageInstallFailed packageName:" + packageName + " errorCode:" + errorCode);
        if (shouldReload(packageName, errorCode)) {
            reload();
            LogUtils.logInfo(TAG, "onPackageInstallFailed reload");
            return;
        }
        if (isGameReady()) {
            reload();
        } else {
            super.onPackageInstallFailed(packageName, requestCode, errorCode);
        }
        Map<String, String> map = new HashMap<>();
        map.put("package", packageName);
        map.put("scene", "1");
        GameReportHelper.reportSingle(this, "00062|068", map, true);
        if (loadingPresenter != null) {
            loadingPresenter.showFailView(errorCode);
        }
        launchReporter.updateAdState(false, true);
        if (redPacketView != null) {
            redPacketView.pause();
            redPacketView.disable();
        }
    }

    /**
     * Never reloads when the source type is applyUpdate. Otherwise it reloads only when
     * mInstallStatus is 1 and the error code is neither 301 nor 109; for example, status 1 with
     * error 500 gives true, and error 301 gives false. 301 is also the code checkSoldOut passes to
     * showFailView.
     */
    private boolean shouldReload(String packageName, int errorCode) {
        if (mSource != null && TextUtils.equals(mSource.getType(), "applyUpdate")) {
            return false;
        }
        return mInstallStatus == 1 && errorCode != 301 && errorCode != 109;
    }

    /**
     * Focus changes go only to the proxy.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (gameLifecycleHelper != null) {
            gameLifecycleHelper.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * 设置屏幕方向
     *
     * @param orientation 方向字符串
     */
    public void setOrientation(String orientation) {
        // Only "portrait" and "landscape" change anything, and only when the requested orientation
        // differs. Portrait also clears the runtime's landscape flag; landscape leaves that flag
        // to the callers, which set it themselves.
        LogUtils.logInfo(TAG, "setOrientation: orientation=" + orientation);
        if ("portrait".equals(orientation) && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            GameRuntime.getInstance().setLand(false);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if ("landscape".equals(orientation) && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * The root view calls this once the runtime can render. The state moves to RUNTIME_READY and
     * the loading view hides. The render time, now minus packageReadyNanos, is saved, touch
     * optimisation is queried, and the update check runs unless debug is open.
     */
    @Override
    public void onRuntimeReady() {
        runtimeState = STATE_RUNTIME_READY;
        loadingPresenter.hideLoadingView("RUNTIME_READY");
        renderStartNanos = System.nanoTime();
        renderDuration = renderStartNanos - packageReadyNanos;
        GameHybridPerformanceManager.getDefault().getPerformanceByPkgName(getPackage()).saveRenderTime(packageReadyNanos, renderStartNanos);
        applyTouchOptimization();
        if (!DebugManager.getInstance().isDebugOpen()) {
            checkGameUpdate();
        }
        LogUtils.logInfo(TAG, "onRuntimeReady end time:" + System.currentTimeMillis());
    }

    @Override
    public void onBlackScreenFeedback() {
        if (blackScreenHelper == null) {
            blackScreenHelper = new BlackScreenMonitor(this, getPackage());
        }
        blackScreenHelper.showNetworkProblemView();
    }

    /**
     * Clearing the monitor lets a later black screen start fresh.
     */
    @Override
    public void onBlackScreenRecovery() {
        if (blackScreenHelper != null) {
            blackScreenHelper.reportLoadingDismissed();
            blackScreenHelper.hideLoadingView();
            blackScreenHelper = null;
        }
    }

    /**
     * The one-time setup runs only on the first call; the success reporting runs on every call
     * with success set. When the splash ad is still showing, onGameReadyToShow is not called here.
     */
    @Override
    public void onRuntimeCreated(boolean success) {
        if (!runtimeCreated) {
            runtimeCreated = true;
            launchReporter.updateAdState(false, true);
            loadingPresenter.completeProgress();
            WuKongTaskReporter.runWuKongTask(gameStartPath);
            runtimeState = STATE_RUNTIME_CREATED;
            loadingPresenter.hideLoadingView("RUNTIME_CREATED");
            // Without an AppInfo, the setup stops after the loading view is hidden, so no menu,
            // red packet or attached game view appears.
            if (appInfo == null) {
                return;
            }
            if (!launchReporter.isSplashShowing()) {
                onGameReadyToShow(mAppId);
            }

            RedPacketManager.getInstance().showRedPacket(this);

            attachGameView();
            PendantManager.getInstance().setHidden(false);
            loadingPresenter.checkSoldOutDialog();
            GameHangingHelper.getInstance().registerHomeKeyReceiver(this, GameRuntime.getInstance().isLand(), mAppId);
        }

        if (success) {
            LogUtils.logInfo(TAG, "onRuntimeCreated end time:" + System.currentTimeMillis());
            mReportHelper.reportLaunchResult(getPackage(), true, 0, startTimeMillis,
                    mIsFirstLaunch, mLaunchMode, appInfo.getVersionCode(), mIsVirtualPkg, mVirtualPkgName);
            reportLaunchTime();
            mIsFirstLaunch = false;
            // 游戏启动结束，通知手游中心
            Intent intent = new Intent("com.vivo.hybrid.action.GAME_RUNTIME_CREATED");
            intent.setPackage("com.vivo.minigamecenter");
            intent.putExtra("app_packag", mAppId);
            try {
                sendBroadcast(intent);
            } catch (Exception e) {
                LogUtils.logError(TAG, "GAME_RUNTIME_CREATED broadCast error", e);
            }
            updateFoldableConfig();
        }
    }

    /**
     * 显示隐私协议更新通知，并记录隐私协议版本号
     */
    public void showPrivacyNotification() {
        // Shown once per privacy version. It is skipped when the stored version matches, or when
        // there is no privacy setting and UEIP v3 was not shown. Otherwise it posts the
        // notification and writes the version into secure settings.
        if (HybridUtils.isPrivacyVersionCurrent((Context) this)) { // 已经弹过最新的隐私协议更新弹窗
            LogUtils.logInfo(TAG, "showPrivacyNoti,match version");
            return;
        }
        if (!HybridUtils.hasPrivacySetting((Context) this)
                && AppPrefs.getShowUeipV3((Context) this) == 0) { // 本次不需要弹最新的隐私协议更新弹窗
            LogUtils.logInfo(TAG, "showPrivacyNoti,ueip not shown");
            return;
        }
        LogUtils.logInfo(TAG, "show privacy update notification");
        final Intent intent = new Intent("com.vivo.hybrid.action.VIEW_PRIVACY_DETAIL");
        intent.setPackage(getPackageName());
        intent.putExtra("source", LauncherActivity.class.getSimpleName());
        final PendingIntent pending = PendingIntent.getActivity(this, 0,
                intent,
                134217728 | 67108864);
        final Notification.Builder builder = new Notification.Builder((Context) this)
                .setContentTitle(getString(R.string.privacy_noti_title))
                .setStyle(new Notification.BigTextStyle()
                        .bigText(getString(R.string.privacy_noti_content)))
                .setContentText(getString(R.string.privacy_noti_content))
                .setContentIntent(pending).setAutoCancel(true).setPriority(-1)
                .setShowWhen(false);
        final double osVersion = SystemPropertiesUtils.getOsVersion();
        // A known OS version of 9.0 or higher uses the summary-icon extra; older or unknown (-1)
        // versions get ticker text and an icon chosen by SDK level.
        if (osVersion != -1.0 && !(osVersion < 9.0)) {
            Bundle extras = new Bundle();
            extras.putInt("vivo.summaryIconRes", R.drawable.quick_summary_icon);
            builder.setExtras(extras).setSmallIcon(R.drawable.quick_small_icon_transparent);
        }
        else {
            builder.setTicker(
                    GameRuntime.getInstance().getAppId() + ":" + getString(R.string.hybrid_app_name));
            builder.setSmallIcon(
                    (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) ? getApplicationInfo().icon : R.drawable.quick_summary_icon);
        }
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification must name a channel, so a low-importance channel is
        // created first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("channel.system.notification",
                    this.getResources().getString(R.string.features_notification_channel_default),
                    NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId("channel.system.notification");
        }
        // Notification id 0 means a repeated post replaces the earlier one.
        notificationManager.notify(0, builder.getNotification());
        Settings.Secure.putInt(this.getContentResolver(), "hybrid_privacy_version", 20240709);
    }


    /**
     * Runs only on pads or pad-like fold screens. On a background executor it works out whether
     * the manifest asks for a full-screen fold or pad layout. When that differs from the saved
     * game_manifest_nex_foldable, the saved game_nex_foldable is removed before both values are
     * rewritten. Example: saved true, now false, so the old choice is cleared and then recomputed
     * by isGameFoldable.
     */
    public void updateFoldableConfig() {
        if (!GameScreenUtils.isVivoPad() && !GameScreenUtils.isDeviceFoldAndScreenAsPad(this)) {
            return;
        }
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                // Skips the write when the activity is already going away by the time the task
                // runs.
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                MMKV sp = GameMMKVStore.getPlatformMMKVByContext(GameLauncherActivity.this, mAppId);
                boolean isPad = appInfo.isPad() && GameScreenUtils.isVivoPad();
                boolean isFullScreenFold = GameScreenUtils.isDeviceFoldAndScreenAsPad(GameLauncherActivity.this)
                        && (appInfo.isFold() || GameConfig.getInstance()
                        .getString("foldFullScreenGameList", "").contains(mAppId));

                boolean createdFromManifest = isFullScreenFold || isPad;
                // 清单中的折叠屏配置变化时清除已保存的折叠状态
                if (sp.contains("game_manifest_nex_foldable") && sp.decodeBool("game_manifest_nex_foldable", false) != createdFromManifest) {
                    sp.remove("game_nex_foldable");
                }
                boolean foldable = GameScreenUtils.isGameFoldable(GameLauncherActivity.this, mAppId);
                sp.encode("game_manifest_nex_foldable", createdFromManifest);
                sp.encode("game_nex_foldable", foldable);
            }
        });
    }

    public void attachGameView() {
        if (gameLifecycleHelper != null) {
            gameLifecycleHelper.attach(gameContentLayout);
        }
    }

    /**
     * Shows fail view 301 when the saved sold-out flag is set and no error view is already
     * showing.
     */
    public void checkSoldOut() {
        MMKV sp = GameMMKVStore.getPlatformMMKVByContext(this, mAppId);
        boolean isSoldOut = sp.decodeBool("game_sold_out_state", false);
        if (loadingPresenter != null && isSoldOut && !loadingPresenter.isErrorShowing()) {
            loadingPresenter.showFailView(301);
        }
    }

    /**
     * Skips apps whose minimum platform version is 1200 or lower. Otherwise it marks an upgrade as
     * pending and sends the request. Response 201 finishes the activity and 0 clears the pending
     * flag; any other code leaves it set, so onResume retries after a stop.
     */
    public void checkHybridUpgrade(AppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        if (appInfo.getMinPlatformVersion() <= 1200) {
            LogUtils.logInfo(TAG, "getMinPlatformVersion:" + appInfo.getMinPlatformVersion());
            return;
        }
        upgradeRequested = true;
        Request request = new Request("checkHybridUpgrade");
        request.addParam("byUser", true);
        request.addParam("updateSource", "version_fail_new");
        Hybrid.execute(this, request, new Hybrid.Callback() {
            @Override
            public void callback(int responseCode, String responseJson) {
                try {
                    LogUtils.logInfo(TAG, "checkHybridUpgrade responseCode:" + responseCode);
                    if (responseCode == 201) {
                        finish();
                        return;
                    }
                    if (responseCode == 0) {
                        upgradeRequested = false;
                    }
                    if (TextUtils.isEmpty(responseJson)) {
                        LogUtils.logInfo(TAG, "checkHybridUpgrade responseJson is null");
                        return;
                    }
                    LogUtils.logInfo(TAG, "checkHybridUpgrade responseJson:" + responseJson);
                } catch (Exception e) {
                    LogUtils.logError(TAG, "onCheckUpdateByUser failed!", e);
                }
            }
        }, 600000);
    }

    /**
     * An empty app id does nothing. Otherwise the splash container is removed and the field
     * cleared, then the fast-change menu, the ad-privilege dialog and the back presenter are
     * shown.
     */
    public void onGameReadyToShow(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        ViewUtils.removeView(this, splashAdContainer);
        splashAdContainer = null;
        GameFastChangeMenuManager.getInstance().showMenu(appId, false, this, rootView, this.getClass().getSimpleName());
        GameAdPrivilegeManager.getInstance().showAdPrivilegeAndNoticeDialog(this);
        if (backPresenter != null) {
            backPresenter.show(getIntent(), getGameView());
        }
    }

    /**
     * Does nothing until appInfo is set by onPackageReady; loadCachedAppInfo sets only its local
     * copy.
     */
    private void resumeFastChangeMenu() {
        if (appInfo != null) {
            GameFastChangeMenuManager.getInstance().resumeMenu(appInfo.getPackage(), this, rootView);
        }
    }

    /**
     * Sets gameExited, then runs the pending exit callback unless the activity is already
     * finishing; that callback re-enters finish, which now reaches super.finish.
     */
    @Override
    public void onRuntimeDestoryed() {
        gameExited = true;
        if (!isFinishing() && exitCallback != null) {
            exitCallback.onExit();
        }
    }

    /**
     * 上报启动时间
     */
    public void reportLaunchTime() {
        // Reports only once. launchDuration is now minus renderStartNanos; for example, a render
        // start at 5.0e9 ns and now at 6.2e9 ns give 1.2e9 ns. The source comes from the
        // runtime.source system property, with empty strings when it is missing.
        if (launchTimeReported) {
            return;
        }
        launchDuration = System.nanoTime() - renderStartNanos;
        Source newSource = Source.fromJson(System.getProperty("runtime.source"));
        GameLauncherReportHelper.reportLaunchTime(
                this,
                getPackage(),
                newSource != null ? newSource.getPackageName() : "",
                newSource != null ? newSource.getType() : "",
                renderDuration,
                launchDuration,
                renderStartNanos,
                false
        );
        launchTimeReported = true;
    }

    /**
     * The virtual package name is checked only when the launch is both virtual and ready-launch;
     * otherwise the app id is checked.
     */
    private void checkGameUpdate() {
        if (mIsVirtualPkg && mIsReadyLaunch) {
            GameDistributionManager.getInstance().checkUpdate(mVirtualPkgName);
        } else {
            GameDistributionManager.getInstance().checkUpdate(mAppId);
        }
    }

    /**
     * Queries the hybrid service for this package. Only response 0 with shouldOptimizeTouch equal
     * to 1 turns optimisation on; a missing key defaults to 2, which leaves it off.
     */
    private void applyTouchOptimization() {
        if (appInfo == null || isFinishing()) {
            return;
        }
        Request request = new Request("getHybridApp");
        request.addParam("packageName", appInfo.getPackage());
        Hybrid.execute(this, request, new Hybrid.Callback() {
            @Override
            public void callback(int responseCode, String responseJson) {
                if (rootView == null || TextUtils.isEmpty(responseJson)) {
                    return;
                }
                GameGLSurfaceView glSurfaceView = rootView.getGameGlSurfaceView();
                if (glSurfaceView == null) {
                    return;
                }
                try {
                    if (responseCode == 0) {
                        if (new JSONObject(responseJson).optInt("shouldOptimizeTouch", 2) == 1) {
                            glSurfaceView.setShouldOptimizeTouch(true);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.logInfo(TAG, "getTouchOptimize error :" + e.getMessage());
                }
            }
        });
    }

    /**
     * Progress comes from the download receiver (20 to 90), the preview (20) and package-ready
     * (95); it is ignored until the loading presenter exists.
     */
    @Override
    public void onLoadingProcess(int progress, boolean loadingFinished) {
        if (loadingPresenter != null) {
            loadingPresenter.setProgress(progress, loadingFinished);
        }
    }

    /**
     * 打印生命周期日志
     */
    private void logEvent(String eventName) {
        // Reads EXTRA_APP and START_TIME from the launching intent.
        Intent intent = getIntent();
        if (intent != null) {
            LogUtils.logInfo(TAG, "GameLauncherActivity " + eventName + " time:" + System.currentTimeMillis() + " appId=" + intent.getStringExtra("EXTRA_APP") + " startTime=" + intent.getStringExtra("START_TIME"));
        } else {
            LogUtils.logInfo(TAG, "GameLauncherActivity " + eventName + " time:" + System.currentTimeMillis() + " no intent");
        }
    }

    /**
     * Empty subclasses: Game0 to Game4 and GameLand0 to GameLand4 differ from this class only by
     * name.
     */
    public static class Game0 extends GameLauncherActivity {
    }

    public static class Game1 extends GameLauncherActivity {
    }

    public static class Game2 extends GameLauncherActivity {
    }

    public static class Game3 extends GameLauncherActivity {
    }

    public static class Game4 extends GameLauncherActivity {
    }

    public static class GameLand0 extends GameLauncherActivity {
    }

    public static class GameLand1 extends GameLauncherActivity {
    }

    public static class GameLand2 extends GameLauncherActivity {
    }

    public static class GameLand3 extends GameLauncherActivity {
    }

    public static class GameLand4 extends GameLauncherActivity {
    }

    /**
     * finish passes one of these to requestExit so it can call itself again once the game has
     * exited.
     */
    public interface ExitCallback {
        void onExit();
    }
}
