/*
 * Runs one game per process by tying a host Activity or Context to a JavaScript engine thread, the
 * feature manager and the native render callbacks. The native layer calls the static native* and
 * javaScriptExceptionCallback entry points: "inited" builds the JS environment, "created"
 * registers modules and then starts the game script. Until the JS runtime counts as created,
 * scripts, function calls and runnables are queued, guarded by one shared lock, and replayed once
 * it is. A main-looper Handler runs black-screen timeouts, feedback and loading toasts, and a
 * rendered first frame cancels them. Activity lifecycle calls fan out to registered listeners and
 * pause or resume whatever launch delay remains.
 */
package com.vivo.hybrid.game.jsruntime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.cocos.game.JNI;
import com.cocos.game.utils.CustomPhoneStateUtil;
import com.cocos.game.utils.GameLoadSubpackageUtil;
import com.vivo.hybrid.common.diagnostics.CrashSdkManager;
import com.vivo.hybrid.game.GameRootView;
import com.vivo.hybrid.game.card.GameCardHookActivity;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.dialog.GameExceptionDialog;
import com.vivo.hybrid.game.dialog.GameFoldAdapterDialog;
import com.vivo.hybrid.game.feature.GameFeatureSet;
import com.vivo.hybrid.game.feature.GameLifecycleListener;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.feature.ad.adcontrol.control.GameAdControlManager;
import com.vivo.hybrid.game.feature.ad.adcontrol.privilege.GameAdPrivilegeManager;
import com.vivo.hybrid.game.feature.ad.localvideo.LocalVideoHelper;
import com.vivo.hybrid.game.feature.media.alliance.imagepicker.tools.Utils;
import com.vivo.hybrid.game.feature.service.pay.GamePayRepeatReminder;
import com.vivo.hybrid.game.feature.service.pay.task.GamePayTaskManager;
import com.vivo.hybrid.game.inspector.V8Inspector;
import com.vivo.hybrid.game.jsruntime.permission.GameRuntimePermissionProviderImpl;
import com.vivo.hybrid.game.jsruntime.faq.FixStateRecorder;
import com.vivo.hybrid.game.jsruntime.faq.FaqStatisticsManager;
import com.vivo.hybrid.game.jsruntime.faq.GameNoticeManager;
import com.vivo.hybrid.game.jsruntime.faq.JsExceptionRecorder;
import com.vivo.hybrid.game.jsruntime.image.ImageScaleOpt;
import com.vivo.hybrid.game.jsruntime.log.JsStackReporter;
import com.vivo.hybrid.game.jsruntime.nettip.NetworkMonitorManager;
import com.vivo.hybrid.game.jsruntime.turbo.GameMultiTurboManager;
import com.vivo.hybrid.game.runtime.LauncherManager;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.analytics.GameRuntimeReportHelper;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLaunchParamManager;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLauncherReportHelper;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.apps.GameVirtualPkgManager;
import com.vivo.hybrid.game.runtime.distribution.subpackage.GameSubPkgLoader;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.bridge.FeatureManager;
import com.vivo.hybrid.game.runtime.hapjs.bridge.FeatureMap;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.GameCardUtils;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.runtime.GameProviderManager;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.CommonAsyncTask;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.JsExecuteTask;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.runtime.rating.GameRatingManager;
import com.vivo.hybrid.game.runtime.realname.RealNameManager;
import com.vivo.hybrid.game.runtime.realname.shieldapp.ShieldAppRealNameManager;
import com.vivo.hybrid.game.utils.AutoKillHelper;
import com.vivo.hybrid.game.utils.AiDataSender;
import com.vivo.hybrid.game.utils.GameCrashCallback;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.utils.LogBridge;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.utils.callback.RequestSender;
import com.vivo.hybrid.game.utils.callback.ResponseCallback;
import com.vivo.hybrid.game.utils.diskcache.DiskCacheManager;
import com.vivo.hybrid.game.view.LoadingOverlay;
import com.vivo.hybrid.game.jumpswitch.SwitchViewCallback;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton reached through getInstance; static native entry points and many helpers
 * read its state through that instance rather than through a passed reference.
 */
public class GameRuntime {
    private static final String TAG = "GameRuntime";
    /**
     * Loading progress value sent to the loading listener when onGameRuntimeCreated reports the
     * runtime ready through onRuntimeReady.
     */
    public static final int GAME_RUNTIME_CREATE_PROCESS = 99;
    private static GameRuntime sGameRuntime;
    /**
     * Guards the check of mJsRuntimeCreated together with adding to the pending queues, and
     * onGameRuntimeCreated holds it while draining those queues, so nothing can be queued after
     * the drain and then never run.
     */
    private static final Object sJsThreadLock = new Object();
    /**
     * Black-screen timeout in milliseconds (10 s), used when the first-download option for the app
     * reads "0"; it is also the fallback delay when onGameRuntimeCreated fails.
     */
    private static final int BLACKSCREEN_TIME = 10 * 1000;
    /**
     * Default black-screen timeout in milliseconds (25 s), used when the app is not Unity and the
     * first-download option is anything other than "0".
     */
    private static final int FIRST_BLACKSCREEN_TIME = 25 * 1000;
    /**
     * Black-screen timeout in milliseconds (120 s) for Unity games, checked before the
     * first-download option so it always wins for them.
     */
    private static final int UNITY_BLACKSCREEN_TIME = 120 * 1000;

    /**
     * Open modes are bit values: OPEN_MODE_ALL is 1 | 2 = 3, while getOpenMode itself only ever
     * returns 1, 2 or 4.
     */
    public static final int OPEN_MODE_ENGINE = 1;
    public static final int OPEN_MODE_OFFSCREEN = 2;
    public static final int OPEN_MODE_ALL = OPEN_MODE_ENGINE | OPEN_MODE_OFFSCREEN;
    public static final int OPEN_MODE_CARD = 4;

    private AppInfo mAppInfo;
    private String mUnionAccountInfo;
    private String mApplicationId;
    private ScriptExecutor mJsExecutor;
    public volatile boolean mSurfaceViewCreated;
    private GameRootView.GameRuntimeListener mGameRuntimeListener;
    private GameRootView.LoadingProcessListener mLoadingProcessListener;
    private String mUserAgent;
    private String mAdOrigin;
    private GameJsRegister mGameJsRegister;
    private Activity mActivity;
    private Context mContext;
    private String mAppId = "";
    private String mVirtualAppId = "";
    private ApplicationContext mApplicationContext;
    private ErrorCallback mJsRuntimeCallback;
    private CacheChecker mFileLoader;
    private FeatureManager mFM;
    private GameRootView mGameRootView;
    private boolean mKeepLive;
    private SwitchViewCallback mOfsView;
    private boolean isOffscreenRenderMode = false;

    /**
     * Zero means normal loading; the long-loading toast in handleDelayEvent is only shown while
     * this stays 0.
     */
    private int mLoadingType = 0;
    private int mHostWidth;
    private int mHostHeight;
    private float mTouchUpX;
    private float mTouchUpY;
    private long mTouchTime;
    private boolean mIsCustomizeLoading;
    private boolean mIsLand;
    private boolean mRunningInBackground;
    private long mGameStartTimestamp;
    protected int mScreenWidth;
    protected int mScreenHeight;

    /**
     * Set once the first JS exception has been reported, so showExceptionDialog reports at most
     * once per runtime; shouldBackRunning also refuses background running once it is set.
     */
    private AtomicBoolean mIsExceptionReport = new AtomicBoolean(false);
    private AtomicBoolean mIsExceptionShow = new AtomicBoolean(false);
    /**
     * Time the exception dialog was last shown, or 0 when none is pending;
     * javaScriptExceptionCallback re-enables JS exception display once 10 s have passed since this
     * time.
     */
    private long mExceptionDialogLastTime;

    /**
     * One subpackage loader per namespace, created on first request and removed by
     * onLoadSubpackageComplete; onActivityResume re-triggers every loader still present.
     */
    private Map<String, GameSubPkgLoader> mLoadSubpackageListeners = new ConcurrentHashMap<>();
    private AtomicBoolean mIsUnityCanRun = new AtomicBoolean(true);
    /**
     * Becomes true only inside onGameRuntimeCreated once launch is allowed; until then the JS
     * entry points queue their work instead of executing it.
     */
    private AtomicBoolean mJsRuntimeCreated = new AtomicBoolean(false);
    /**
     * Queues filled by evaluateVoidJavascript and executeJavascriptFunction before the runtime
     * exists; they are replayed in order and then cleared by onGameRuntimeCreated.
     */
    private List<String> mPendingJavascriptCommands = new CopyOnWriteArrayList<>();
    private Map<Object, String> mPendingJavascriptInterfaces = new ConcurrentHashMap<>();
    private List<Pair<String, ParamsObject>> mPendingJsFunctions = new CopyOnWriteArrayList<>();
    private Set<LifecycleListener> mListeners = new CopyOnWriteArraySet<>();

    private AtomicBoolean mIsFinishing = new AtomicBoolean(false);
    /**
     * mLaunchState is set by the host through setLaunchState; mRuntimeState records that the
     * runtime reported creation while launch was not yet allowed, so nativeGameRuntimeRecreated
     * can run the creation steps again later.
     */
    private AtomicBoolean mLaunchState = new AtomicBoolean(false);
    private AtomicBoolean mRuntimeState = new AtomicBoolean(false);
    private Source mStartSource;
    private Source mLaunchSource;

    /**
     * Bound to the main looper in the constructor, so every black-screen timer posted in
     * handleDelayEvent runs on the UI thread; removeCallbacksAndMessages(null) on it cancels all
     * of them at once.
     */
    private Handler mHandler;
    private boolean isFirstFrameShow = false;
    private boolean mIsFirstFrameRefresh = false;
    private boolean mIsNativeFirstFrameShow = false;
    /**
     * mPendingRunables holds JS-thread work submitted in engine mode before the surface exists;
     * mWorkerPendingRunables is drained and cleared by nativeRunWorkerFunction.
     */
    private List<Runnable> mPendingRunables = new CopyOnWriteArrayList<>();
    private List<Runnable> mWorkerPendingRunables = new CopyOnWriteArrayList<>();
    private LogBridge mPlatformLogHandler;
    /**
     * Alternates between load and leave reports in sendData so each report is sent only once per
     * start/stop cycle.
     */
    private boolean mIsLoaded = false;
    private volatile boolean mIsGameFrontRunning = true;

    private CustomPhoneStateUtil mPhoneStateListener;
    public boolean mIsActivityPause = false;
    public boolean mIsFoldScreenLand = false;
    public boolean mIsFoldScreenCrop = false;
    public boolean mIsUnityScreen = false;
    public String mUnityVersion = "";
    private boolean mIsRealnameShow;
    /**
     * One-shot guard for running the game entry script: onGameRuntimeCreated sets it and the
     * JS-thread task consumes it with getAndSet(false).
     */
    private AtomicBoolean mNeedRunGameJS = new AtomicBoolean(true);
    private boolean mIsOpenMenu = true;
    private boolean mIsServiceForeground = false;
    private boolean mIsBrowser = false;
    /**
     * Remaining black-screen timeout in milliseconds; onActivityPause shortens it by the time
     * already spent, and mIsLaunchDelayStop tells onActivityResume to reschedule with what is
     * left.
     */
    private long mLaunchDelayTime;
    private boolean mIsLaunchDelayStop;
    private boolean mIsGameHanging;
    private boolean mIsFoldAsPad;
    private volatile boolean mIsBackRunning;
    private GameFoldAdapterDialog mGameFoldAdapterOsDialog;

    /**
     * Installs the shared feature map and creates the main-looper Handler; the constructor is
     * private so instances come only from getInstance.
     */
    private GameRuntime() {
        FeatureMap.setFeatureMap(GameFeatureSet.getInstance().getFeatureMap());
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Lazily creates the singleton under the class lock; nothing shown here ever resets it, so the
     * same instance serves every later setup call.
     */
    public static synchronized GameRuntime getInstance() {
        if (sGameRuntime == null) {
            sGameRuntime = new GameRuntime();
        }

        return sGameRuntime;
    }

    /**
     * Minimal initialisation without an Activity: only the context, JS executor, user agent, app
     * info and a feature manager using the context's class loader are set. mFileLoader stays null,
     * which onGameRuntimeCreated handles by building a CacheChecker from mContext.
     */
    public void preInit(Context context, JsThreadExecutor jsThreadExecutor, AppInfo appInfo, String userAgent) {
        mContext = context;
        mJsExecutor = new ScriptExecutor(jsThreadExecutor);
        mUserAgent = userAgent;
        mAppInfo = appInfo;

        mFM = new FeatureManager(mContext.getClassLoader());
    }

    /**
     * Full setup for an engine or card game hosted in a GameRootView. Channel info is queried with
     * the raw package name before a card's id is replaced by its full card name, and
     * RootPathContext and CacheChecker are then built with that final id. Start source parsing,
     * real-name and rating init, config requests and the load report run on a background executor
     * after the fields are assigned, since parseStartSource reads mActivity and mAppId.
     */
    public void setup(Activity activity, JsThreadExecutor jsThreadExecutor,
            AppInfo appInfo, GameRootView gameRootView, String userAgent) {
        mActivity = activity;
        mContext = mActivity;
        mAppId = appInfo.getPackage();
        mIsFoldAsPad = GameScreenUtils.isDeviceFoldAndScreenAsPad(mActivity);
        initGameChannelInfo(mActivity, mAppId);
        if (isGameCard()) {
            mAppId = GameCardUtils.getGameCardFullName(mAppId);
        }
        mAppInfo = appInfo;
        mApplicationContext = new RootPathContext(mActivity, mAppId);
        mGameRootView = gameRootView;
        mUserAgent = userAgent;
        mJsExecutor = new ScriptExecutor(jsThreadExecutor);
        mFileLoader = new CacheChecker(activity, mAppId);
        FeatureMap.setFeatureMap(GameFeatureSet.getInstance().getFeatureMap());
        mFM = new FeatureManager(mActivity.getClassLoader());
        mPhoneStateListener = new CustomPhoneStateUtil(activity);

        GameProviderManager.getDefault().addProvider("game_permission",
                new GameRuntimePermissionProviderImpl(mActivity.getApplicationContext(), false));
        mGameStartTimestamp = System.currentTimeMillis();

        // unity游戏使用更长的黑屏超时时间
        mLaunchDelayTime = (mAppInfo != null && mAppInfo.isUnity()) ?
                UNITY_BLACKSCREEN_TIME :
                ("0".equals(GameLaunchParamManager.getInstance().getFirstDlByOption(mAppId))) ? BLACKSCREEN_TIME : FIRST_BLACKSCREEN_TIME;
        mPlatformLogHandler = new LogBridge();
        JsExceptionRecorder.getInstance().init();
        FixStateRecorder.getInstance().init(mActivity, mAppId);
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                parseStartSource();
                if (!getInstance().isGameCard()) {
                    RealNameManager.getInstance().init(mActivity);
                    GameRatingManager.getInstance().init(mActivity);
                }
                requestGameConfigs();
                sendData(0);
                V8Inspector.getInstance().onRefreshGameLocalStorage();
                LocalVideoHelper.getInstance().requestLocalVideoDelay();
            }
        });
    }

    /**
     * Setup variant that takes an explicit appId and an ErrorCallback, which showExceptionDialog
     * later invokes with a RuntimeException. Unlike the GameRootView variant, it does all of its
     * work synchronously on the calling thread. sendData(0) comes right after mAppInfo is assigned
     * because sendData does nothing while the app info is null.
     */
    public void setup(Activity activity, JsThreadExecutor jsThreadExecutor,
            String appId, AppInfo appInfo, ErrorCallback callback, String userAgent) {
        mActivity = activity;
        mContext = mActivity;
        mAppId = appId;
        initGameChannelInfo(activity, appId);
        mAppInfo = appInfo;
        sendData(0);
        mApplicationContext = new RootPathContext(mActivity, mAppId);
        mJsRuntimeCallback = callback;
        mUserAgent = userAgent;
        mJsExecutor = new ScriptExecutor(jsThreadExecutor);
        mFileLoader = new CacheChecker(activity, mAppId);
        FeatureMap.setFeatureMap(GameFeatureSet.getInstance().getFeatureMap());
        mFM = new FeatureManager(mActivity.getClassLoader());
        mPhoneStateListener = new CustomPhoneStateUtil(activity);

        GameProviderManager.getDefault().addProvider("game_permission",
                new GameRuntimePermissionProviderImpl(mActivity.getApplicationContext(), false));
        mGameStartTimestamp = System.currentTimeMillis();
        mAdOrigin = LauncherManager.getAdOriginCompat(mAppId, null);
        GameAdControlManager.getInstance().setAdControlStartDelay(new ApplicationContext(mActivity, mAppId));
        requestGameConfigs();
        RealNameManager.getInstance().init(mActivity);
        ShieldAppRealNameManager.getInstance().preInit(activity);
        ShieldAppRealNameManager.getInstance().init(mAppId, mActivity);
        LocalVideoHelper.getInstance().requestLocalVideoDelay();
    }

    /**
     * Asks the hybrid service asynchronously for the app's channel info. Only result code 0 is
     * parsed, and the channelInfo field is stored through setChannelInfo; other codes and parse
     * failures leave mChannelInfo unchanged. A failure to build the JSON parameter is only
     * printed, and the request is still sent.
     */
    private void initGameChannelInfo(Context mContext, String appId) {
        Request request = new Request("gameSQHelper");
        request.addParam("SQAction", "queryGameChannelInfo");
        JSONObject object = new JSONObject();
        try {
            object.put("appId", appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.addParam("SQParams", object.toString());
        Hybrid.execute(mContext, request, new Hybrid.Callback() {
            @Override
            public void callback(int i, String s) {
                if (i == 0) {
                    try {
                        JSONObject object = new JSONObject(s);
                        String info = object.optString("channelInfo");
                        getInstance().setChannelInfo(info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds the start source from the JSON in the runtime.source system property. If none is set,
     * it falls back to a Source naming the host package, whose type is taken from the host
     * Activity's intent only when the current Activity is a card hook wrapping an Activity. The
     * first source seen is kept as the launch source, and the ad origin is derived from the
     * current one.
     */
    private void parseStartSource() {
        // 在没有下载拉起时，source从宿主应用获取作为渠道来源
        mStartSource = Source.fromJson(System.getProperty("runtime.source"));
        if (mStartSource == null) {
            mStartSource = new Source();
            mStartSource.setPackageName(mActivity.getPackageName());
            Intent intent;
            if (getActivity() instanceof GameCardHookActivity && ((GameCardHookActivity) getActivity()).getHostContext() instanceof Activity) {
                intent = ((Activity) ((GameCardHookActivity) getActivity()).getHostContext()).getIntent();
            } else {
                intent = null;
            }
            if (intent != null) {
                mStartSource.setType(intent.getStringExtra("extra_launcher_scene"));
            }
        }
        // 如果没有启动源
        if (mStartSource == null) {
            return;
        }
        // 记录下首次游戏启动来源
        if (mLaunchSource == null) {
            mLaunchSource = mStartSource;
        }
        mAdOrigin = LauncherManager.getAdOriginCompat(mAppId, mStartSource);
    }

    public String getAdOrigin() {
        return mAdOrigin;
    }

    /**
     * Only decides fluency mode, from remote config and device memory; see isFluencyMode(Context).
     */
    private void requestGameConfigs() {
        // 流畅模式
        setFluencyMode(isFluencyMode(mActivity));
    }

    /**
     * 设置视图宽高
     */
    public void setHostWidth(int width, int height) {
        mHostWidth = width;
        mHostHeight = height;
        setLand(mHostWidth > mHostHeight);
        setScreenWidthHeight(mHostWidth, mHostHeight);
    }

    public void setUnionAccountInfo(String accountInfo) {
        mUnionAccountInfo = accountInfo;
    }

    public String getUnionAccountInfo() {
        return mUnionAccountInfo;
    }

    public int getHostWidth() {
        return mHostWidth;
    }

    public int getHostHeigth() {
        return mHostHeight;
    }

    public void setOffscreenRenderMode(boolean mode) {
        isOffscreenRenderMode = mode;
    }

    public boolean isOffscreenRenderMode() {
        return isOffscreenRenderMode;
    }

    /**
     * Offscreen rendering takes precedence over card mode, and engine mode is the default when
     * neither applies.
     */
    public int getOpenMode() {
        if (isOffscreenRenderMode) {
            // 离屏渲染游戏
            return OPEN_MODE_OFFSCREEN;
        }

        if (isGameCard()) {
            // 打开游戏卡片
            return OPEN_MODE_CARD;
        }
        // 打开引擎游戏
        return OPEN_MODE_ENGINE;
    }

    /**
     * Restarts launch timing for a new appId and, on a background executor, parses the start
     * source and checks for a recent out-of-memory crash. A stored crash time younger than 6 hours
     * (21,600,000 ms) shows a long toast afterwards: a crash 2 hours ago shows it, one 7 hours ago
     * does not. Whenever any crash time is stored, the Unity engine version is also saved for
     * onGameRuntimeCreated to detect.
     */
    public void initTimeAndSource(Activity activity, String appId) {
        mGameStartTimestamp = System.currentTimeMillis();
        mActivity = activity;
        mAppId = appId;
        if (GameVirtualPkgManager.getInstance().isVirtualPkg(mAppId)) {
            mVirtualAppId = appId;
        }
        ExecutorThread.execute(new CommonAsyncTask() {
            @Override
            protected Object doInBackground() {
                return checkOomException();
            }

            @Override
            protected void onPostExecute(Object oom) {
                showOomHint((Boolean) oom);
            }

            protected Boolean checkOomException() {
                parseStartSource();
                long exception = GameMMKVStore.getPlatformMMKVByContext(activity, appId).getLong("game_oom_exception", 0L);
                if (exception > 0) {
                    String version = GameStartHelper.getUnityVersion(new RootPathContext(mActivity, mAppId));
                    if (!TextUtils.isEmpty(version)) {
                        version = "unity_" + version;
                        LogUtils.logInfo(TAG, "initTimeAndSource " + " appId:" + appId + " gameEngine version:" + version);
                        GameMMKVStore.getPlatformMMKVByContext(mActivity, appId).putString("GAME_ENGINE_VERSION", version);
                    }
                }
                return (exception > 0) && ((System.currentTimeMillis() - exception) < 6 * 60 * 60 * 1000);
            }

            protected void showOomHint(Boolean oom) {
                if (oom) {
                    ToastUtils.makeToast(mActivity, R.string.game_oom_exception_hint, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Three minutes (180,000 ms) after this call, the current time is stored per app under
        // game_launch_open_time_3min.
        WorkerThread.runDelay(new Runnable() {
            @Override
            public void run() {
                GameMMKVStore.getPlatformMMKVByContext(mActivity, appId).putLong("game_launch_open_time_3min", System.currentTimeMillis());
            }
        }, 180 * 1000L);
    }

    /**
     * Stores what the shortcut launch passed in; mChannelInfo set here is returned by
     * getChannelInfo(String) in preference to the database while an Activity exists.
     */
    public void setShortCutInfo(String channelInfo, boolean keepLive, String applicationId, boolean isOpenMenu) {
        mChannelInfo = channelInfo;
        mKeepLive = keepLive;
        mIsOpenMenu = isOpenMenu;
        this.mApplicationId = applicationId;
    }

    public void setChannelInfo(String channelInfo) {
        mChannelInfo = channelInfo;
    }

    public boolean getOffscreenIsOpenMenu() {
        return mIsOpenMenu;
    }

    private String mChannelInfo;

    /**
     * 获取SQ渠道归因信息
     */
    public String getChannelInfo() {
        if (!getInstance().isOffscreenRenderMode() && !getInstance().isGameCard()
                && getInstance().getStartSource() != null) {
            return getInstance().getStartSource().getChannelInfo();
        }
        return getChannelInfo(mAppId);
    }

    /**
     * Empty appId gives ""; without an Activity, or when no channel info was stored in memory, the
     * value comes from the game app database; otherwise the in-memory mChannelInfo is returned.
     */
    public String getChannelInfo(String appId) {
        // 空判断
        if (TextUtils.isEmpty(appId)) {
            return "";
        }
        // Activity为空，则从数据库里面查询
        if (mActivity == null) {
            return GameAppManager.getInstance().queryGameChannelInfo(appId);
        }
        // Activity不为空，但渠道信息为空，从数据库查询
        if (TextUtils.isEmpty(mChannelInfo)) {
            return GameAppManager.getInstance().queryGameChannelInfo(appId);
        }
        return mChannelInfo;
    }

    public boolean getKeepLive() {
        return mKeepLive;
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public void setOfsView(SwitchViewCallback finsih) {
        mOfsView = finsih;
    }

    public SwitchViewCallback getOfsView() {
        return mOfsView;
    }

    public void setIsServiceForeground(boolean isServiceForeground) {
        mIsServiceForeground = isServiceForeground;
    }

    public boolean getIsServiceForeground() {
        return mIsServiceForeground;
    }

    public void setIsBrowser(boolean isBrowser) {
        mIsBrowser = isBrowser;
    }

    public boolean isIsBrowser() {
        return mIsBrowser;
    }

    public void setGameRuntimeListener(GameRootView.GameRuntimeListener listener) {
        mGameRuntimeListener = listener;
    }

    public long getGameStartTimestamp() {
        return mGameStartTimestamp;
    }

    public String getAppId() {
        return mAppId;
    }

    public GameRootView getGameRootView() {
        return mGameRootView;
    }

    public ErrorCallback getJsRuntimeCallback() {
        return mJsRuntimeCallback;
    }

    public ApplicationContext getApplicationContext() {
        return mApplicationContext;
    }

    public CacheChecker getFileLoader() {
        return mFileLoader;
    }

    public FeatureManager getFeatureManager() {
        return mFM;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * True only while an Activity is set and is neither finishing nor destroyed.
     */
    public boolean isActivityValid() {
        return mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed();
    }

    /**
     * For a card, returns the host Activity wrapped by the card hook when that host context is an
     * Activity; in every other case the current Activity, which may be null.
     */
    public Activity getOriginActivity() {
        if (isGameCard()) {
            Context context = ((GameCardHookActivity) mActivity).getHostContext();
            if (context instanceof Activity) {
                return (Activity) context;
            }
        }
        return mActivity;
    }

    /**
     * 执行JS脚本, 无返回值
     *
     * @param code 脚本代码
     */
    public void evaluateVoidJavascript(String code, boolean sync) {
        if (!sGameRuntime.isGameCard() && (sGameRuntime == null || sGameRuntime.isFinishing())) {
            return;
        }
        if (mJsRuntimeCreated.get()) {
            mJsExecutor.executeScript(code, sync);
        } else {
            synchronized (sJsThreadLock) {
                if (mJsRuntimeCreated.get()) {
                    mJsExecutor.executeScript(code, sync);
                } else {
                    mPendingJavascriptCommands.add(code);
                }
            }
        }
    }

    public boolean isGameJsRuntimeCreated() {
        return mJsRuntimeCreated.get();
    }

    /**
     * Wraps the string arguments in a ParamsObject and uses the same execute-or-queue path as the
     * ParamsObject overload.
     */
    public void executeJavascriptFunction(String name, boolean sync, String... data) {
        ParamsObject param = new ParamsObject();
        param.setDataString(data);
        executeJavascriptFunction(name, sync, param);
    }

    /**
     * 调用JS函数
     *
     * @param name 函数名称
     * @param data 参数
     */
    public void executeJavascriptFunction(String name, boolean sync, ParamsObject data) {
        if (!sGameRuntime.isGameCard() && (sGameRuntime == null || sGameRuntime.isFinishing())) {
            return;
        }
        if (mJsRuntimeCreated.get()) {
            mJsExecutor.executeObjectFunction(name, sync, data);
        } else {
            synchronized (sJsThreadLock) {
                if (mJsRuntimeCreated.get()) {
                    mJsExecutor.executeObjectFunction(name, sync, data);
                } else {
                    mPendingJsFunctions.add(new Pair<>(name, data));
                }
            }
        }
    }

    /**
     * Routes a feature response back to JS through the register's shared bridge; the isJSON flag
     * is passed through with the data.
     */
    public void jsCallback(Response response, String data, boolean isJSON) {
        GameJsRegister.getJsBridge().sendCallback(response, data, isJSON);
    }

    /**
     * First native stage. When the cached package holds a manifest and an entry script, the
     * AppInfo is reloaded from the cache. A GameJsRegister is then built, and its environment
     * script, which depends on the user agent, is run directly through JNI. Exceptions are logged
     * rather than thrown back into native code; if this stage fails, mGameJsRegister stays null
     * and onGameRuntimeCreated returns before starting the game.
     */
    public void onGameRuntimeInited() {
        try {
            if (getCacheReady()) {
                mAppInfo = CacheStorage.getInstance(mContext).getCache(mAppId).getAppInfo();
            }
            LogUtils.logWarning(TAG, "init gameJsRegister start");
            mGameJsRegister = new GameJsRegister(mContext, mJsExecutor, mAppInfo);
            String envStr = mGameJsRegister.getEnvStr(mUserAgent);
            JNI.executeVoidScript(envStr);
            LogUtils.logWarning(TAG, "init gameJsRegister end");
        } catch (Exception e) {
            LogUtils.logError(TAG, "onGameRuntimeInited", e);
        }
    }

    /**
     * Second native stage, run just before onGameRuntimeCreated by nativeGameRuntimeCreated; it
     * needs mGameJsRegister from onGameRuntimeInited, and any failure here, including its absence,
     * is only logged.
     */
    public void onGameRuntimeRegister() {
        LogUtils.logWarning(TAG, "onGameRuntimeRegister");
        try {
            mGameJsRegister.registerModules();
            GameLauncherReportHelper.reportInitRuntimeFinished(mActivity, mAppId, mStartSource);
        } catch (Exception e) {
            LogUtils.logError(TAG, "onGameRuntimeRegister", e);
        }
    }

    /**
     * Final native stage, run entirely under sJsThreadLock so no JS call can be queued in the
     * middle of it. When launch is not yet allowed, and this is not a card, it only records
     * mRuntimeState and returns; nativeGameRuntimeRecreated re-enters once that flag is set.
     * Otherwise it marks the runtime created, loads app info, starts the game script on the JS
     * thread, notifies the UI, replays the queued work and starts the black-screen timers.
     */
    public void onGameRuntimeCreated() {
        LogUtils.logWarning(TAG, "onGameRuntimeCreated");
        LogUtils.logWarning(TAG, String.valueOf(mRuntimeState.get()));
        synchronized (sJsThreadLock) {
            if (!mLaunchState.get() && !isGameCard()) {
                mRuntimeState.set(true);
                return;
            } else {
                mRuntimeState.set(false);
            }
            try {
                // If the GL surface callback has not arrived yet, surfaceCreated is invoked
                // directly with a null holder so the renderer can proceed.
                if (!mSurfaceViewCreated && mGameRootView != null) {
                    if (mGameRootView.getGameGlSurfaceView() != null) {
                        LogUtils.logWarning(TAG, "onGameRuntimeCreated surfaceCreated ...");
                        mGameRootView.getGameGlSurfaceView().surfaceCreated((android.view.SurfaceHolder) null);
                    }
                }

                mJsRuntimeCreated.set(true);
                GameLauncherReportHelper.reportInitRuntimeFinished(mActivity, mAppId, mStartSource);

                // 小游戏运行初始化
                if (!isOffscreenRenderMode && !isGameCard() && !Cocos2dxHelper.getIsCocosInited()) {
                    Cocos2dxHelper.initCocosEnvironment(mActivity, mAppId, mAppInfo);
                }

                // A null file loader means the preInit path was used, so one is created here from
                // mContext before the cached app info is read and passed to the crash SDK.
                if (mFileLoader != null) {
                    mAppInfo = CacheStorage.getInstance(mActivity).getCache(mAppId).getAppInfo();
                    updateRpkLaunchParamToCrashSDK();
                } else {
                    mFileLoader = new CacheChecker(mContext, mAppId);
                    mAppInfo = CacheStorage.getInstance(mContext).getCache(mAppId).getAppInfo();
                    updateRpkLaunchParamToCrashSDK();
                }

                if (mAppInfo != null) {
                    // runningInBackground comes from the manifest config, and the game is treated
                    // as landscape only when the declared orientation is exactly "landscape".
                    mRunningInBackground = mAppInfo.getConfigInfo().getBoolean("runningInBackground", false);
                    mIsLand = "landscape".equals(mAppInfo.getDeviceOrientation());
                }

                // Returning here leaves mJsRuntimeCreated true while the pending queues stay
                // filled, and the game script and timers are not started.
                if (mGameJsRegister == null || mFileLoader == null || mJsExecutor == null
                        || mPendingJavascriptInterfaces == null) {
                    return;
                }
                LogUtils.logInfo(TAG, "setVaoEnable " + mAppInfo.isVao());
                GameMMKVStore.getPlatformMMKVByContext(mContext, mAppId).putBoolean("game_vao_enable", mAppInfo.isVao());
                // Waits for the JS thread so VAO is configured before the entry script task posted
                // below can run.
                mJsExecutor.runOnJsThread(new Runnable() {
                    @Override
                    public void run() {
                        JNI.setVaoEnable(mAppInfo.isVao());
                    }
                }, true);

                String version = GameMMKVStore.getPlatformMMKVByContext(mActivity, mAppId).getString("GAME_ENGINE_VERSION", "");
                if (!TextUtils.isEmpty(version) && version.contains("unity")) {
                    mIsUnityScreen = true;
                }

                LogUtils.logInfo(TAG, "gameContent createApplication game.js");
                // A runtime created while the game is in the background immediately pauses native
                // rendering, keeping the game logic running only when shouldBackRunning allows it.
                if (!mIsGameFrontRunning) {
                    boolean back = getInstance().shouldBackRunning();
                    LogUtils.logInfo(TAG, "mIsGameFrontRunning:" + mIsGameFrontRunning + " nativeOnUIPause shouldBackRunning:" + back);
                    Cocos2dxRenderer.nativeOnUIPause(back);
                }
                mNeedRunGameJS.set(true);
                // The task runs the entry script only if the flag is still true when it executes,
                // so a second creation, or a setNeedRunGameJS(false) call before the task runs,
                // does not start the game twice. main.js is used when the loader reports it
                // exists, game.js otherwise.
                mJsExecutor.runOnJsThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!mNeedRunGameJS.getAndSet(false)) {
                            LogUtils.logWarning(TAG, ".......run game.js failed, has running.....");
                            return;
                        }
                        LogUtils.logWarning(TAG, ".......run game.js start.....");
                        JNI.executeVoidFunction("_createApplication", new String[]{mAppId,
                            mFileLoader.hasMainScript() ? "main.js" : "game.js"});
                    }
                }, false);

                ImageScaleOpt.getInstance().loadConfig();
                GameNoticeManager.getInstance().loadGameNotice(mActivity, mAppId, false);

                DebugManager.getInstance().recordEngineMem();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mGameRuntimeListener != null) {
                            setLoadingProcess(GAME_RUNTIME_CREATE_PROCESS);
                            mGameRuntimeListener.onRuntimeReady();
                        }
                    }
                });

                // Replays in order: JS interfaces, then raw scripts, then function calls. Because
                // mJsRuntimeCreated is already true, each call executes instead of queueing again;
                // the queues are cleared only afterwards, still under the lock.
                for (Map.Entry<Object, String> entry : mPendingJavascriptInterfaces.entrySet()) {
                    addJavascriptInterface(entry.getKey(), entry.getValue());
                }

                for (String code : mPendingJavascriptCommands) {
                    evaluateVoidJavascript(code, true);
                }

                for (Pair<String, ParamsObject> pair : mPendingJsFunctions) {
                    executeJavascriptFunction(pair.first, true, pair.second);
                }

                mPendingJavascriptInterfaces.clear();
                mPendingJsFunctions.clear();
                mPendingJavascriptCommands.clear();

                DebugManager.getInstance().recordBlackTime();
                LogUtils.logInfo(TAG, "recordBlackTime start");
                // The black-screen timeout is recomputed with the freshly loaded app info; debug
                // mode shortens it to 3,000 ms, which also suppresses the loading toast in
                // handleDelayEvent.
                mLaunchDelayTime = (mAppInfo != null && mAppInfo.isUnity()) ? UNITY_BLACKSCREEN_TIME :
                        ("0".equals(GameLaunchParamManager.getInstance().getFirstDlByOption(mAppId))) ? BLACKSCREEN_TIME : FIRST_BLACKSCREEN_TIME;
                if (DebugManager.getInstance().isDebugMode()) {
                    mLaunchDelayTime = 3 * 1000L;
                }
                handleDelayEvent(mLaunchDelayTime);

                if (DebugManager.getInstance().isAuditTest() && DebugManager.getInstance().isDebugOpen()) {
                    DebugManager.getInstance().onVConsoleMsg(mAppInfo.getName() + " 小游戏上架审核模式开始运行！", "info");
                }
                GameLauncherReportHelper.reportGameJsStart(mActivity, mAppId, mStartSource);

                if (getInstance().getGameRootView() != null) {
                    getInstance().getGameRootView().adaptFreedomWindowChange();
                }

                recordLaunchTimes();

                GamePayTaskManager.getInstance().handlePayTask(mActivity, mAppId, false);
            } catch (Exception e) {
                LogUtils.logError(TAG, "onGameRuntimeCreated failed!", e);
                handleDelayEvent(BLACKSCREEN_TIME);
            }
        }
    }

    /**
     * Keeps a per-app launch counter capped at 100: a stored 99 becomes 100, while a stored 100
     * stays at 100.
     */
    private void recordLaunchTimes() {
        if (mContext == null || TextUtils.isEmpty(mAppId)) {
            return;
        }
        int launchNum = GameMMKVStore.getPlatformMMKVByContext(mContext, mAppId).getInt("game_launch_times", 0);
        if (launchNum < 100) {
            launchNum++;
            GameMMKVStore.getPlatformMMKVByContext(mContext, mAppId).putInt("game_launch_times", launchNum);
        }
    }

    /**
     * Clears every pending Handler task and schedules three timers relative to now. After the full
     * delay, onFirstFrameRender is forced. After the delay plus show_refresh_Black seconds
     * (default 3), black-screen feedback fires if no native frame has appeared. Halfway through, a
     * loading toast shows, but only for delays of at least 3,000 ms. For 25,000 ms that is the
     * toast at 12.5 s, the forced frame at 25 s and feedback at 28 s. In the background it only
     * sets mIsLaunchDelayStop, so onActivityResume schedules the timers later.
     */
    private void handleDelayEvent(long launchDelayTime) {
        if (!mIsGameFrontRunning) {
            mIsLaunchDelayStop = true;
            return;
        }

        if (mHandler != null && launchDelayTime > 0) {
            LogUtils.logInfo(TAG, "handleDelayEvent delayTime :" + launchDelayTime);
            mHandler.removeCallbacksAndMessages(null);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onFirstFrameRender();
                }
            }, launchDelayTime);

            // show_refresh_Black 黑屏反馈延时配置(秒) 默认3s
            int refreshBlackScreen = GameConfig.getInstance().getInt("show_refresh_Black", 3) * 1000;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Feedback is skipped once a native frame has rendered, while the game is in
                    // the background, while a custom loading screen is showing, or once the
                    // Activity is gone.
                    if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()
                            && !mIsNativeFirstFrameShow && mIsGameFrontRunning && !mIsCustomizeLoading) {
                        mGameRuntimeListener.onBlackScreenFeedback();
                        GameRuntimeReportHelper.getInstance().reportBlackTime(mActivity, mIsNativeFirstFrameShow);
                    }
                }
            }, refreshBlackScreen + launchDelayTime);

            // With a delay under 3,000 ms, such as the 3,000 ms debug value minus already elapsed
            // pause time, no loading toast is scheduled.
            if ((launchDelayTime < 3000)) {
                // 黑屏超时较短时不显示加载提示
            } else {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 判断下，如果还未创建好surface(未收到引擎第一帧timeout的回调)，就弹出正在加载的toast
                        // 满足当前页面是游戏
                        // 游戏正在前台运行
                        // 没有弹出网络slowconnectiondialog
                        // 不是在游戏没有资源包的本地加载
                        if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()
                                && !mIsNativeFirstFrameShow && mIsGameFrontRunning
                                && !NetworkMonitorManager.getInstance().isNetTipShown() && mLoadingType == 0
                                && !mIsFirstFrameRefresh && (!DebugManager.getInstance().isDebugMode())) {

                            ToastUtils.makeToast(mActivity, R.string.game_loading_long_time_hint, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, launchDelayTime / 2);
            }
        }
    }

    public boolean getFirstFrameState() {
        return mIsNativeFirstFrameShow;
    }

    /**
     * Checks the app's folder under the private "resource" directory: manifest.json must exist
     * together with game.js or main.js. Without an Activity the result is false.
     */
    private Boolean getCacheReady() {
        if (mActivity == null) {
            return false;
        } else {
            File sharedLib = new File(mActivity.getDir("resource", Context.MODE_PRIVATE), mAppId);
            File manifestFile = new File(sharedLib, "manifest.json");
            File gameFile = new File(sharedLib, "game.js");
            File main = new File(sharedLib, "main.js");
            if ((gameFile.exists() || main.exists()) && manifestFile.exists()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Until this is set to true, a non-card onGameRuntimeCreated defers its work and records
     * mRuntimeState instead.
     */
    public void setLaunchState(boolean launchState) {
        mLaunchState.set(launchState);
    }

    public boolean getRuntimeState() {
        return mRuntimeState.get();
    }

    public void setStartSource(Source source) {
        mStartSource = source;
    }

    /**
     * Marks the runtime finishing, so outside card mode later evaluateVoidJavascript and
     * executeJavascriptFunction calls are dropped. Pending interfaces are cleared under the JS
     * lock, and the destroy notice is posted to the UI thread.
     */
    public void onGameRuntimeDestoryed() {
        LogUtils.logInfo(TAG, "onGameRuntimeDestoryed");
        mIsFinishing.compareAndSet(false, true);
        synchronized (sJsThreadLock) {
            mPendingJavascriptInterfaces.clear();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mGameRuntimeListener != null) {
                    mGameRuntimeListener.onRuntimeDestoryed();
                }
            }
        });
    }

    public AppInfo getAppInfo() {
        return mAppInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.mAppInfo = appInfo;
    }

    public Source getStartSource() {
        return mStartSource;
    }

    /**
     * Falls back to the current start source when parseStartSource never ran, and keeps that first
     * value afterwards.
     */
    public Source getLaunchSource() {
        if (mLaunchSource == null) {
            mLaunchSource = mStartSource;
        }
        return mLaunchSource;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    public int getLoadingType() {
        return mLoadingType;
    }

    public void setLoadingType(int type) {
        mLoadingType = type;
    }

    public boolean isLand() {
        return mIsLand;
    }

    /**
     * On devices that are neither pads nor foldables acting as pads, and once a screen size is
     * known, the stored size is reordered to match the orientation. For example, 1080 by 2400
     * becomes 2400 by 1080 when switched to landscape, which then pushes the new size to JS.
     */
    public void setLand(boolean land) {
        mIsLand = land;
        if (mActivity != null && !GameScreenUtils.isVivoPad()
                && !GameScreenUtils.isDeviceFoldAndScreenAsPad(mActivity)) {
            // 旧横竖屏逻辑，支持横竖屏切换
            if (mScreenWidth != 0 && mScreenHeight != 0) {
                setScreenWidthHeight(mIsLand ? Math.max(mScreenWidth, mScreenHeight) : Math.min(mScreenWidth, mScreenHeight)
                        , mIsLand ? Math.min(mScreenWidth, mScreenHeight) : Math.max(mScreenWidth, mScreenHeight));
            }
        }
    }

    /**
     * On the JS thread, waiting for completion, re-runs the environment script so JS sees the new
     * size and then resizes the native surface; it does nothing before an executor exists.
     */
    public void updateGameJsSize() {
        if (mJsExecutor == null) {
            LogUtils.logWarning(TAG, "mJsExecutor is null, screenWidth:" + mScreenWidth + " screenHeight:" + mScreenHeight);
            return;
        }
        mJsExecutor.runOnJsThread(new JsExecuteTask() {
            @Override
            public void run() {
                LogUtils.logInfo(TAG, "setLand screenWidth:" + mScreenWidth + " screenHeight:" + mScreenHeight);
                if (mGameJsRegister != null) {
                    JNI.executeVoidScript(mGameJsRegister.getEnvStr(mUserAgent));
                }
                Cocos2dxRenderer.nativeOnSurfaceChanged(mScreenWidth, mScreenHeight);
            }
        }, true);
    }

    /**
     * The first time both dimensions are set, or when the same size is set again, the values are
     * only stored. A real change after that, such as 1080 by 2400 to 2400 by 1080, also pushes the
     * size to the JS side.
     */
    public void setScreenWidthHeight(int screenWidth, int screenHeight) {
        LogUtils.logVerbose(TAG, "setScreenWidthHeight screenWidth:" + screenWidth + " screenHeight:" + screenHeight, new Throwable());
        if (mScreenWidth != 0 && mScreenHeight != 0
                && (mScreenWidth != screenWidth || mScreenHeight != screenHeight)) {
            LogUtils.logInfo(TAG, "setScreenWidthHeight updateGameJsSize....");
            mScreenWidth = screenWidth;
            mScreenHeight = screenHeight;
            updateGameJsSize();
        } else {
            mScreenWidth = screenWidth;
            mScreenHeight = screenHeight;
        }
    }

    public boolean isExceptionReport() {
        return mIsExceptionReport.get();
    }

    public void setExceptionReport(boolean exceptionReport) {
        mIsExceptionReport.set(exceptionReport);
    }

    public void setIsUnityCanRun(boolean unityCanRun) {
        mIsUnityCanRun.set(unityCanRun);
    }

    public boolean getIsExceptionShow() {
        return mIsExceptionShow.get();
    }

    public void setIsExceptionShow(boolean isExceptionShow) {
        mIsExceptionShow.set(isExceptionShow);
    }

    public long getExceptionDialogLastTime() {
        return mExceptionDialogLastTime;
    }

    public void setExceptionDialogLastTime(long exceptionDialogLastTime) {
        this.mExceptionDialogLastTime = exceptionDialogLastTime;
    }

    /**
     * Native callback for the first stage; it must arrive before nativeGameRuntimeCreated so the
     * register exists.
     */
    public static void nativeGameRuntimeInited() {
        GameRuntime.getInstance().onGameRuntimeInited();
    }

    /**
     * In offscreen mode the calling thread's nice value becomes -2 and its Java priority 10 before
     * module registration and runtime creation run, in that order.
     */
    public static void nativeGameRuntimeCreated() {
        if (GameRuntime.getInstance().isOffscreenRenderMode()) {
            android.os.Process.setThreadPriority(android.os.Process.myTid(), -2);
            Thread.currentThread().setPriority(10);
        }
        LogUtils.logInfo(TAG, "nativeGameRuntimeCreated : " + Thread.currentThread().getPriority() + ", " + android.os.Process.getThreadPriority(android.os.Process.myTid()));
        GameRuntime.getInstance().onGameRuntimeRegister();
        GameRuntime.getInstance().onGameRuntimeCreated();
    }

    /**
     * Runs the creation steps only if an earlier creation was deferred because launch was not yet
     * allowed.
     */
    public static void nativeGameRuntimeRecreated() {
        if (GameRuntime.getInstance().getRuntimeState()) {
            GameRuntime.getInstance().onGameRuntimeCreated();
        }
    }

    /**
     * Skipped when the runtime is already finishing outside card mode, which avoids a second
     * destroy notice after onGameRuntimeDestoryed or onActivityDestroy.
     */
    public static void nativeGameRuntimeDestroyed() {
        if (!sGameRuntime.isGameCard() && sGameRuntime != null && sGameRuntime.isFinishing()) {
            return;
        }

        GameRuntime.getInstance().onGameRuntimeDestoryed();
    }

    /**
     * Only reports the restart, and only while the Activity is still alive; no runtime state
     * changes here.
     */
    public static void nativeGameRuntimeRestarted() {
        LogUtils.logInfo(TAG, "nativeGameRuntimeRestarted");
        Activity activity = GameRuntime.getInstance().getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("package", GameRuntime.getInstance().getAppId());
            GameReportHelper.reportSingle(activity, "00232|068", params, false);
        }
    }

    /**
     * Handles JS exceptions reported by the engine while the Activity is alive; the message is cut
     * to at most 100 characters for the exception records. Type 1 is fatal: it reports, records
     * the crash time under game_oom_exception (the key initTimeAndSource checks), stores history
     * and kills the process. Type 2 shows the exception dialog with code 4 when the message
     * contains "[GL ERROR]" and 0 otherwise. Every type except 3 also reports the stack and logs
     * to the debug console.
     */
    public static void javaScriptExceptionCallback(String jsExceptionMsg, int exceptionType) {
        LogUtils.logInfo(TAG, "javaScriptExceptionCallback reportType:" + exceptionType);
        final Activity activity = GameRuntime.getInstance().getActivity();
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            String subMessage = null;
            if (!TextUtils.isEmpty(jsExceptionMsg)) {
                subMessage = jsExceptionMsg.substring(0, Math.min(jsExceptionMsg.length(), 100));
                JsExceptionRecorder.getInstance().recordJsException(subMessage);
            }
            if (exceptionType == 1) {
                LogUtils.logWtf(TAG, "javaScriptExceptionCallback OOM or FATAL！");
                GameExceptionDialog.reportAbnormal(5, jsExceptionMsg);
                GameMMKVStore.getPlatformMMKV(GameRuntime.getInstance().getApplicationContext(), true).putLong("game_oom_exception", System.currentTimeMillis());
                JsExceptionRecorder.getInstance().storeHistory(true);
                AutoKillHelper.getInstance().performKill(false);
            } else if (exceptionType == 2) {
                int errorCode = 0;
                if (!TextUtils.isEmpty(jsExceptionMsg) && jsExceptionMsg.contains("[GL ERROR]")) {
                    errorCode = 4;
                }
                showExceptionDialog(activity, errorCode, jsExceptionMsg);
                JsExceptionRecorder.getInstance().storeHistory(false);
            }
            if (exceptionType != 3) {
                GameRootView gameRootView = GameRuntime.getInstance().getGameRootView();
                if (gameRootView != null && gameRootView.isExceptionDialogNotShowed()) {
                    LogUtils.logInfo(TAG, "javaScriptExceptionCallback appId:" + GameRuntime.getInstance().getAppId());
                    JsStackReporter.reportStack(GameRuntime.getInstance().getActivity(),
                            GameRuntime.getInstance().getAppInfo(), jsExceptionMsg);
                }
                DebugManager.getInstance().onVConsoleMsg(jsExceptionMsg, "error", false);
                // The shortened message is added to FAQ statistics only after the FAQ entry has
                // been clicked for this app and a message exists.
                if (GameMMKVStore.getPlatformMMKVByContext(activity, GameRuntime.getInstance().getAppId()).getBoolean("GAME_FAQ_CLICK", false) &&
                        !TextUtils.isEmpty(subMessage)) {
                    FaqStatisticsManager.getInstance().recordJsException(subMessage);
                }
            }

            // Once more than 10 s have passed since the last dialog, for example 12 s, the time is
            // reset to 0 and native JS exception display is enabled again; a time of 0 means no
            // dialog is pending.
            long lastDialogShownTime = GameRuntime.getInstance().getExceptionDialogLastTime();
            if (lastDialogShownTime != 0 && (System.currentTimeMillis() - lastDialogShownTime) > (10 * 1000L)) {
                GameRuntime.getInstance().setExceptionDialogLastTime(0);
                JNI.enableJsExceptionShow();
            }
        }
    }

    /**
     * Called after a Unity game finishes loading; it marks the screen as Unity only when a stored
     * engine version contains "unity", then re-applies the free-window layout.
     */
    public static void nativeUnityGameSet() {
        AppInfo appInfo = GameRuntime.getInstance().mAppInfo;
        Activity activity = GameRuntime.getInstance().getActivity();
        // unity游戏加载完成后，更新mIsUnityScreen值
        if (appInfo != null && appInfo.isUnity()) {
            String version = GameMMKVStore.getPlatformMMKVByContext(activity, appInfo.getPackage()).getString("GAME_ENGINE_VERSION", "");
            if (!TextUtils.isEmpty(version) && version.contains("unity")) {
                GameRuntime.getInstance().mIsUnityScreen = true;
                if (GameRuntime.getInstance().getGameRootView() != null) {
                    GameRuntime.getInstance().getGameRootView().adaptFreedomWindowChange();
                }
            }
        }
    }

    /**
     * The dialog and the host ErrorCallback run on the UI thread. On a background executor, the
     * launcher exception report is sent once per runtime, guarded by mIsExceptionReport, while
     * every call records the shortened message for FAQ statistics.
     */
    public static void showExceptionDialog(Activity activity, int errorCode, String errorMsg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameRootView gameRootView = GameRuntime.getInstance().getGameRootView();
                if (gameRootView != null) {
                    gameRootView.showExceptionDialog(errorCode, errorMsg, false);
                }
                ErrorCallback jsRuntimeCallback2 = GameRuntime.getInstance().getJsRuntimeCallback();
                if (jsRuntimeCallback2 != null) {
                    jsRuntimeCallback2.onError(new RuntimeException(errorMsg));
                }
            }
        });

        final String subMessage = errorMsg.substring(0, Math.min(errorMsg.length(), 100));
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                if (!GameRuntime.getInstance().isExceptionReport()) {
                    GameRuntime.getInstance().setExceptionReport(true);
                    GameLauncherReportHelper.reportGameJsException(activity);
                }
                FaqStatisticsManager.getInstance().recordJsException(subMessage);
            }
        });
    }

    /**
     * Listeners are held in a copy-on-write set, so they can be added or removed while a lifecycle
     * dispatch is iterating, and duplicates are ignored.
     */
    public void addLifecycleListener(LifecycleListener listener) {
        mListeners.add(listener);
    }

    public void removeLifecycleListener(LifecycleListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Sends the load report again after listeners start; sendData ignores it if a load was already
     * reported without an intervening stop.
     */
    public void onActivityStart() {
        GamePayRepeatReminder.getInstance().onStart();
        for (LifecycleListener listener : mListeners) {
            listener.onStart();
        }

        sendData(0);
    }

    public void setGameFrontRunning(boolean frontRunning) {
        mIsGameFrontRunning = frontRunning;
    }

    /**
     * Marks the game as in front and, if onActivityPause or handleDelayEvent stopped the launch
     * timers, reschedules them with the remaining mLaunchDelayTime. It also re-triggers every
     * pending subpackage load and refreshes account and payment state.
     */
    public void onActivityResume() {
        mIsActivityPause = false;
        mIsGameFrontRunning = true;
        if (mIsLaunchDelayStop) {
            mIsLaunchDelayStop = false;
            handleDelayEvent(mLaunchDelayTime);
        }
        GamePayRepeatReminder.getInstance().reportIfNeed(2024);
        for (LifecycleListener listener : mListeners) {
            listener.onResume();
        }
        for (Map.Entry<String, GameSubPkgLoader> entry : mLoadSubpackageListeners.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().onLoadSubpackage();
            }
        }

        if (mPhoneStateListener != null) {
            mPhoneStateListener.setIsEnterBackground(false);
        }

        if (isFirstFrameShow) {
            GameRuntimeReportHelper.getInstance().startRecordMemory(mActivity);
        }

        if (isOffscreenRenderMode()) {
            GameAdPrivilegeManager.getInstance().refeshAdPrivilege(mActivity);
        }

        GameAccountManager.refreshUserInfoAsync(mActivity);
        GameAccountManager.handlePurchaseGameToken(mActivity, mAppId);
        GamePayTaskManager.getInstance().handlePayTask(mActivity, mAppId, false);
    }

    /**
     * Only listeners of the game lifecycle subtype receive focus changes.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        for (LifecycleListener listener : mListeners) {
            if (listener instanceof GameLifecycleListener) {
                ((GameLifecycleListener) listener).onWindowFocusChanged(hasFocus);
            }
        }
    }

    /**
     * Watches for a foldable switching between pad-like and phone-like screens after the first
     * frame. When the device was pad-like and uncropped, or the app is in the remote refresh list
     * (a built-in list is used as default), a confirm dialog is shown whose confirm button resizes
     * the game window. Otherwise, with the nexFoldRefresh config on and a foldable device, the
     * window is resized at once on a change. The remembered fold state is updated only in those
     * two branches.
     */
    public void adaptFoldScreen() {
        boolean currIsFoldAsPad = GameScreenUtils.isDeviceFoldAndScreenAsPad(mActivity);
        boolean mustReFresh = false;
        boolean isInList = false;

        if (mIsFoldAsPad && !mIsFoldScreenCrop && currIsFoldAsPad != mIsFoldAsPad && isFirstFrameShow) {
            mustReFresh = true;
        }

        String gameList = "com.dobestlite.xq.vivominigame,com.dobestlite.wzq.vivo,com.togothermany.srjjc1.vivominigame";
        if (currIsFoldAsPad != mIsFoldAsPad && isFirstFrameShow) {
            // 读取远程配置游戏刷新白名单
            isInList = GameConfig.isInGameList("foldRefreshGameList", gameList, mAppId);
        }

        if (isInList) {
            mustReFresh = true;
        }

        if (mustReFresh) {
            if (null == mGameFoldAdapterOsDialog) {
                mGameFoldAdapterOsDialog = new GameFoldAdapterDialog(mActivity);
                mGameFoldAdapterOsDialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.logInfo(TAG, "折叠屏状态切换时进行重启");
                        mGameRootView.onWindowResize();
                    }
                });
            }
            // The dialog is reused across fold changes and only shown when it has no dialog yet or
            // the previous one is no longer showing.
            if (mGameFoldAdapterOsDialog.getDialog() == null || !mGameFoldAdapterOsDialog.getDialog().isShowing()) {
                mGameFoldAdapterOsDialog.show();
            }
            mIsFoldAsPad = currIsFoldAsPad;
        } else {
            if (!GameConfig.getInstance().getBoolean("nexFoldRefresh", false)) {
                return;
            }
            // NEX折叠屏处理
            if (GameScreenUtils.isVivoFoldable()) {
                if (mGameRootView != null && mActivity != null) {
                    if (currIsFoldAsPad != mIsFoldAsPad) {
                        LogUtils.logInfo(TAG, "折叠屏状态切换时进行重启");
                        mGameRootView.onWindowResize();
                    }
                    mIsFoldAsPad = currIsFoldAsPad;
                }
            }
        }
    }

    /**
     * A second pause while already paused and in the background returns early. If no native frame
     * has rendered yet, the black-screen timers are cancelled and the elapsed time is subtracted
     * from the timeout: with 25,000 ms and 10,000 ms already spent, 15,000 ms remain for
     * onActivityResume to reschedule.
     */
    public void onActivityPause() {
        if (mIsActivityPause && !mIsGameFrontRunning)
            return;

        GamePayRepeatReminder.getInstance().onPause();
        mIsActivityPause = true;
        mIsGameFrontRunning = false;

        // 清理黑屏定时器
        if (!mIsNativeFirstFrameShow && mHandler != null && mJsRuntimeCreated.get()) {
            mHandler.removeCallbacksAndMessages(null);
            long blackTime = System.currentTimeMillis() - DebugManager.getInstance().getBlackStartTime();
            if (blackTime > 0 && blackTime < mLaunchDelayTime) {
                mLaunchDelayTime -= blackTime;
                mIsLaunchDelayStop = true;
            }
        }

        for (LifecycleListener listener : mListeners) {
            listener.onPause();
        }
        if (mPhoneStateListener != null) {
            mPhoneStateListener.setIsEnterBackground(true);
        }

        DiskCacheManager.getInstance().getMemoryLruCache().pauseAll();
    }

    /**
     * Sends the leave report with sendData(1), which only goes out if a load report was sent since
     * the last stop.
     */
    public void onActivityStop() {
        for (LifecycleListener listener : mListeners) {
            listener.onStop();
        }
        GameRuntimeReportHelper.getInstance().reportRuntimeEventWithGameStop(mActivity);

        DiskCacheManager.getInstance().getMemoryLruCache().stopAll();
        JsExceptionRecorder.getInstance().storeHistory(false);
        sendData(1);
    }

    /**
     * Marks the runtime finishing before notifying listeners; the rating manager is destroyed only
     * in plain engine mode.
     */
    public void onActivityDestroy() {
        mIsFinishing.compareAndSet(false, true);
        for (LifecycleListener listener : mListeners) {
            listener.onDestroy();
        }

        if (mPhoneStateListener != null) {
            mPhoneStateListener.unregisterReceiver(getActivity());
        }
        if (!getInstance().isGameCard() && !getInstance().isOffscreenRenderMode()) {
            GameRatingManager.getInstance().destroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (LifecycleListener listener : mListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onActivityRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (LifecycleListener listener : mListeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Stops at the first game lifecycle listener that consumes the back press and returns true;
     * false means the host should handle it.
     */
    public boolean onActivityBackPressed() {
        for (LifecycleListener listener : mListeners) {
            if (listener instanceof GameLifecycleListener) {
                if (((GameLifecycleListener) listener).onBackPressed()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        if (mActivity != null && !mActivity.isDestroyed()) {
            mActivity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Runtime permission requests exist only from API 23, so older devices return without
     * requesting and no result callback follows.
     */
    public void requestPermissions(String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (mActivity != null && !mActivity.isDestroyed()) {
            mActivity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Goes through runOnJsThread, so in engine mode before the surface exists the exit is queued;
     * on the JS thread, scripts are marked not ready before native exit.
     */
    public void exitGame() {
        runOnJsThread(new JsExecuteTask() {
            @Override
            public void run() {
                ScriptExecutor.scriptReady = false;
                JNI.nativeExit();
            }
        });
    }

    /**
     * Uses the Activity's UI queue when an Activity is set and the shared main-thread poster
     * otherwise; null runnables are ignored.
     */
    public void runOnUiThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }

        if (mActivity != null) {
            mActivity.runOnUiThread(runnable);
        } else {
            MainThread.post(runnable);
        }
    }

    public void runOnJsThread(Runnable runnable) {
        runOnJsThread(runnable, false);
    }

    /**
     * In engine mode before the surface exists, the runnable is only queued in mPendingRunables
     * and the wait flag has no effect; card and offscreen modes go straight to the executor.
     * Nothing runs if no executor has been set up.
     */
    public void runOnJsThread(Runnable runnable, boolean wait) {
        if (mJsExecutor == null) {
            return;
        }
        // 当前surfaceview尚未创建好
        if (!GameRuntime.getInstance().mSurfaceViewCreated
                && !getInstance().isGameCard() && !getInstance().isOffscreenRenderMode()) {
            LogUtils.logInfo(TAG, "Add Runable To List");
            GameRuntime.getInstance().addPendingRunable(runnable);
        } else {
            mJsExecutor.runOnJsThread(runnable, wait);
        }

    }

    public boolean isFinishing() {
        return mIsFinishing.get();
    }

    public void setIsFinishing() {
        mIsFinishing.compareAndSet(false, true);
    }

    /**
     * Adds the stored server-minus-local offset to the local clock: with an offset of 1,500 ms the
     * result is 1.5 s ahead of local time, and with no stored offset it equals local time.
     */
    public long getServerTime() {
        long timeDelta = MMKVUtils.getDefaultMMKV().getLong("timeDeltaServerLocal", 0L);
        return System.currentTimeMillis() + timeDelta;
    }

    /**
     * Reached both from the native first frame and from the launch timeout. When a refresh is
     * pending and the first frame was already shown, it only hides the overlay and clears the
     * flag. Otherwise it posts black-screen recovery and, the first time (every time for cards),
     * runs first-frame work. Handler timers are cancelled only when a native frame really
     * rendered, so a timeout-forced call leaves the feedback timer running.
     */
    public void onFirstFrameRender() {

        if (mIsFirstFrameRefresh && isFirstFrameShow) {
            mIsFirstFrameRefresh = false;
            LoadingOverlay.getInstance().hide();
            return;
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mGameRuntimeListener != null) {
                        mGameRuntimeListener.onBlackScreenRecovery();
                    }
                }
            });
        }

        if (isGameCard()) {
            isFirstFrameShow = false;
        }

        if (!isFirstFrameShow) {
            isFirstFrameShow = true;
            GameAccountManager.handlePurchaseGameToken(mActivity, mAppId);
            if (mIsNativeFirstFrameShow && null != mHandler) {
                mHandler.removeCallbacksAndMessages(null);
            }

            GameLaunchParamManager.getInstance().setHasGameLaunchSuccess(true);
            LogUtils.logWarning(TAG, "onFirstFrameRender time:" + System.currentTimeMillis());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mGameRuntimeListener != null) {
                        mGameRuntimeListener.onRuntimeCreated(true);
                        GameRuntimeReportHelper.getInstance().startRecordMemory(mActivity);
                    }
                    if (isOffscreenRenderMode()) {
                        GameAdPrivilegeManager.getInstance().initAdPrivilegeAsync(mActivity);
                    }
                }
            });

            DebugManager.getInstance().startTrace();

            GameMultiTurboManager.getDefault().updateGameInfo("2", "5");
        }
    }

    /**
     * Setting mIsCustomizeLoading stops handleDelayEvent's black-screen feedback; the runtime is
     * reported created with false, unlike the true sent for a real first frame.
     */
    public void onCustomLoadingRender() {
        LogUtils.logWarning(TAG, "onCustomLoadingRender time:" + System.currentTimeMillis());
        mIsCustomizeLoading = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIsCustomizeLoading = true;
                if (mGameRuntimeListener != null) {
                    mGameRuntimeListener.onBlackScreenRecovery();
                    mGameRuntimeListener.onRuntimeCreated(false);
                }
            }
        });
    }

    public void setFirstFrameRefresh(boolean isFrameRefresh) {
        mIsFirstFrameRefresh = isFrameRefresh;
    }

    private void setNativeFirstFrameShow(boolean isNativeFirstFrameShow) {
        mIsNativeFirstFrameShow = isNativeFirstFrameShow;
    }

    public boolean isCustomizeLoading() {
        return mIsCustomizeLoading;
    }

    public boolean isFirstFrameShow() {
        return isFirstFrameShow;
    }

    public boolean isGameFrontRunning() {
        return mIsGameFrontRunning;
    }

    /**
     * Card mode is recognised solely from the Activity's type, so it is false while no Activity is
     * set.
     */
    public boolean isGameCard() {
        return mActivity != null && mActivity instanceof GameCardHookActivity;
    }

    public void setNeedRunGameJS(boolean needRun) {
        mNeedRunGameJS.set(needRun);
    }

    public boolean isRealnameShow() {
        return mIsRealnameShow;
    }

    public void setRealnameShow(boolean isRealnameShow) {
        this.mIsRealnameShow = isRealnameShow;
    }

    public float getTouchUpX() {
        return mTouchUpX;
    }

    public void setTouchUpX(float touchUpX) {
        mTouchUpX = touchUpX;
    }

    public float getTouchUpY() {
        return mTouchUpY;
    }

    public void setTouchUpY(float touchUpY) {
        mTouchUpY = touchUpY;
    }

    public long getTouchTime() {
        return mTouchTime;
    }

    public void setTouchTime(long touchTime) {
        mTouchTime = touchTime;
    }

    public void setLoadingProcess(final int process) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingProcessListener != null) {
                    mLoadingProcessListener.onLoadingProcess(process, false);
                }
            }
        });
    }

    public void setLoadingProcessListener(GameRootView.LoadingProcessListener listener) {
        mLoadingProcessListener = listener;
    }

    /**
     * Reports a launch that succeeded after the timeout: the first frame was already forced by the
     * timer but no native frame had arrived yet. nativeFirstFrameRender calls this before setting
     * the native flag, so that order must be kept.
     */
    public void reportTimeOutLaunchSuccess() {
        if (!getInstance().isFirstFrameShow() || getInstance().getFirstFrameState()) {
            return;
        }
        GameLauncherReportHelper.reportTimeOutLaunchSuccess(mActivity, mAppId, mStartSource);
    }

    /**
     * Order matters: the timeout report must see the native flag still false, and
     * onFirstFrameRender must see it true so it can cancel the pending timers.
     */
    public static void nativeFirstFrameRender() {
        LogUtils.logWarning(TAG, "nativeFirstFrameRender");
        GameRuntime.getInstance().reportTimeOutLaunchSuccess();
        GameRuntime.getInstance().setNativeFirstFrameShow(true);
        GameRuntime.getInstance().onFirstFrameRender();
    }

    /**
     * Forwards the engine's draw-call count, JS binding call count and description to the debug
     * overlay.
     */
    public static void nativeDebugDrawCallInfo(int dtc, int jsbCallNum, String desc) {
        DebugManager.getInstance().updateDrawCallAndJsbCount(dtc, jsbCallNum, desc);
    }

    public static void nativeImageOptShowToast() {
        ImageScaleOpt.getInstance().showImageOptToast(false);
    }

    public static void collectAudioPlayTime(String url, long playTime) {
        FaqStatisticsManager.getInstance().recordAudio(url, playTime);
    }

    public static int getGameConfigInt(String key, int defaultValue) {
        return GameConfig.getInstance().getInt(key, defaultValue);
    }

    public static void updateEglConfigAttribs(int version, boolean depthEnable, boolean stencilEnable,
            boolean antialias, boolean imagOpt, boolean vaoEnable) {
        GameRootView gameRootView = GameRuntime.getInstance().getGameRootView();
        if (gameRootView != null && gameRootView.getGameGlSurfaceView() != null) {
            gameRootView.getGameGlSurfaceView().updateEglConfigAttribs(version, depthEnable, stencilEnable, antialias, imagOpt, vaoEnable);
        }
    }

    /**
     * Resolves a game path to an absolute file path through the application context and records
     * the file's size in the memory LRU cache. It returns "" when no context exists, the file is
     * missing, or resolution throws.
     */
    public static String nativeGetUnderlyingFile(String path) {
        try {
            ApplicationContext context = GameRuntime.getInstance().getApplicationContext();
            if (context == null) {
                return "";
            }
            File file = context.getUnderlyingFile(path);
            if (file != null && file.exists()) {
                DiskCacheManager.getInstance().getMemoryLruCache().recordFile(path, file.length(), file.isDirectory());
                return file.getAbsolutePath();
            }
            return "";
        } catch (Exception e) {
            LogUtils.logError(TAG, "nativeGetUnderlyingFile failed", e);
            return "";
        }
    }

    /**
     * Runs queued worker runnables in insertion order on the calling native thread and then clears
     * the list; if one throws, the loop stops, the error is logged and the list is not cleared.
     */
    public static void nativeRunWorkerFunction() {
        try {
            for (Runnable runnable : GameRuntime.getInstance().mWorkerPendingRunables) {
                runnable.run();
            }
            GameRuntime.getInstance().mWorkerPendingRunables.clear();
        } catch (Exception e) {
            LogUtils.logError(TAG, "nativeRunWorkerFunction failed", e);
        }
    }

    /**
     * Reuses the loader already registered for the namespace, or creates one; offscreen mode
     * builds it without the root view. The loader stays registered until onLoadSubpackageComplete,
     * so repeated requests and onActivityResume re-trigger the same loader.
     */
    public void onJNILoadSubpackage(String originNamespace, String namespace) {
        LogUtils.logWarning(TAG, "onJNILoadSubpackage... root:" + originNamespace + " name:" + namespace);
        GameSubPkgLoader listener = mLoadSubpackageListeners.get(namespace);
        if (listener == null) {
            GameLoadSubpackageUtil gameLoadSubpackageUtil = new GameLoadSubpackageUtil();
            gameLoadSubpackageUtil.setRoot(originNamespace, namespace);
            if (isOffscreenRenderMode) {
                listener = new GameSubPkgLoader(mAppInfo, mActivity, true, originNamespace, namespace, gameLoadSubpackageUtil);
            } else {
                listener = new GameSubPkgLoader(mAppInfo, mActivity, mGameRootView, originNamespace, namespace, gameLoadSubpackageUtil);
            }
            mLoadSubpackageListeners.put(namespace, listener);
        }
        if (listener != null) {
            listener.onLoadSubpackage();
        }
    }

    /**
     * Worker-thread counterpart with the same lookup, creation and trigger steps, sharing the same
     * per-namespace map as onJNILoadSubpackage.
     */
    public void onWorkerJNILoadSubpackage(String originNamespace, String namespace) {
        LogUtils.logWarning(TAG, "onJNILoadSubpackage... root:" + originNamespace + " name:" + namespace);
        GameSubPkgLoader listener = mLoadSubpackageListeners.get(namespace);
        if (listener == null) {
            GameLoadSubpackageUtil gameLoadSubpackageUtil = new GameLoadSubpackageUtil();
            gameLoadSubpackageUtil.setRoot(originNamespace, namespace);
            if (isOffscreenRenderMode) {
                listener = new GameSubPkgLoader(mAppInfo, mActivity, true, originNamespace, namespace, gameLoadSubpackageUtil);
            } else {
                listener = new GameSubPkgLoader(mAppInfo, mActivity, mGameRootView, originNamespace, namespace, gameLoadSubpackageUtil);
            }
            mLoadSubpackageListeners.put(namespace, listener);
        }
        if (listener != null) {
            listener.onLoadSubpackage();
        }
    }

    public void onLoadSubpackageComplete(String namespace) {
        mLoadSubpackageListeners.remove(namespace);
    }

    public int getSubLoadListenerCount() {
        return mLoadSubpackageListeners.size();
    }

    /**
     * Called for each pending interface when the runtime is created; its body takes no action.
     */
    public void addJavascriptInterface(Object obj, String name) {

    }

    public List<Runnable> getPendingRunables() {
        return mPendingRunables;
    }

    public void addPendingRunable(Runnable runnable) {
        mPendingRunables.add(runnable);
    }

    public void addWorkerPendingRunable(Runnable runnable) {
        mWorkerPendingRunables.add(runnable);
    }

    /**
     * Type 0 reports a load and type 1 a leave, alternating through mIsLoaded so repeated starts,
     * or stops, send only one report each. Cards and calls without app info send nothing.
     */
    private void sendData(int type) {
        if ((mAppInfo == null) || isGameCard()) {
            return;
        }

        if (mIsLoaded && type == 1) {
            AiDataSender.sendAiData(mActivity, mAppInfo, 1);
            mIsLoaded = false;
        }

        if (!mIsLoaded && type == 0) {
            AiDataSender.sendAiData(mActivity, mAppInfo, 0);
            mIsLoaded = true;
        }
    }

    private RequestSender mOffscreenRuntimeListener;

    public void setOffscreenRuntimeListener(RequestSender mRequestSender) {
        mOffscreenRuntimeListener = mRequestSender;
    }

    /**
     * Requires setOffscreenRuntimeListener to have been called first; the request is forwarded
     * unchanged with its callback.
     */
    public void onSendToOffScreenClient(String requestAction, String clientTag, String jsonParams, ResponseCallback responseCallback) {
        mOffscreenRuntimeListener.send(requestAction, clientTag, jsonParams, responseCallback);
    }

    /**
     * Registers a crash callback on every call and then, on a background executor, passes the
     * package, name and version fields to the crash SDK as JSON; null app info skips the second
     * part.
     */
    public void updateRpkLaunchParamToCrashSDK() {
        CrashSdkManager.addCrashCallback(new GameCrashCallback());
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                if (mAppInfo == null) {
                    return;
                }
                JSONObject params = new JSONObject();
                try {
                    params.put("rpk_package", mAppInfo.getPackage());
                    params.put("rpk_name", mAppInfo.getName());
                    params.put("rpk_version_name", mAppInfo.getVersionName());
                    params.put("rpk_version_code", String.valueOf(mAppInfo.getVersionCode()));
                    String extras = params.toString();
                    LogUtils.logInfo(TAG, "setRpkLaunchParamToCrashSDK params:" + extras);
                    CrashSdkManager.setPackageAndExtras(mAppInfo.getPackage(), extras);
                } catch (Exception e) {
                    LogUtils.logError(TAG, "put report params failed.", e);
                }
            }
        });
    }

    private boolean isUpdate;

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    private boolean isFluencyMode;

    public boolean isFluencyMode() {
        return isFluencyMode;
    }

    private void setFluencyMode(boolean mode) {
        isFluencyMode = mode;
    }

    /**
     * The remote fluencyType value overrides everything: 5 turns fluency mode off and 1 turns it
     * on. Otherwise a null context means off, and it is on only when the device's total memory
     * size value is at most 4.0 and the model string contains "Y".
     */
    private boolean isFluencyMode(Context context) {
        int modeType = GameConfig.getInstance().getInt("fluencyType", -1);
        if (modeType == 5) {
            // 远端配置 关闭流畅模式
            return false;
        } else if (modeType == 1) {
            // 远端配置 打开流畅模式
            return true;
        } else if (context == null) {
            // 关闭流畅模式
            return false;
        }

        // 低内存的Y系列机型打开流畅模式
        LogUtils.logWarning(TAG, "EGL Build.MODEL:" + Build.MODEL + ", MemorySize:" + Utils.getTotalMemorySize(context));
        return Utils.getTotalMemorySize(context) <= 4.0F && Build.MODEL.contains("Y");
    }

    /**
     * Sends the task to the back and, when the start source is one of three listed launcher
     * packages and both platform close animations resolve to non-zero ids, applies those
     * animations.
     */
    public void moveTaskToBack(Activity activity) {
        activity.moveTaskToBack(true);
        boolean isFromGameCenter = false;
        String pkg = getStartSource() != null ? getStartSource().getPackageName() : "";
        if (TextUtils.equals(pkg, "com.vivo.minigamecenter") || TextUtils.equals(pkg, "com.vivo.quickgamecenter")
                || TextUtils.equals(pkg, "com.vivo.game")) {
            isFromGameCenter = true;
        }
        int enter_effect_id = activity.getResources().getIdentifier("activity_close_enter", "anim", "android");
        int exit_effect_id = activity.getResources().getIdentifier("activity_close_exit", "anim", "android");
        // use the system close animation when returning to a game center
        if (isFromGameCenter && enter_effect_id > 0 && exit_effect_id > 0) {
            activity.overridePendingTransition(enter_effect_id, exit_effect_id);
        }
    }

    public void setGameHanging(boolean isHanging) {
        mIsGameHanging = isHanging;
    }

    public boolean getGameHanging() {
        return mIsGameHanging;
    }

    public boolean isBackRunning() {
        return mIsBackRunning;
    }

    /**
     * Background running needs the remote switch on, no exception reported, Unity allowed to run,
     * and a first start still in progress: no native frame yet and under 30,000 ms since launch.
     * The app must also be the last game launched. For example, 10 s after launch with no frame
     * and a matching last launch id, it returns true. Past 30 s or after a frame it returns false
     * and clears mIsBackRunning.
     */
    public synchronized boolean shouldBackRunning() {
        if (!GameConfig.getInstance().getBoolean("enableGameBackRunning", true)) {
            return false;
        }

        // 已上报过异常的游戏不后台运行
        if (getInstance().isExceptionReport()) {
            return false;
        }

        if (!mIsUnityCanRun.get()) {
            return false;
        }

        // 是否是首次启动
        final long launchTime = System.currentTimeMillis() - getInstance().getGameStartTimestamp();
        boolean isFirstStart = (!mIsNativeFirstFrameShow && (launchTime < 30 * 1000));
        if (!isFirstStart || TextUtils.isEmpty(mAppId) || "com.vivo.hybrid.game.alive_sub_service".equals(mAppId)) {
            if (mIsBackRunning) {
                LogUtils.logInfo(TAG, "shouldBackRunning mIsNativeFirstFrameShow:" + mIsNativeFirstFrameShow + " isFirstStart:" + isFirstStart);
                mIsBackRunning = false;
            }
            return false;
        }

        String lastLaunchAppId = MMKVUtils.getDefaultMMKV().getString("last_game_launch", "");
        boolean shouldRunning = TextUtils.equals(lastLaunchAppId, mAppId);
        if ((shouldRunning || mIsBackRunning) && shouldRunning != mIsBackRunning) {
            LogUtils.logInfo(TAG, "shouldBackRunning lastLaunchAppId:" + lastLaunchAppId + " mAppId:" + mAppId + " shouldBackRunning: " + shouldRunning);
        }
        mIsBackRunning = shouldRunning;
        return shouldRunning;
    }
}
