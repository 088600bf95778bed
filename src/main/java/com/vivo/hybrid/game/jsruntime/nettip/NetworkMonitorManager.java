/*
 * Watches the game's network traffic and decides whether to show a one-time network-tip dialog.
 * Calls that start a request enter through onNetworkRequest, which records the domain and starts
 * checkNetworkTask. Request outcomes enter through dispatchNetHandle, which updates per-action
 * failure counters and calls checkNetwork after three handshake-type failures, or after five
 * ordinary failures spaced no more than 5 s apart. checkNetwork checks connectivity, pings hosts
 * on an executor thread and passes a failing NetworkStatus to showNetTipDialog, which waits on the
 * main thread and re-checks many conditions before showing NetTipDialog. The networkEnabled flag
 * gates the whole path, and showing the dialog or a fourth cancel for the current app version
 * turns it off.
 */
package com.vivo.hybrid.game.jsruntime.nettip;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.cocos.game.JNI;
import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.inspector.V8Inspector;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.faq.FaqStatisticsManager;
import com.vivo.hybrid.game.runtime.analytics.GameRuntimeReportHelper;
import com.vivo.hybrid.game.runtime.common.GameHybridPerformance;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.brivirel.common.utils.DayUtils;
import com.vivo.hybrid.game.runtime.brivirel.common.utils.NetUtils;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.UriUtils;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.logging.LogUtils;

import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide singleton whose state is read and written from worker, executor and main-thread
 * runnables. Only the counters and networkEnabled are atomic.
 */
public class NetworkMonitorManager {
    private static final String TAG = "GameNetworkMonitor_Manager";
    public static final String ACTION_DOWNLOAD_NATIVE_AD = "download_native_ad";
    private static final String ACTION_DOWNLOAD = "download";
    private static final String ACTION_LOAD_IMAGE = "loadImage";
    private static final String ACTION_REQUEST = "request";
    /**
     * Delay before the first periodic check after each onResume.
     */
    private static final long DELAY_DEFAULT_TIME = 30 * 1000;
    /**
     * Repeat interval of checkNetworkTask, applied only while the game is not in the background.
     */
    private static final long DELAY_IN_BACKGROUND_TIME = 5 * 60 * 1000;
    /**
     * Window for handleNormalEx: a failure more than 5 s after the previous one of the same action
     * restarts its count.
     */
    private static final long AOI_DELAY_TIME = 5 * 1000;
    /**
     * Wait before a non-user-net dialog is shown, during which setTexImage2dShown can still
     * suppress it.
     */
    private static final int SHOW_CHECK_DIALOG_DELAY = 7 * 1000;
    /**
     * reportBackNetRequest reports only once the game has been paused longer than this.
     */
    private static final long BACKGROUND_REPORT_TIME = 10 * 60 * 1000;
    private Activity activity;
    private LifecycleListener lifecycleListener;
    private NextGameListener nextGameListener;
    private boolean inBackground;
    /**
     * Set by the first qualifying onNetworkRequest call and never cleared in this class, so the
     * immediate checkNetworkTask run starts at most once per instance.
     */
    private boolean requesting = false; /* 是否正在请求 */
    private boolean firstRequest = false; /* 是否首次请求 */
    private boolean handshakeExHandled = false; /* 是否已处理过握手异常 */
    private String cpDomain; /* cp的域名 */
    private String lastDomain = ""; /* 上一次cp的域名 */
    private long lastCheckTime; /* 上一次检测网络的时间 */
    private int handshakeExCount; /* 握手异常次数 */
    /**
     * Status held for retryCheckTask while the dialog waits for window focus.
     */
    private NetworkStatus pendingStatus;

    private boolean downloadExceeded = false; /* download数量是否超限 */
    private boolean requestExceeded = false; /* request数量是否超限 */
    private boolean loadImageExceeded = false; /* loadImage数量是否超限 */
    private long lastDownloadTime; /* 上一次download异常时间 */
    private long lastRequestTime; /* 上一次request异常时间 */
    private long lastLoadImageTime; /* 上一次loadImage异常时间 */
    private AtomicInteger downloadExCount = new AtomicInteger(0); /* download异常次数 */
    private AtomicInteger requestExCount = new AtomicInteger(0); /* request异常次数 */
    private AtomicInteger loadImageExCount = new AtomicInteger(0); /* loadImage异常次数 */
    /**
     * Seeded in the constructor and extended by saveNativeAdDomain. recordNetResult relabels
     * download results from these domains as ACTION_DOWNLOAD_NATIVE_AD.
     */
    public final ConcurrentSkipListSet<String> trustedDomains = new ConcurrentSkipListSet<>();
    /**
     * Set by every failure and cleared only by a success more than 30 s after the last failure.
     * showNetTipDialog refuses to show while it is false.
     */
    private boolean lastRequestFailed;
    private long lastFailTime;
    /**
     * Time of the last onPause, reset to 0 on resume. It gates reportBackNetRequest.
     */
    private long pauseTime;


    /**
     * Master switch read by every check path. It is turned off by the shown dialog, by too many
     * cancels and by a closed monitor.
     */
    private AtomicBoolean networkEnabled = new AtomicBoolean(false);
    /**
     * Never reset here, so at most one dialog is shown per instance.
     */
    private boolean netTipShown;
    private AppInfo appInfo;
    private int delayTimes = 0;
    /**
     * Per-app store holding the per-version cancel counts. It stays null when there was no
     * activity at construction, and shouldMonitor then always returns false.
     */
    private MMKV mmkv;


    private static NetworkMonitorManager instance;

    /**
     * Lazily creates the instance. synchronized keeps concurrent first callers from building two
     * managers.
     */
    public static synchronized NetworkMonitorManager getInstance() {
        if (instance == null) {
            instance = new NetworkMonitorManager();
        }
        return instance;
    }

    /**
     * If no activity exists yet, returns with no store, no lifecycle listener and no seeded
     * domains.
     */
    private NetworkMonitorManager() {
        this.activity = GameRuntime.getInstance().getActivity();
        if (this.activity == null) {
            return;
        }
        mmkv = GameMMKVStore.getPlatformMMKV(new ApplicationContext(this.activity,
                GameRuntime.getInstance().getAppId()), true);


        // Stops periodic checks while paused and restarts them 30 s after each resume.
        lifecycleListener = new LifecycleListener() {

            @Override
            public void onResume() {
                super.onResume();
                inBackground = false;
                pauseTime = 0;
                // Drops any pending check so that repeated resumes leave a single scheduled run.
                WorkerThread.removeCallbacks(checkNetworkTask);
                WorkerThread.runDelay(checkNetworkTask, DELAY_DEFAULT_TIME);
            }

            @Override
            public void onPause() {
                super.onPause();
                inBackground = true;
                pauseTime = System.currentTimeMillis();
                WorkerThread.removeCallbacks(checkNetworkTask);
            }

        };
        GameRuntime.getInstance().addLifecycleListener(lifecycleListener);
        trustedDomains.add("ad-files.example");
        trustedDomains.add("game-files.example");
    }

    /**
     * Runs on the executor. It persists the user's choice, which shouldMonitor reads with default
     * true, and flips the gate. Enabling also zeroes this version's cancel count so that the
     * cancel limit stops blocking.
     */
    public void setMonitorEnabled(final boolean enabled) {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                MMKVUtils.getDefaultMMKV().encode("NET_MONITOR_SET_ENABLE", enabled);
                setNetworkEnabled(enabled);
                if (enabled) {
                    recordCancel(true);
                }
            }
        });
    }

    /**
     * True only if the user setting is on, config networkAbnormal is nonzero, the start source is
     * neither of the two listed package/type pairs, and this version has at most 3 recorded
     * cancels.
     */
    private boolean shouldMonitor() {
        Source mStartSource = GameRuntime.getInstance().getStartSource();
        if (mStartSource == null) {
            // An empty Source gives the getType/getPackageName calls below a receiver when no
            // start source exists.
            mStartSource = new Source();
        }

        boolean isEnabled = MMKVUtils.getDefaultMMKV().decodeBool("NET_MONITOR_SET_ENABLE", true);
        boolean isAbnormalClose = GameConfig.getInstance()
                    .getInt("networkAbnormal", 0) == 0;
        boolean isMiniGameCenterRequest = "m_cache_games".equals(mStartSource.getType()) && "com.vivo.minigamecenter".equals(mStartSource.getPackageName());
        boolean isQuickConnectRequest = "list_outnet".equals(mStartSource.getType()) && "com.vivo.quickgamecenter".equals(mStartSource.getPackageName());
        int versionCode = 0;
        AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
        if (appInfo != null) {
            versionCode = appInfo.getVersionCode();
        }
        // The key carries the version code, for example "game_net_monitor_cancel12" for version
        // 12, so cancels are counted per version. A null store counts as too many cancels.
        boolean isCancelTooMuch = mmkv == null ? true : mmkv.decodeInt("game_net_monitor_cancel" + versionCode, 0) > 3;

        if (isEnabled && !isAbnormalClose && !isMiniGameCenterRequest && !isQuickConnectRequest && !isCancelTooMuch) {
            return true;
        }
        return false;
    }

    /**
     * Entry point called as requests start. Example: a first "download" call sets requesting and
     * runs checkNetworkTask now. A later "GameXMLHttpRequestTask" call then checks its own domain
     * once through the first branch, and every later call returns.
     */
    public void onNetworkRequest(String url, String sourceClass) {
        if (!shouldMonitor()) {
            LogUtils.logWarning(TAG, "check network is closed!");
            // Turns the gate off so that the failure and dialog paths also stop while monitoring
            // is not allowed.
            setNetworkEnabled(false);
            return;
        }
        if (GameRuntime.getInstance().isOffscreenRenderMode() || GameRuntime.getInstance().isGameCard()) {
            return;
        }

        if (GameStartHelper.isCalledFromCasualGame()) {
            return;
        }

        // Re-enables the gate on every allowed request, undoing any earlier disable, such as the
        // one after a shown dialog.
        setNetworkEnabled(true);
        if ("GameXMLHttpRequestTask".equals(sourceClass)
                && !firstRequest
                && requesting) {
            cpDomain = NetworkMonitorUtils.getUrlDomain(url);
            if (TextUtils.isEmpty(cpDomain)) {
                return;
            }
            LogUtils.logWarning(TAG, "requestNetworkHandle firstRequst mCpDomain: " + cpDomain + " sourceClass:" + sourceClass + " url:" + url);
            firstRequest = true;
            checkNetwork(cpDomain, null);
        } else if (requesting) {
            return;
        } else {
            cpDomain = NetworkMonitorUtils.getUrlDomain(url);
            if (TextUtils.isEmpty(cpDomain)) {
                return;
            }
            LogUtils.logWarning(TAG, "requestNetworkHandle mCpDomain: " + cpDomain + " sourceClass:" + sourceClass + " url:" + url);
            if ("GameXMLHttpRequestTask".equals(sourceClass)) {
                firstRequest = true;
            }
            requesting = true;
            WorkerThread.removeCallbacks(checkNetworkTask);
            // Runs the check immediately. The task then reschedules itself every 5 minutes while
            // in the foreground.
            WorkerThread.run(checkNetworkTask);
        }
    }

    /**
     * 所有网络回调请求在此进行处理
     */
    public void dispatchNetHandle(final String url, final String action, final String exception,
                                         final boolean isSuccess, final String statusCode, final long size, final long time) {
        // The cost is measured on the caller's thread before queuing, so executor delay is not
        // counted. time is the request start in epoch milliseconds.
        final long costTime = System.currentTimeMillis() - time;
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtils.logInfo(TAG, "dispatchNetHandle action:" + action
                            + " isSuccess:" + isSuccess + " url:" + url + " time:" + costTime + " size:" + size
                            + " exception:" + exception);
                    // A success lowers the action's failure count. Example: failure at t, success
                    // at t+31 s clears lastRequestFailed, while a success at t+10 s leaves it set.
                    if (isSuccess) {
                        decreaseExCount(action);
                        GameHybridPerformance.saveNetworkTime(GameRuntime.getInstance().getAppId(), costTime);
                        if (lastFailTime != 0 && System.currentTimeMillis() - lastFailTime > 30 * 1000) {
                            lastFailTime = 0;
                            lastRequestFailed = false;
                        }
                    } else {
                        lastFailTime = System.currentTimeMillis();
                        lastRequestFailed = true;
                        // A failure without an exception string counts as ordinary and returns
                        // early, so it is not passed to the inspector, FAQ statistics or the
                        // result reports.
                        if (exception == null) {
                            handleNormalEx(url, action);
                            return;
                        }
                        // A request that gets a 5xx status goes to the handshake path together
                        // with SSL and socket exceptions. A null statusCode throws here and is
                        // caught below, so that outcome is not recorded.
                        boolean isResponse = ACTION_REQUEST.equals(action) && statusCode.startsWith("5");
                        //SSLException && SSLHandshakeException
                        if (exception.contains("SSLException") || exception.contains("SSLHandshakeException") || exception.contains("SocketException") || isResponse) {
                            handleHandshakeEx(url, action);
                        } else {
                            handleNormalEx(url, action);
                        }
                        V8Inspector.getInstance().onNetworkLoadingFailed(url, action, exception);
                    }
                    FaqStatisticsManager.getInstance().recordNetwork(url, action, isSuccess, size, costTime);

                    recordNetResult(url, action, isSuccess, statusCode);
                    reportBackNetRequest(url, action, isSuccess, statusCode);
                } catch (OutOfMemoryError e) {
                    //发生OOM时执行gc操作
                    LogUtils.logWtf(TAG, "OutOfMemoryError failed!");
                    // Requests a collection and finalization after an OutOfMemoryError so that the
                    // executor task ends without propagating it.
                    System.gc();
                    System.runFinalization();
                } catch (Exception e) {
                    LogUtils.logError(TAG, "dispatchNetHandle failed", e);
                }
            }
        });

    }

    /**
     * Reports only while the activity is alive and the game has been paused for more than 10
     * minutes, for example a request 11 minutes after onPause.
     */
    public void reportBackNetRequest(String url, String action, boolean isSuccess, String statusCode) {
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing() &&
                inBackground && pauseTime != 0 && System.currentTimeMillis() - pauseTime > BACKGROUND_REPORT_TIME) {
            GameRuntimeReportHelper.reportBackNetRequest(activity, url, action, isSuccess, statusCode);
        }
    }

    /**
     * Drops invalid URLs. Errors are recorded only for failures, while increaseRequest counts
     * every outcome.
     */
    public void recordNetResult(String url, String action, boolean isSuccess, String statusCode) {
        if (!UriUtils.isValidUrl(url)) {
            LogUtils.logWtf(TAG, "url:" + url + " error msg: url is invalid!");
            return;
        }
        if (ACTION_DOWNLOAD.equals(action)) {
            String domain = NetworkMonitorUtils.getUrlDomain(url);
            if (!TextUtils.isEmpty(domain) && trustedDomains.contains(domain)) {
                LogUtils.logInfo(TAG, "ACTION_DOWNLOAD_NATIVE_AD : " + domain);
                action = NetworkMonitorManager.ACTION_DOWNLOAD_NATIVE_AD;
            }
        }
        if (!isSuccess) {
            GameRuntimeReportHelper.getInstance().recordNetError(url, action, statusCode);
        }
        GameRuntimeReportHelper.getInstance().increaseRequest(url, action, isSuccess);
    }

    /**
     * Runs at most once per instance because handshakeExHandled is never cleared here. Failures 1
     * and 2 only count. On failure 3 with a parsable domain, a non-user-net status with code 108
     * is built and passed to checkNetwork.
     */
    public void handleHandshakeEx(String url, String sourceClass) {
        //是否已处理过握手异常
        if (!handshakeExHandled) {
            if (!isNetworkEnabled()) {
                return;
            }
            handshakeExCount++;
            //达到3次才算异常
            if (handshakeExCount < 3) {
                return;
            }
            cpDomain = NetworkMonitorUtils.getUrlDomain(url);
            // The count stays at 3 on an empty domain, so the next handshake failure tries again.
            if (TextUtils.isEmpty(cpDomain)) {
                return;
            }
            handshakeExCount = 0;
            handshakeExHandled = true;
            LogUtils.logWarning(TAG, "handshakeExHandle " + " mCpDomain: " + cpDomain + " sourceClass:" + sourceClass + " url:" + url);
            // The status domain is the full URL, which checkNetwork later passes to
            // testCertificateValid.
            NetworkStatus status = new NetworkStatus(true, 0, 0, url, false, 108);
            checkNetwork(cpDomain, status);
        }
    }

    /**
     * Example for one action: failures at 0, 2, 4, 6 and 8 s reach 5 and trigger a check, then
     * latch that action's exceeded flag. A failure at 14 s instead resets the count to 0 before
     * counting 1. Actions other than the three handled ones are ignored, and a null action throws
     * inside the try.
     */
    public void handleNormalEx(String url, String sourceClass) {
        try {
            if (!isNetworkEnabled()) {
                return;
            }
            long currentTime = System.currentTimeMillis();
            switch (sourceClass) {
                case ACTION_DOWNLOAD:
                    /* download请求 */
                    if (downloadExceeded) {
                        return;
                    }
                    if (currentTime - lastDownloadTime > AOI_DELAY_TIME) {
                        // 异常之间大于5秒，则清空次数
                        downloadExCount.getAndSet(0);
                    }
                    lastDownloadTime = currentTime;
                    downloadExCount.getAndIncrement();
                    if (downloadExCount.get() >= 5) {
                        checkNormalExNetwork(url, sourceClass, new NetworkStatus(true, 0, 0, cpDomain, false, 104));
                        downloadExceeded = true;
                        downloadExCount.getAndSet(0);
                    }
                    break;
                case ACTION_REQUEST:
                    /* request请求 */
                    if (requestExceeded) {
                        return;
                    }
                    if (currentTime - lastRequestTime > AOI_DELAY_TIME) {
                        // 异常之间大于5秒，则清空次数
                        requestExCount.getAndSet(0);
                    }
                    lastRequestTime = currentTime;
                    requestExCount.getAndIncrement();
                    if (requestExCount.get() >= 5) {
                        checkNormalExNetwork(url, sourceClass, new NetworkStatus(true, 0, 0, cpDomain, false, 104));
                        requestExceeded = true;
                        requestExCount.getAndSet(0);
                    }
                    break;
                case ACTION_LOAD_IMAGE:
                    /* loadImage请求 */
                    if (loadImageExceeded) {
                        return;
                    }
                    if (currentTime - lastLoadImageTime > AOI_DELAY_TIME) {
                        // 异常之间大于5秒，则清空次数
                        loadImageExCount.getAndSet(0);
                    }
                    lastLoadImageTime = currentTime;
                    loadImageExCount.getAndIncrement();
                    if (loadImageExCount.get() >= 5) {
                        checkNormalExNetwork(url, sourceClass, new NetworkStatus(true, 0, 0, cpDomain, false, 104));
                        loadImageExceeded = true;
                        loadImageExCount.getAndSet(0);
                    }
                    break;
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "normalExHandle fail!", e);
        }
    }


    /**
     * Re-derives cpDomain from the failing URL and calls checkNetwork with a null status, so the
     * ping path runs instead of the certificate test.
     */
    private void checkNormalExNetwork(String url, String sourceClass, final NetworkStatus status) {
        if (!isNetworkEnabled()) {
            return;
        }
        cpDomain = NetworkMonitorUtils.getUrlDomain(url);
        if (TextUtils.isEmpty(cpDomain)) {
            return;
        }
        LogUtils.logWarning(TAG, "checkNormalExNetwork mCpDomain: " + cpDomain + " sourceClass:" + sourceClass + " url:" + url);
        checkNetwork(cpDomain, null);
    }

    /**
     * Checks run in this order: config switch, gate, already-shown dialog, live activity,
     * connection type. With no connection, a no-network status with code 200 is shown at once.
     * Otherwise the probes run on the executor.
     */
    public void checkNetwork(final String domain, final NetworkStatus status) {
        GameConfig mGameConfig = GameConfig.getInstance();
        int isOpen = mGameConfig.getInt("networkAbnormal", 0);
        if (isOpen == 0) {
            LogUtils.logWarning(TAG, "check network is closed!");
            setNetworkEnabled(false);
            return;
        }

        if (!isNetworkEnabled()) {
            return;
        }

        if(netTipShown){
            return;
        }

        // Refreshes a stale or missing activity and the cached appInfo that the dialog and
        // loadNextGame use.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            activity = GameRuntime.getInstance().getActivity();
        }
        AppInfo currentAppInfo = GameRuntime.getInstance().getAppInfo();
        if (currentAppInfo != null) {
            appInfo = currentAppInfo;
        }

        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        try {
            int cupNetStatus = NetUtils.getConnectionType(activity);
            if (cupNetStatus <= 0) {
                LogUtils.logWtf(TAG, "network is not connected! cpDomain:" + cpDomain);
                NetworkStatus networkStatus = NetTipStyleUtils.resolveTipStyle(activity, null, true);
                networkStatus.setErrorCode(200);
                networkStatus.setDomain(domain);
                showNetTipDialog(networkStatus);
                return;
            } else {
                boolean isException = status != null && status.getErrorCode() > 0;
                long currentTime = System.currentTimeMillis();
                // Debounce: the same domain checked at t and again at t+1.5 s without an error
                // status skips the second check, while t+2.5 s runs it. An error status always
                // runs.
                if (lastDomain != null && lastDomain.equals(domain) && (currentTime - lastCheckTime < 2000) && !isException) {
                    return;
                }
                //记录上次ping cp域名
                lastCheckTime = currentTime;
                lastDomain = domain;

                final boolean errorFlag = isException;
                ExecutorThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.logWarning(TAG, "start checkNetwork cpDomain:" + domain + " pkgName:" +
                                (appInfo != null ? appInfo.getName() : ""));
                        // Probes a fixed host first. If a recent request failed and that probe
                        // reports a problem, the dialog uses the foreground-user-wait style and
                        // the domain is not probed.
                        NetworkStatus vivoStatus = NetworkMonitorUtils.testPing(4, 2, "game-portal.example");
                        if (lastRequestFailed && tryShowDialog(vivoStatus, true)) {
                            return;
                        }
                        // The handshake path only tests the certificate of the status URL and then
                        // returns whether or not a dialog was requested.
                        if (errorFlag) {
                            NetworkStatus handshakeStatus = NetworkMonitorUtils.testCertificateValid(status.getDomain());
                            if (handshakeStatus.isSuccess() && handshakeStatus.getErrorCode() > 0) {
                                LogUtils.logInfo(TAG, "checkNetwork isHandshakeEx show!");
                                showNetTipDialog(NetTipStyleUtils.resolveTipStyle(activity, status, false));
                            }
                            return;
                        }
                        NetworkStatus cpNetStatus = NetworkMonitorUtils.testPing(4, 5, domain);

                        // The domain ping failed and the device now reports no connection, so a
                        // no-network tip is shown instead of a domain-specific one.
                        if (cpNetStatus.isSuccess() && cpNetStatus.getErrorCode() > 0 &&
                                NetUtils.getConnectionType(activity) <= 0) {
                            //cp发现没网络
                            LogUtils.logWtf(TAG, "no-network, testPing cpNetStatus getErrorCode:" + cpNetStatus.getErrorCode());
                            NetworkStatus networkStatus = NetTipStyleUtils.resolveTipStyle(activity, null, true);
                            networkStatus.setErrorCode(200);
                            networkStatus.setDomain(domain);
                            showNetTipDialog(networkStatus);
                            return;
                        }
                        tryShowDialog(cpNetStatus, false);
                    }

                });
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "checkNetwork fail!", e);
        }
    }

    /**
     * A problem is a completed probe, isSuccess true, carrying errorCode > 0. Returns whether a
     * dialog was requested.
     */
    private boolean tryShowDialog(NetworkStatus cpNetStatus, boolean isForegroundUserWait) {
        if (cpNetStatus != null && cpNetStatus.isSuccess() && cpNetStatus.getErrorCode() > 0) {
            showNetTipDialog(NetTipStyleUtils.resolveTipStyle(activity, cpNetStatus, isForegroundUserWait));
            return true;
        }
        return false;
    }

    /**
     * Retries the dialog with the status saved when the window lacked focus.
     */
    Runnable retryCheckTask = new Runnable() {
        @Override
        public void run() {
            showNetTipDialog(pendingStatus);
        }
    };

    /**
     * A user-net status is handled without delay. Any other status waits 7 s, so that
     * setTexImage2dShown can cancel it. All conditions are re-checked on the main thread at show
     * time, because state may change while the dialog waits.
     */
    private void showNetTipDialog(final NetworkStatus status) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        boolean isNetUserWait = status.isUserNet();
        int delayTime = 0;
        if (!isNetUserWait) {
            delayTime = SHOW_CHECK_DIALOG_DELAY;
            JNI.setTexImage2dCall(true);
        }
        MainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    if (!shouldShowDialog(status)) {
                        return;
                    }
                    if (!isNetworkEnabled()) {
                        return;
                    }

                    // A start source of type "localNoNetPush" never gets the dialog. A null type
                    // throws and is caught below.
                    if (GameRuntime.getInstance().getStartSource() != null && GameRuntime.getInstance().getStartSource().getType().equals("localNoNetPush")) {
                        return;
                    }
                    if (hasTexImage2d) {
                        LogUtils.logWarning(TAG, "mHasTexImage2d is true, don't show exception.");
                        return;
                    }

                    if (netTipShown) {
                        return;
                    }

                    if (!lastRequestFailed) {
                        return;
                    }

                    // Without window focus, retries every 5 s on the worker thread at most twice.
                    // Example: first and second misses schedule retries, and the third miss
                    // abandons and resets the counter.
                    if (!activity.hasWindowFocus()) {
                        // 最多只延迟2次
                        if (delayTimes >= 2) {
                            LogUtils.logInfo(TAG, "mDelayTimes:" + delayTimes + " ,dialog show abandon!");
                            delayTimes = 0;
                            return;
                        }
                        LogUtils.logInfo(TAG, "Activity hasWindowFocus:" + activity.hasWindowFocus() + " ,delay 1s netTipDialog show!");
                        pendingStatus = status;
                        WorkerThread.runDelay(retryCheckTask, 5000);
                        delayTimes++;
                        return;
                    }
                    LogUtils.logWarning(TAG, "showNetTipDialog, isUserNet:" + status.isUserNet() +
                            " errorCode: " + status.getErrorCode() + " errorMsg:" + status.getErrorMessage());
                    if (!netTipShown) {
                        // Shows the dialog, latches netTipShown and disables the gate so that no
                        // further checks run. Only styles 1 and 2 add to the stored show count and
                        // date.
                        new NetTipDialog(activity, appInfo, status).show();
                        netTipShown = true;
                        setNetworkEnabled(false);
                        int showTimes = MMKVUtils.getDefaultMMKV().decodeInt("netTipDialogShowTimes", 0);
                        if (status.getType() == 1 ||
                                status.getType() == 2) {
                            MMKVUtils.getDefaultMMKV().encode("netTipDialogShowTimes", showTimes + 1);
                            MMKVUtils.getDefaultMMKV().encode("netTipDialogShowDAY", DayUtils.getCurrentDateByYMD());
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logError(TAG, "showNetTipDialog failed!", e);
                }
            }
        }, delayTime);
    }


    /**
     * The self-rescheduling periodic check. Returning while the gate is off also ends the loop
     * until onResume schedules it again.
     */
    Runnable checkNetworkTask = new Runnable() {
        @Override
        public void run() {
            if (!isNetworkEnabled()) {
                return;
            }
            LogUtils.logInfo(TAG, "run 5 min runnable checkNetwork!");
            checkNetwork(cpDomain, null);
            if (!inBackground) {
                WorkerThread.runDelay(checkNetworkTask, DELAY_IN_BACKGROUND_TIME);
            }
        }
    };


    /**
     * Type 0 never shows. A user-net status shows only for 106, 107 or 200. Any other status shows
     * for any code except 200, so non-user-net 104 shows and non-user-net 200 does not.
     */
    private boolean shouldShowDialog(NetworkStatus status) {
        if (status == null || status.getType() == 0) {
            return false;
        }

        if (status.isUserNet() && (status.getErrorCode() == 106 || status.getErrorCode() == 107 || status.getErrorCode() == 200)) {
            return true;
        } else {
            if (!status.isUserNet() && status.getErrorCode() != 200) {
                return true;
            } else {
                return false;
            }
        }
    }

    public void setNetworkEnabled(boolean enabled) {
        networkEnabled.set(enabled);
    }

    public boolean isNetworkEnabled() {
        return networkEnabled.get();
    }


    /**
     * A success undoes one failure but never lowers a count below 1. Example: 3 becomes 2, while 1
     * stays 1. Nothing changes while the gate is off, unknown types are ignored and a null type
     * throws.
     */
    public void decreaseExCount(String type) {
        switch (type) {
            case ACTION_DOWNLOAD:
                /* download请求 */
                if (isNetworkEnabled() && downloadExCount.get() > 1) {
                    downloadExCount.getAndDecrement();
                }
                break;
            case ACTION_REQUEST:
                /* request请求 */
                if (isNetworkEnabled() && requestExCount.get() > 1) {
                    requestExCount.getAndDecrement();
                }
                break;
            case ACTION_LOAD_IMAGE:
                /* loadImage请求 */
                if (isNetworkEnabled() && loadImageExCount.get() > 1) {
                    loadImageExCount.getAndDecrement();
                }
                break;
        }
    }

    public NextGameListener getNextGameListener() {
        return nextGameListener;
    }

    public void setNextGameListener(NextGameListener nextGameListener) {
        this.nextGameListener = nextGameListener;
    }

    /**
     * Delegates only when a listener, a cached appInfo (set by checkNetwork) and an activity all
     * exist, passing whether the current orientation is portrait. Returns whether it delegated.
     */
    public boolean loadNextGame() {
        if (nextGameListener != null && appInfo != null && activity != null) {
            nextGameListener.loadNextGame(appInfo.getPackage(), activity.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT);
            return true;
        }
        return false;
    }

    /**
     * Runs on the executor. isClear zeroes this version's count. Otherwise it increments the
     * count, so cancels 1 to 3 keep monitoring on, while the 4th disables the gate at once and
     * makes shouldMonitor refuse later.
     */
    public void recordCancel(final boolean isClear) {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                if (mmkv == null) {
                    return;
                }
                AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
                int versionCode = 0;
                if (appInfo != null) {
                    versionCode = appInfo.getVersionCode();
                }
                if (isClear) {
                    mmkv.encode("game_net_monitor_cancel" + versionCode, 0);
                    return;
                }
                int count = mmkv.decodeInt("game_net_monitor_cancel" + versionCode, 0);
                mmkv.encode("game_net_monitor_cancel" + versionCode, ++count);

                if (count > 3) {
                    setNetworkEnabled(false);
                }
            }
        });

    }

    /**
     * URLs containing the first seeded host are skipped, and otherwise the parsed domain joins
     * trustedDomains.
     */
    public void saveNativeAdDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LogUtils.logInfo(TAG, "saveNativeAdDomain url : " + url);
        if (url.contains("ad-files.example")) {
            return;
        }
        String domain = NetworkMonitorUtils.getUrlDomain(url);
        if (TextUtils.isEmpty(domain)) {
            return;
        }
        trustedDomains.add(domain);
    }

    public boolean isNetTipShown() {
        return netTipShown;
    }

    public void setTexImage2dShown() {
        // Never cleared here, so once set it suppresses every later dialog.
        hasTexImage2d = true;
    }

    private boolean hasTexImage2d;

    /**
     * Set through setNextGameListener. loadNextGame receives the current app's package and the
     * portrait flag.
     */
    public interface NextGameListener {
        boolean isFastSwitchOpen();

        void loadNextGame(String pkg, boolean isPortrait);
    }

}
