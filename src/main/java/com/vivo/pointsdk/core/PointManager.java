/*
 * Central singleton of the points SDK. It holds the user session, the registries of listener
 * callbacks, the WebView bridges, the report queue and the snackbar mute record. init stores the
 * context and credentials, then starts initThirdSdk. That method sets up reporting on a lazily
 * started background "config" thread, then hops to the main thread to register lifecycle and
 * network listeners and start the event and task managers. Most getters read the session's notify
 * config and fall back to fixed defaults or string resources when any link is missing. The mute
 * record is loaded from ConfigCache on demand, checked against the current config, user and
 * expiry, then counted and persisted on the config thread.
 */
package com.vivo.pointsdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.vivo.pointsdk.PointSdk;
import com.vivo.pointsdk.R;
import com.vivo.pointsdk.track.EventTracker;
import com.vivo.pointsdk.utils.AppUtils;
import com.vivo.pointsdk.utils.CollectionUtils;
import com.vivo.pointsdk.utils.ConfigCache;
import com.vivo.pointsdk.utils.Logger;
import com.vivo.pointsdk.utils.ModuleSpec;
import com.vivo.pointsdk.utils.PointReporter;
import com.vivo.pointsdk.utils.Task;
import com.vivo.pointsdk.bean.ActionConfigBean;
import com.vivo.pointsdk.bean.MediaConfigBean;
import com.vivo.pointsdk.bean.NotifyConfigBean;
import com.vivo.pointsdk.bean.SnackbarMuteRecord;
import com.vivo.pointsdk.core.manager.EventManager;
import com.vivo.pointsdk.core.manager.PointTaskManager;
import com.vivo.pointsdk.core.business.common.JsBridge;
import com.vivo.pointsdk.core.business.common.WebViewWrapper;
import com.vivo.pointsdk.core.business.jsbridge.DirectWebViewBridge;
import com.vivo.pointsdk.core.business.jsbridge.WebViewBridge;
import com.vivo.pointsdk.core.business.outermedia.PointTaskActivity;
import com.vivo.pointsdk.core.business.outermedia.config.AdConfigLoader;
import com.vivo.pointsdk.core.business.outermedia.turbo.TurboNsrInitializer;
import com.vivo.pointsdk.core.report.ReportExecutor;
import com.vivo.pointsdk.core.report.ReportQueue;
import com.vivo.pointsdk.core.state.SdkState;
import com.vivo.pointsdk.listener.AccountListener;
import com.vivo.pointsdk.listener.ActivityEventListener;
import com.vivo.pointsdk.listener.ActivityLifecycleTracker;
import com.vivo.pointsdk.listener.CountsListener;
import com.vivo.pointsdk.listener.ErrorListener;
import com.vivo.pointsdk.listener.InfoProvider;
import com.vivo.pointsdk.listener.InternalSnackbarListener;
import com.vivo.pointsdk.listener.LifecycleListener2;
import com.vivo.pointsdk.listener.MessageListener;
import com.vivo.pointsdk.listener.NetworkStateListener;
import com.vivo.pointsdk.listener.PairListener;
import com.vivo.pointsdk.listener.ResultListener;
import com.vivo.pointsdk.listener.SimpleListener;
import com.vivo.pointsdk.listener.SnackbarListener;
import com.vivo.pointsdk.listener.TimerListener;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PointManager {

    private static final String TAG = "PointManager";

    /**
     * Assigned only by init and null before it; getPackageName, the text fallbacks and the
     * mute-record methods return early or fall back while it is null.
     */
    private volatile Context context;

    // 监听器集合
    private final ConcurrentHashMap<CountsListener, Integer> pointConfigListeners = new ConcurrentHashMap<>();
    /**
     * Each of these maps serves as a concurrent set: the value is always 1 and only the keys
     * matter. put and remove return the old value, and the add/remove methods use that to detect
     * duplicate or unknown registrations.
     */
    private final ConcurrentHashMap<TimerListener, Integer> pointTaskListeners = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<SnackbarListener, Integer> pointUiListeners = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<PairListener, Integer> userTokenCallbacks = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<MessageListener, Integer> taskPageCallbacks = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<AccountListener, Integer> accountLoginCallbacks = new ConcurrentHashMap<>();
    /**
     * Built eagerly so callers can add listeners at any time; they are registered with the
     * Application and the system only later, in the main-thread half of initThirdSdk.
     */
    private final ActivityLifecycleTracker lifecycleListener = new ActivityLifecycleTracker();
    private final NetworkStateListener networkStateListener = new NetworkStateListener();
    /**
     * Created on first use by getConfigHandler together with configThread; every
     * postToConfigThread* call goes through that lazy path.
     */
    private volatile Handler configHandler;
    private HandlerThread configThread;
    private volatile boolean initDone = false;
    /**
     * Starts true and is changed only through setEnabled; isEnabled simply reads it back.
     */
    private volatile boolean enabled = true;
    private volatile boolean debugMode = false;
    /**
     * Single slot, not a registry: setPageJumpCallback overwrites it and clearPageJumpCallback
     * empties it.
     */
    private ActivityEventListener pageJumpCallback;

    // 最近一次加载积分广告配置时传入的 adsInfo
    private String adsInfo;
    /**
     * Stored by setInitListener and exposed through getInitListener.
     */
    private InfoProvider initListener;


    //默认弹窗监听器
    private final SnackbarListener defaultUiListener = new InternalSnackbarListener();

    /**
     * 弹窗/toast用户静默记录，从 sp 加载
     */
    private volatile SnackbarMuteRecord snackbarMuteRecord = null;

    /**
     * Bound to the main Looper at construction, so postToMainThread* and runWhenIdle can be called
     * from any thread and still run their tasks on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SdkState userSession;
    /**
     * Wraps the same ReportQueue instance that the reportEvent* methods write to and that logout
     * clears.
     */
    private final ReportExecutor pointDataCache;
    private final ReportQueue eventReporter;
    /**
     * Holds at most one wrapper per WebView; registerWebView releases and replaces any earlier
     * wrapper, and unregisterWebView releases and drops it.
     */
    private final Map<WebView, WebViewWrapper> webViewRegistry;

    private MediaConfigBean mediaConfig;
    private EventManager eventManager;
    private PointTaskManager pointTaskManager;

    /**
     * eventReporter has to be created before pointDataCache, because the executor receives it as a
     * constructor argument.
     */
    private PointManager() {
        this.userSession = new SdkState();
        this.eventReporter = new ReportQueue();
        this.pointDataCache = new ReportExecutor(this.eventReporter);
        this.webViewRegistry = new ConcurrentHashMap<>();
    }

    /**
     * InstanceHolder is initialised by the JVM only on the first call here, so the single instance
     * is created lazily and exactly once without explicit locking.
     */
    public static PointManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final PointManager INSTANCE = new PointManager();
    }


    public String getAdsInfo() {
        return adsInfo;
    }


    public MediaConfigBean getMediaConfig() {
        return mediaConfig;
    }


    /**
     * Runs in two hops. Reporting initialisation runs on the config thread. The Application
     * callbacks, the broadcast receiver and the two managers are set up in a task that this
     * config-thread step posts to the main thread, so the managers are constructed and started
     * there.
     */
    private void initThirdSdk() {
        postToConfigThread(new Task() {
            @Override
            public void execute() {
                // 初始化上报组件
                PointReporter.init(PointSdk.getInstance().getContext());
                // Reads this manager's context and session id, so init must have stored both
                // before it called initThirdSdk.
                EventTracker.track(PointManager.getInstance().getContext(), PointManager.getInstance().getUserSession().getSessionId());

                postToMainThread(new Task() {
                    @Override
                    public void execute() {
                        // The context is checked again on the main thread; if it is null, no
                        // listener is registered and neither manager is created or started.
                        if (PointSdk.getInstance().getContext() == null) {
                            Logger.e(TAG, "context is null when initThirdSDK 2");
                            return;
                        }

                        // 注册 activity 生命周期
                        ((Application) PointSdk.getInstance().getContext().getApplicationContext())
                                .registerActivityLifecycleCallbacks(lifecycleListener);

                        IntentFilter intentFilter = new IntentFilter();
                        //注册监听网络状态广播
                        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                        // Delivers connectivity-change broadcasts to networkStateListener, which
                        // forwards them to listeners added with addNetworkStateListener.
                        PointSdk.getInstance().getContext().registerReceiver(networkStateListener, intentFilter);

                        // 初始化积分管理器
                        eventManager = new EventManager(PointSdk.getInstance().getContext());
                        pointTaskManager = new PointTaskManager(PointSdk.getInstance().getContext());

                        // Both managers are constructed before either one is started.
                        eventManager.start();
                        pointTaskManager.start();
                    }
                });
            }
        });
    }

    /**
     * Delegates to the tracker, whether or not the tracker has been registered with the
     * Application yet.
     */
    public void addLifecycleCallback(LifecycleListener2 callback) {
        if (lifecycleListener != null) {
            lifecycleListener.addListener(callback);
        }
    }

    public void addNetworkStateListener(SimpleListener callback) {
        if (networkStateListener != null) {
            networkStateListener.addListener(callback);
        }
    }

    /**
     * A null argument is ignored, so clearPageJumpCallback is the only way to empty the slot. A
     * second non-null callback replaces the first and logs a warning.
     */
    public void setPageJumpCallback(ActivityEventListener callback) {
        if (callback != null) {
            if (pageJumpCallback != null) {
                Logger.w(TAG, "repeatedly register pageJumpCallback without calling " +
                        "removePageJumpCallback interface. will override current instance.");
            }
            pageJumpCallback = callback;
        }
    }

    /**
     * Being synchronized means two threads calling this for the first time cannot start two
     * HandlerThreads; once the handler exists, it is returned as is.
     */
    private synchronized Handler getConfigHandler() {
        if (configHandler != null) {
            return configHandler;
        }

        if (configHandler == null) {
            configThread = new HandlerThread("point_sdk_config");
            configThread.start();
            configHandler = new Handler(configThread.getLooper());
        }
        return configHandler;
    }

    /**
     * Returns an empty list when the notify config, its data or its sdk section is missing;
     * otherwise it returns the sdk section's list exactly as held.
     */
    public List<String> getWhiteHostList() {
        if (getInstance().getUserSession().getNotifyConfig() == null ||
                getInstance().getUserSession().getNotifyConfig().getData() == null ||
                getInstance().getUserSession().getNotifyConfig().getData().getSdk() == null) {
            return Collections.emptyList();
        }

        return getInstance().getUserSession().getNotifyConfig().getData().getSdk().getWhiteHostList();
    }

    /**
     * Each call also triggers PointReporter.report(), not only the first one.
     */
    public void setInitListener(InfoProvider listener) {
        this.initListener = listener;

        PointReporter.report();
    }


    /**
     * 记录弹窗关闭/超时消除（静默）。记录操作在配置线程中执行。
     *
     * @param type 关闭类型，1 关闭（手动），2 超时
     */
    public void recordSnackbarMuteCounter(int type) {
        // Counting is skipped when the session is not ready, when there is no context to persist
        // with, or when the mute feature is turned off in config.
        if (!getInstance().getUserSession().isSdkReady()) {
            Logger.i(TAG, "point sdk is not active or no user login. skip add point snackbar mute count.");
            return;
        }

        if (context == null) {
            return;
        }

        // 静默配置关闭时跳过计数。
        if (!getInstance().getUserSession().isSnackbarMuteEnabled()) {
            Logger.i(TAG, "skip record snackbar mute counter, snackbar mute config off.");
            return;
        }

        // Runs on the config thread, so increments and the persist step are serialized with
        // resetSnackbarMuteCacheAsync, which posts to the same thread.
        postToConfigThread(new Task() {
            @Override
            public void execute() {
                // 如果当前弹窗状态为用户静默，则不做更新操作
                if (isSnackbarMuted()) {
                    Logger.i(TAG, "snackbar & toast is already muted. ignore counting " +
                            "negative response.");
                    return;
                }

                // Type 1 increments the close counter and type 2 the timeout counter; both stamp
                // the current time. Any other value changes nothing, but the record is still
                // written below.
                switch (type) {
                    case 1:
                        snackbarMuteRecord.addCloseCounter();
                        snackbarMuteRecord.setUpdateTimestamp(System.currentTimeMillis());
                        break;
                    case 2:
                        snackbarMuteRecord.addTimeoutCounter();
                        snackbarMuteRecord.setUpdateTimestamp(System.currentTimeMillis());
                        break;
                }

                // The whole record is saved as JSON. On failure the error is logged and the
                // in-memory counters keep their new values.
                try {
                    Gson gson = new Gson();
                    String json = gson.toJson(snackbarMuteRecord);

                    ConfigCache.write(context, json);

                    Logger.i(TAG, "record snackbar mute counter by reason: " + type);
                    Logger.i(TAG, "record snackbar mute record: " + snackbarMuteRecord);
                } catch (Exception e) {
                    Logger.e(TAG, "save snackbar mute record into SP failed.", e);
                }
            }
        });
    }

    /**
     * 查询用户静默记录。
     *
     * @return 若最新的静默记录表明已经用户静默，则返回 true。
     */
    public boolean isSnackbarMuted() {
        boolean isSnackbarMuted = false;

        // Returns false (not muted) when the session is not ready, the feature is off, or the
        // business config is missing; in those cases no record is loaded.
        if (!getInstance().getUserSession().isSdkReady()) {
            Logger.i(TAG, "point sdk is not active or no user login. skip judge if mute point " +
                    "snackbar. return as not muted.");
            return isSnackbarMuted;
        }

        // 静默配置关闭时直接返回未静默。
        if (!getInstance().getUserSession().isSnackbarMuteEnabled()) {
            Logger.i(TAG, "skip judge if mute snackbar, snackbar mute config off.");
            return isSnackbarMuted;
        }

        if (getInstance().getUserSession().getNotifyConfig() == null ||
                getInstance().getUserSession().getNotifyConfig().getData() == null ||
                getInstance().getUserSession().getNotifyConfig().getData().getBusiness() == null) {
            return isSnackbarMuted;
        }

        NotifyConfigBean.Business muteConfig = getInstance()
                .getUserSession()
                .getNotifyConfig()
                .getData()
                .getBusiness();

        // Thresholds from 1 to 50 are kept and anything else becomes 0, which isMuteCountReached
        // treats as disabled. For example, a configured 3 stays 3, while 0 or 80 becomes 0.
        int muteCountByClose = valueInRangeOrDefault(
                muteConfig.getSnackbarMuteCountByClose(), 0, 50, 0);
        int muteCountByTimeout = valueInRangeOrDefault(
                muteConfig.getSnackbarMuteCountByTimeout(), 0, 50, 0);

        // Loading comes before the counters are read, so a record with a stale config, a different
        // user or an expired mute is replaced by a fresh zeroed one first.
        loadSnackbarMuteRecord();

        boolean muteByClose = isMuteCountReached(muteCountByClose, snackbarMuteRecord.getCloseCounter());
        boolean muteByTimeout = isMuteCountReached(muteCountByTimeout, snackbarMuteRecord.getTimeoutCounter());

        // Either threshold is enough. For example, with a close threshold of 3 and a closeCounter
        // of 3 the result is muted, even when the timeout threshold is 0.
        isSnackbarMuted = (muteByClose || muteByTimeout);

        Logger.i(TAG, "is mute point snackbar result: " + isSnackbarMuted + "; snackbar record: "
                + snackbarMuteRecord);
        return isSnackbarMuted;
    }

    /**
     * 加载静默记录；配置变更、用户切换或静默到期时重置
     */
    private void loadSnackbarMuteRecord() {
        // The record is read from the cache only while the in-memory copy is null; after that, the
        // in-memory record is reused and only re-validated. If reading or parsing fails, the error
        // is logged and the record stays null, so the next branch creates a fresh one.
        if (snackbarMuteRecord == null) {
            try {
                String cache = ConfigCache.read(context);

                Gson gson = new Gson();
                snackbarMuteRecord = gson.fromJson(cache, SnackbarMuteRecord.class);
                // Dereferences the parsed object, so a null parse result throws and lands in the
                // catch block.
                snackbarMuteRecord.setOpenId(snackbarMuteRecord.getOpenId());
            } catch (Exception e) {
                Logger.e(TAG, "load snackbar mute record from SP failed.", e);
            }
        }

        // 如果加载的 mute record 为空，初始化、重置缓存
        if (snackbarMuteRecord == null || snackbarMuteRecord.getMuteConfig() == null) {
            // Passing false replaces only the in-memory record; the stored JSON is overwritten the
            // next time recordSnackbarMuteCounter persists.
            resetSnackbarMuteCache(false);
        } else {
            // Assumes the notify config and its data are non-null; isSnackbarMuted checks both
            // before it calls this method.
            NotifyConfigBean.Business currentMuteConfig =
                    userSession.getNotifyConfig().getData().getBusiness();
            NotifyConfigBean.Business snackbarMuteConfig =
                    snackbarMuteRecord.getMuteConfig();

            if (currentMuteConfig == null) {
                return;
            }

            // 判定mute配置是否有更新
            if (!currentMuteConfig.equals(snackbarMuteConfig)) {
                Logger.i(TAG, "user switched, reset snackbar mute cache.");
                resetSnackbarMuteCache(false);
            } else if (!ModuleSpec.isSameUser(snackbarMuteRecord.getOpenId(), userSession.getToken())) {
                // 判定用户是否切换了账号
                Logger.i(TAG, "user switched, reset snackbar mute cache.");
                // The record's openId is compared with the session token (which init fills from
                // its openId argument) using ModuleSpec.isSameUser.
                resetSnackbarMuteCache(false);
            } else {
                // 判定是否超过mute配置截止日期
                int muteCountByClose = valueInRangeOrDefault(
                        snackbarMuteConfig.getSnackbarMuteCountByClose(), 0, 50, 0);
                int muteCountByTimeout = valueInRangeOrDefault(
                        snackbarMuteConfig.getSnackbarMuteCountByTimeout(), 0, 50, 0);

                // The day counts come from the config stored in the record, not the current
                // config. Values from 1 to 365 are kept and anything else becomes 1; for example,
                // 400 becomes 1 and 7 stays 7.
                int muteDaysByClose = valueInRangeOrDefault(
                        snackbarMuteConfig.getSnackbarMuteDaysByClose(), 1, 365, 1);
                int muteDaysByTimeout = valueInRangeOrDefault(
                        snackbarMuteConfig.getSnackbarMuteDaysByTimeout(), 1, 365, 1);

                // A reset happens only when a threshold was reached and enough days have passed
                // since the last update. Counts that are still below a threshold carry over from
                // day to day. For example, with a threshold of 3, 7 days, and counter 3 last
                // updated 8 calendar days ago, the record resets; after 6 days it stays muted.
                if (isMuteCountReached(muteCountByClose, snackbarMuteRecord.getCloseCounter())
                        && isMuteDaysExpired(muteDaysByClose, snackbarMuteRecord.getUpdateTimestamp())) {
                    Logger.i(TAG, "snackbar mute by close expired, reset snackbar mute cache.");
                    resetSnackbarMuteCache(false);
                } else if (isMuteCountReached(muteCountByTimeout, snackbarMuteRecord.getTimeoutCounter())
                        && isMuteDaysExpired(muteDaysByTimeout, snackbarMuteRecord.getUpdateTimestamp())) {
                    Logger.i(TAG, "snackbar mute by timeout expired, reset snackbar mute cache.");
                    resetSnackbarMuteCache(false);
                } else {
                    Logger.i(TAG, "doLoadSnackbarMuteRecord done.");
                }
            }
        }
    }

    /**
     * A threshold of 0 or less never counts as reached. For example, isMuteCountReached(3, 2) is
     * false and isMuteCountReached(3, 3) is true.
     */
    private boolean isMuteCountReached(int muteConfigCount, int currentCount) {
        return muteConfigCount > 0 && currentCount >= muteConfigCount;
    }

    /**
     * Both dates are moved to local midnight with Date setters, which zero the hours, minutes and
     * seconds but leave the milliseconds. The difference is then divided by the number of
     * milliseconds in a day, which truncates. The absolute value means a timestamp in the future
     * is measured by its distance as well.
     */
    private boolean isMuteDaysExpired(int muteDays, long updateTimeMills) {
        Date muteStartTime = new Date(updateTimeMills);
        Date now = new Date();

        muteStartTime.setHours(0);
        muteStartTime.setMinutes(0);
        muteStartTime.setSeconds(0);

        now.setHours(0);
        now.setMinutes(0);
        now.setSeconds(0);

        long deltaDays = (now.getTime() - muteStartTime.getTime()) / (1000 * 60 * 60 * 24);

        return Math.abs((int) deltaDays) >= muteDays;
    }

    /**
     * Keeps the value only when it lies between 1 and rangeEnd; rangeStart is not consulted.
     * Examples: (20, 1, 365, 1) gives 20, (400, 1, 365, 1) gives 1, and (0, 0, 50, 0) gives 0.
     */
    private int valueInRangeOrDefault(int value, int rangeStart, int rangeEnd, int defaultValue) {
        return value >= 1 && value <= rangeEnd ? value : defaultValue;
    }

    /**
     * The listener snapshot is taken on the calling thread, and callbacks run later on the main
     * thread. Listeners added in between are not called, and listeners removed in between still
     * are. A null config or null data, or an empty settings list, means no callback at all.
     */
    public void onActionConfigRefresh(ActionConfigBean config) {
        Set<CountsListener> listeners = getInstance().getPointConfigListeners();

        if (listeners == null || config == null || config.getData() == null) {
            Logger.w(TAG, "on config refresh called, check null, skip callback.");
            return;
        }

        List<ActionConfigBean.EventSettings> eventSettings = config.getData().getEventSettings();
        if (CollectionUtils.isEmpty(eventSettings)) {
            return;
        }

        // Negative periods become 0. A repeated eventId keeps the last period in list order; for
        // example, entries (a, 5) and (a, -2) produce {a=0}.
        Map<String, Integer> eventPeriods = new HashMap<>();
        for (ActionConfigBean.EventSettings item : eventSettings) {
            int period = item.getPeriod();
            // period 不允许为负
            period = period < 0 ? 0 : period;
            eventPeriods.put(item.getEventId(), period);
        }

        getInstance().postToMainThread(new Task() {
            @Override
            public void execute() {
                Logger.i(TAG, "do point config callback. eventPeriod: " + eventPeriods);

                for (CountsListener callback : listeners) {
                    callback.onCounts(eventPeriods);
                }
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread, over a snapshot of the registered account
     * listeners.
     */
    private void notifyAccountLoginCallbacks() {
        // 通知各回调账号状态发生变化
        if (CollectionUtils.isEmpty(accountLoginCallbacks)) {
            return;
        }

        Set<AccountListener> loginCallbacks = getAccountLoginCallbacks();
        for (AccountListener callback : loginCallbacks) {
            if (callback != null) {
                callback.onLoginChanged();
            }
        }
    }

    /**
     * Returns milliseconds. A missing config gives 24 h, and up to 60 min gives 1 h. Anything over
     * 7 days (10080 min) gives 24 h, and any other value is used as given; for example, 120 min
     * gives 7,200,000 ms.
     */
    public long getUiConfigValidPeriod() {
        if (userSession.getNotifyConfig() == null ||
                userSession.getNotifyConfig().getData() == null ||
                userSession.getNotifyConfig().getData().getSdk() == null) {
            return 1000L * 60 * 60 * 24;
        }

        if (userSession.getNotifyConfig().getData().getSdk().getUiConfigValidPeriodMin() <= 60) {
            return 1000L * 60 * 60;
        } else if (userSession.getNotifyConfig().getData().getSdk().getUiConfigValidPeriodMin() > 7 * 24 * 60) {
            return 1000L * 60 * 60 * 24;
        } else {
            return 1000L * 60 * userSession.getNotifyConfig().getData().getSdk().getUiConfigValidPeriodMin();
        }
    }


    /**
     * Result codes: -3 for a missing or finishing activity or a null application, -1 when no media
     * config is loaded, 0 on success, and -4 when turbo setup throws. Any Throwable is caught and
     * logged only at debug level.
     */
    public int startMediaActivity(Application application, Activity activity) {
        if (application == null || activity == null || activity.isFinishing()) {
            return -3;
        }

        if (PointManager.getInstance().getMediaConfig() == null) {
            return -1;
        }

        try {
            Logger.i(TAG, "initTurboSdk start");
            TurboNsrInitializer.initTurboSdk(application, PointManager.getInstance().getMediaConfig());
            TurboNsrInitializer.applyActivity(activity);

            Logger.i(TAG, "initTurboSdk end");

            return 0;
        } catch (Throwable e) {
            Logger.d(TAG, "initTurboSdk fail", e);
            return -4;
        }
    }

    /**
     * Tablets match notify pattern 1 and other devices pattern 0. The first toast in config order
     * that matches both the type and the pattern is returned; otherwise the method returns null.
     */
    public NotifyConfigBean.Toasts findToasts(int noticeType) {
        boolean isTablet = AppUtils.isPad();
        int pattern = isTablet ? 1 : 0;

        if (userSession.getNotifyConfig() == null ||
                userSession.getNotifyConfig().getData() == null ||
                userSession.getNotifyConfig().getData().getToasts() == null) {
            return null;
        }

        for (NotifyConfigBean.Toasts toasts : userSession.getNotifyConfig().getData().getToasts()) {
            if (toasts.getNotifyType() == noticeType &&
                    toasts.getNotifyPattern() == pattern) {
                return toasts;
            }
        }

        return null;
    }

    /**
     * 打开媒体活动页
     */
    public void startMediaActivity(Activity activity) {
        // Does nothing, silently, unless the media config has data and a non-empty activity URL.
        if (mediaConfig != null &&
                mediaConfig.getData() != null &&
                !TextUtils.isEmpty(mediaConfig.getData().getMediaActivityUrl())) {
            PointTaskActivity.start(activity, mediaConfig.getData().getMediaActivityUrl(), mediaConfig.getData().getPageTitle());
        }
    }


    public void setMediaConfig(MediaConfigBean mediaConfig) {
        this.mediaConfig = mediaConfig;
    }

    /**
     * Returns the session's token field, which init fills from its openId argument; returns ""
     * when the session or the token is null.
     */
    public String getOpenId() {
        if (userSession == null) {
            return "";
        }
        return userSession.getToken() != null ? userSession.getToken() : "";
    }


    /**
     * Returns SdkState's openId field, which init fills from its channel argument; returns "" when
     * it is null.
     */
    public String getAccessToken() {
        if (userSession == null) {
            return "";
        }
        return userSession.getOpenId() != null ? userSession.getOpenId() : "";
    }


    /**
     * Returns the session's channel value, or "" when it is null.
     */
    public String getUserName() {
        if (userSession == null) {
            return "";
        }

        return userSession.getChannel() != null ? userSession.getChannel() : "";
    }


    /**
     * 返回App包名
     */
    public String getPackageName() {
        if (this.context == null) {
            return "";
        }
        return this.context.getPackageName();
    }

    /**
     * 配置为 0 时返回 false，否则返回 true
     */
    public boolean shouldInitSnackbarOnSubThread() {
        // Only a configured value of exactly 0 yields false; a missing config, -1 or 2 all yield
        // true.
        boolean result = true;
        if (getInstance().getUserSession().getNotifyConfig() == null ||
                getInstance().getUserSession().getNotifyConfig().getData() == null ||
                getInstance().getUserSession().getNotifyConfig().getData().getSdk() == null) {
            return true;
        }
        int subThreadSnackbarInit = getInstance().getUserSession().getNotifyConfig().getData().getSdk().getSubThreadSnackbarInit();
        if (subThreadSnackbarInit < 0 || subThreadSnackbarInit != 0) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }


    /**
     * getActionRefreshInterval
     * 单位（min）
     */
    public int getActionRefreshInterval() {
        // The value is in minutes. A missing config gives 30, and anything below 10 is raised to
        // 11; for example, 5 gives 11, while 10 and 45 pass through unchanged.
        int result = 30;

        if (getInstance().getUserSession().getNotifyConfig() == null ||
                getInstance().getUserSession().getNotifyConfig().getData() == null ||
                getInstance().getUserSession().getNotifyConfig().getData().getSdk() == null) {
            return result;
        }
        int refreshInterval = getInstance().getUserSession().getNotifyConfig().getData().getSdk().getActionRefreshIntervalMin();
        result = refreshInterval < 10 ? 11 : refreshInterval;
        return result;
    }

    /**
     * 聚合请求延迟时间（毫秒）；配置为 0 时返回 0，否则返回 5000
     */
    public int getAggRequestDelay() {
        int result = 5000;

        if (getInstance().getUserSession().getNotifyConfig() == null ||
                getInstance().getUserSession().getNotifyConfig().getData() == null ||
                getInstance().getUserSession().getNotifyConfig().getData().getSdk() == null) {
            return result;
        }
        int aggDelay = getInstance().getUserSession().getNotifyConfig().getData().getSdk().getAggRequestDelayMs();
        // Any non-zero configured delay becomes 5000 ms, and only 0 passes through. For example,
        // 2000 gives 5000 and 0 gives 0, while a missing config also gives 5000.
        result = aggDelay != 0 ? 5000 : aggDelay;
        return result;
    }

    /**
     * msg getRiskUserFailedText
     */
    public String getRiskUserFailedText() {
        // Fallback order: the non-empty configured text, then "" when there is no context, then
        // the bundled default string resource.
        if (userSession.getNotifyConfig() == null ||
                userSession.getNotifyConfig().getData() == null) {
            // 下方返回值做兜底，无需单独处理。
        } else {
            String text = userSession.getNotifyConfig().getData().getRiskUserFailedText();
            if (!TextUtils.isEmpty(text)) {
                return text;
            }
        }
        if (this.context == null) {
            return "";
        }

        return this.context.getResources()
                .getString(R.string.pointsdk_default_account_exception_msg);
    }

    /**
     * msg getUserTokenExpiredText
     */
    public String getUserTokenExpiredText() {
        // Uses the same three-step fallback as getRiskUserFailedText, with its own configured
        // field and resource.
        if (userSession.getNotifyConfig() == null ||
                userSession.getNotifyConfig().getData() == null) {
            // 下方返回值做兜底，无需单独处理。
        } else {
            String text = userSession.getNotifyConfig().getData().getUserTokenExpiredText();
            if (!TextUtils.isEmpty(text)) {
                return text;
            }
        }
        if (this.context == null) {
            return "";
        }

        return this.context.getResources()
                .getString(R.string.pointsdk_default_user_token_expired_msg);
    }

    /**
     * 初始化PointManager
     */
    public void init(Context context, String openId, String channel, String sessionId, boolean debugMode) {
        // Context, debug flag and credentials are stored before initThirdSdk, because its
        // config-thread task reads the context and the session id. The openId argument goes to the
        // session token and channel to the session's openId field.
        this.context = context;
        this.debugMode = debugMode;
        // The built-in snackbar listener is registered on every init; a repeated init only logs
        // the duplicate warning.
        addPointUiListener(defaultUiListener);

        userSession.setOpenId(channel);
        userSession.setSessionId(sessionId);
        userSession.setToken(openId);

        initThirdSdk();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public Context getContext() {
        return context;
    }

    public ReportQueue getEventReporter() {
        return eventReporter;
    }

    public ReportExecutor getPointDataCache() {
        return pointDataCache;
    }

    /**
     * A null WebView is ignored; otherwise any existing wrapper is released after it is removed.
     */
    public void unregisterWebView(WebView webView) {
        if (webView == null) {
            return;
        }

        WebViewWrapper wrapper = webViewRegistry.remove(webView);
        if (wrapper != null) {
            wrapper.release();
        }

        Logger.i(TAG, "unRegisterWebView");
    }

    public void registerWebView(WebView webView, ResultListener listener) {
        if (webView == null) {
            return;
        }

        // Releasing the earlier wrapper keeps one live bridge per WebView when the same view is
        // registered again.
        WebViewWrapper previous = webViewRegistry.remove(webView);
        if (previous != null) {
            previous.release();
        }

        JsBridge bridge = createWebViewBridge(webView, listener);
        WebViewWrapper wrapper = new WebViewWrapper(bridge);

        webViewRegistry.put(webView, wrapper);

        Logger.i(TAG, "registerWebView");
    }

    /**
     * A ResultListener selects WebViewBridge; without one, DirectWebViewBridge is used.
     */
    private JsBridge createWebViewBridge(WebView webView, ResultListener listener) {
        if (listener != null) {
            return new WebViewBridge(webView, listener);
        }

        return new DirectWebViewBridge(webView);
    }

    /**
     * The first call starts the config HandlerThread through getConfigHandler.
     */
    public void postToConfigThread(Task task) {
        getConfigHandler().post(task);
    }

    public void addPointConfigListener(CountsListener callback) {
        if (callback == null) {
            Logger.w(TAG, "add pointConfigListener failed. check null.");
            return;
        }

        // Right after registering, the current action config is replayed, which calls every
        // registered config listener on the main thread, not only the new one. Registering the
        // same instance again also triggers a replay.
        Integer res = pointConfigListeners.put(callback, 1);
        onActionConfigRefresh(userSession.getActionConfig());

        if (res != null) {
            Logger.w(TAG, "repeatedly register same pointConfigListener instance. please " +
                    "check usage.");
        }
    }

    public void removePointConfigListener(CountsListener callback) {
        if (callback == null) {
            Logger.w(TAG, "remove pointConfigListener failed. check null.");
            return;
        }

        Integer res = pointConfigListeners.remove(callback);
        if (res == null) {
            Logger.w(TAG, "attempt to unregister a not registered pointConfigListener instance. " +
                    "please check usage.");
        }
    }

    /**
     * Like every add/remove pair below: null is rejected with a warning, re-adding the same
     * instance keeps one entry and logs, and removing an unknown instance only logs.
     */
    public void addPointUiListener(SnackbarListener callback) {
        if (callback == null) {
            Logger.w(TAG, "add pointUiListener failed. check null.");
            return;
        }

        Integer res = pointUiListeners.put(callback, 1);
        if (res != null) {
            Logger.w(TAG, "repeatedly register same pointUiListener instance. please check usage.");
        }
    }

    public void removePointUiListener(SnackbarListener callback) {
        if (callback == null) {
            Logger.w(TAG, "remove pointUiCallback failed. check null.");
            return;
        }

        Integer res = pointUiListeners.remove(callback);
        if (res == null) {
            Logger.w(TAG, "attempt to unregister a not registered pointUiCallback instance. please" +
                    " check usage.");
        }
    }

    public void addUserTokenCallback(PairListener callback) {
        if (callback == null) {
            Logger.w(TAG, "add userTokenCallback failed. check null.");
            return;
        }

        Integer res = userTokenCallbacks.put(callback, 1);
        if (res != null) {
            Logger.w(TAG, "repeatedly register same userTokenCallback instance. please check usage" +
                    ".");
        }
    }

    public void removeUserTokenCallback(PairListener callback) {
        if (callback == null) {
            Logger.w(TAG, "remove userTokenCallback failed. check null.");
            return;
        }

        Integer res = userTokenCallbacks.remove(callback);
        if (res == null) {
            Logger.w(TAG, "attempt to unregister a not registered userTokenCallback instance. " +
                    "please check usage.");
        }
    }

    public void addTaskPageCallback(MessageListener callback) {
        if (callback == null) {
            Logger.w(TAG, "add addPointTaskPageCallback failed. check null.");
            return;
        }

        Integer res = taskPageCallbacks.put(callback, 1);
        if (res != null) {
            Logger.w(TAG, "repeatedly register same taskPageCallback instance. please check usage.");
        }
    }

    public void removeTaskPageCallback(MessageListener callback) {
        if (callback == null) {
            Logger.w(TAG, "remove taskPageCallback failed. check null.");
            return;
        }

        Integer res = taskPageCallbacks.remove(callback);
        if (res == null) {
            Logger.w(TAG, "attempt to unregister a not registered taskPageCallback instance. please" +
                    " check usage.");
        }
    }

    public void addPointTaskListener(TimerListener callback) {
        if (callback == null) {
            Logger.w(TAG, "add pointTaskListener failed. check null.");
            return;
        }

        Integer res = pointTaskListeners.put(callback, 1);
        if (res != null) {
            Logger.w(TAG, "repeatedly register same pointTaskListener instance. please check usage.");
        }
    }

    public void removePointTaskListener(TimerListener callback) {
        if (callback == null) {
            Logger.w(TAG, "remove pointTaskCallback failed. check null.");
            return;
        }

        Integer res = pointTaskListeners.remove(callback);
        if (res == null) {
            Logger.w(TAG, "attempt to unregister a not registered pointTaskCallback instance. please" +
                    " check usage.");
        }
    }

    public void addAccountLoginCallback(AccountListener callback) {
        if (callback == null) {
            Logger.w(TAG, "add accountLoginCallback failed. check null.");
            return;
        }

        Integer res = accountLoginCallbacks.put(callback, 1);
        if (res != null) {
            Logger.w(TAG, "repeatedly register same accountLoginCallback instance. please check " +
                    "usage.");
        }
    }

    public void removeAccountLoginCallback(AccountListener callback) {
        if (callback == null) {
            Logger.w(TAG, "remove accountLoginCallback failed. check null.");
            return;
        }

        Integer res = accountLoginCallbacks.remove(callback);
        if (res == null) {
            Logger.w(TAG, "attempt to unregister a not registered accountLoginCallback instance. " +
                    "please check usage.");
        }
    }

    /**
     * Events are dropped silently until the session is ready; reportEventWithParams logs the drop
     * instead.
     */
    public void reportEvent(String eventId) {
        if (!getInstance().userSession.isSdkReady()) {
            return;
        }

        eventReporter.reportEvent(eventId);
    }

    public void reportEventWithCount(String eventId, int reportCount) {
        if (!getInstance().userSession.isSdkReady()) {
            return;
        }

        eventReporter.reportEvent(eventId, reportCount);
    }

    public void reportEventWithParams(String eventId, Map<String, String> reportData) {
        if (!getInstance().userSession.isSdkReady()) {
            Logger.i(TAG, "point sdk is not active or no user login. do nothing.");
            return;
        }

        eventReporter.reportEvent(eventId, reportData);
    }

    public void setEnabled(boolean status) {
        enabled = status;
    }

    public void onLogin(String openId, String channel, String sessionId) {
        // 检测重复调用login
        String originOpenId = userSession.getToken();
        // The stored token is compared ignoring case. Only a different non-empty value forces a
        // logout first, so in a user switch account listeners receive onLoginChanged twice.
        if (!TextUtils.isEmpty(originOpenId) &&
                !originOpenId.equalsIgnoreCase(openId)) {
            // 调用两次登录时，此时没有主动注销登录动作，自动做注销操作处理
            Logger.w(TAG, "re-login user without calling logout. call logout automatically.");
            logout();
        }

        // resetSnackbarMuteCacheAsync, queued by the logout above, reads the token when it runs on
        // the config thread, which can be after this line has stored the new user's token.
        userSession.setCredentials(openId, channel, sessionId);
        notifyAccountLoginCallbacks();
    }

    public void logout() {
        // The session is reset and queued events are cleared synchronously; the mute record is
        // reset later on the config thread, and listeners are notified last.
        userSession.reset();
        eventReporter.clear();

        // 清理用户静默缓存
        resetSnackbarMuteCacheAsync();

        notifyAccountLoginCallbacks();
    }

    /**
     * 重置弹窗静默缓存，清除用户点击/超时累计计数
     *
     * @param isResetSpCache 是否同时清空 sp 中的缓存
     */
    private void resetSnackbarMuteCache(boolean isResetSpCache) {
        Logger.i(TAG, "do reset point snackbar mute cache. isResetSpCache: " + isResetSpCache);

        // Passing true also clears the stored JSON, so a later process start cannot reload the old
        // counters.
        if (isResetSpCache) {
            ConfigCache.write(context, "");
        }

        // The fresh record is stamped with the current time and the current session token, with
        // both counters starting from the SnackbarMuteRecord constructor.
        snackbarMuteRecord = new SnackbarMuteRecord(System.currentTimeMillis(),
                userSession.getToken());
        if (userSession.getNotifyConfig() == null ||
                userSession.getNotifyConfig().getData() == null ||
                userSession.getNotifyConfig().getData().getBusiness() == null) {
            Logger.w(TAG, "notify config check null. config not loaded. skip reset mute config.");
        } else {
            NotifyConfigBean.Business muteConfig = userSession.getNotifyConfig().getData().getBusiness();
            // Attaching the current business config lets the equals check in
            // loadSnackbarMuteRecord keep this record until the config changes. Without config,
            // muteConfig stays null and the next load resets again.
            snackbarMuteRecord.setMuteConfig(muteConfig);
        }
    }

    public void resetSnackbarMuteCacheAsync() {
        // Requires init to have run, since clearing the cache writes through the context.
        if (context == null) {
            return;
        }

        postToConfigThread(new Task() {
            @Override
            public void execute() {
                resetSnackbarMuteCache(true);
            }
        });
    }

    public void postToMainThread(Task task) {
        mainHandler.post(task);
    }

    public void postToMainThreadDelayed(Task task, long delayMs) {
        mainHandler.postDelayed(task, delayMs);
    }

    public void postToConfigThreadDelayed(Task task, long delayMs) {
        getConfigHandler().postDelayed(task, delayMs);
    }

    /**
     * The outer post moves the work to the main thread, so Looper.myQueue() there is the main
     * queue. The task runs once, the next time that queue goes idle.
     */
    public void runWhenIdle(final Task task) {
        mainHandler.post(new Task() {
            @Override
            public void execute() {
                MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        if (task != null) {
                            task.execute();
                        }
                        // return false，线程空闲后回调只会被执行一次
                        return false;
                    }
                };

                Looper.myQueue().addIdleHandler(idleHandler);
            }
        });
    }

    public SdkState getUserSession() {
        return userSession;
    }

    public InfoProvider getInitListener() {
        return initListener;
    }

    /**
     * Fallback order: the matching toast's non-empty content, then "" when there is no context,
     * then the bundled default message.
     */
    public String getNotifyContent(int notifyType) {
        NotifyConfigBean.Toasts toasts = findToasts(notifyType);
        if (toasts != null && !TextUtils.isEmpty(toasts.getNotifyContent())) {
            return toasts.getNotifyContent();
        } else if (this.context == null) {
            return "";
        } else {
            return this.context
                    .getResources()
                    .getString(R.string.pointsdk_default_receive_exception_msg);
        }
    }

    public boolean isWuKongSnackbarOn() {
        if (getInstance().getUserSession().getNotifyConfig() == null ||
                getInstance().getUserSession().getNotifyConfig().getData() == null ||
                getInstance().getUserSession().getNotifyConfig().getData().getSdk() == null) {
            return false;
        }
        // True only when the switch is exactly 0; a missing config yields false.
        return getInstance().getUserSession().getNotifyConfig().getData()
                .getSdk().getWuKongSnackbarSwitch() == 0;
    }

    /**
     * Each of these getters returns a new HashSet, so callers iterate a snapshot that later add or
     * remove calls do not change.
     */
    public Set<TimerListener> getPointTaskListeners() {
        return new HashSet<>(pointTaskListeners.keySet());
    }

    public Set<SnackbarListener> getPointUiListeners() {
        return new HashSet<>(pointUiListeners.keySet());
    }

    public Set<CountsListener> getPointConfigListeners() {
        return new HashSet<>(pointConfigListeners.keySet());
    }

    public Set<PairListener> getUserTokenCallbacks() {
        return new HashSet<>(userTokenCallbacks.keySet());
    }

    public Set<MessageListener> getTaskPageCallbacks() {
        return new HashSet<>(taskPageCallbacks.keySet());
    }

    public Set<AccountListener> getAccountLoginCallbacks() {
        return new HashSet<>(accountLoginCallbacks.keySet());
    }

    public ActivityEventListener getPageJumpCallback() {
        return pageJumpCallback;
    }

    /**
     * This is the only way to empty the page-jump slot, since setPageJumpCallback ignores null.
     */
    public void clearPageJumpCallback() {
        pageJumpCallback = null;
    }

    /**
     * 加载积分广告配置
     *
     * @param callback      加载回调，参数非法时收到错误码
     * @param mediaConfInfo 广告配置信息（adsInfo）
     */
    public void loadPointAdsConfig(ErrorListener callback, String mediaConfInfo) {
        // With no callback nothing happens at all, and an empty info string is reported as error
        // -1.
        if (callback == null) {
            Logger.w(TAG, "loadPointAdsConfig failed. callback is null.");
            return;
        }

        if (TextUtils.isEmpty(mediaConfInfo)) {
            Logger.w(TAG, "loadPointAdsConfig failed. adsInfo is null.");
            callback.onErrorCode(-1, "illegal argument");
            return;
        }

        // Stored before the loader starts, so getAdsInfo returns the latest requested info whether
        // or not the load succeeds.
        adsInfo = mediaConfInfo;
        AdConfigLoader adConfigLoader = new AdConfigLoader(callback, mediaConfInfo);
        adConfigLoader.start();
    }

}
