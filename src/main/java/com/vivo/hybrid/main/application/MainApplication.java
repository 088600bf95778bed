/*
 * Brings up the whole engine process in two phases. During attach it installs multidex and hands
 * the persistence and game databases to their providers; onCreate then registers the runtime, card
 * and game providers, wires hooks, trackers and broadcast receivers, and moves slower setup onto a
 * background pool. Work that needs the user to be unlocked goes through initOnUnlock and runs
 * once, guarded by userUnlockInitDone. loadEngineConfig fetches remote configuration only when the
 * stored last-check time is older than a configured interval, either directly or after a random
 * delay through ConfigHandler. Fetched data is saved for other components and each request's
 * outcome is reported.
 */
package com.vivo.hybrid.main.application;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.os.UserManagerCompat;
import androidx.multidex.MultiDex;

import com.vivo.analytics.VivoTracker;
import com.vivo.httpdns.HttpDnsService;
import com.vivo.hybrid.ActivityHookChain;
import com.vivo.hybrid.QuickappAliveService;
import com.vivo.hybrid.R;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.LaunchConfigLoader;
import com.vivo.hybrid.common.PerformanceInfo;
import com.vivo.hybrid.common.data.CryptoException;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.common.webview.WebViewCacheManager;
import com.vivo.hybrid.datashare.DataShareModel;
import com.vivo.hybrid.game.GameApplicationProxy;
import com.vivo.hybrid.game.card.GameCardUpdateManager;
import com.vivo.hybrid.game.feature.ad.AdDispatcher;
import com.vivo.hybrid.game.jsruntime.permission.GameRuntimePermissionProviderImpl;
import com.vivo.hybrid.game.jsruntime.permission.db.GameAbstractDatabase;
import com.vivo.hybrid.game.jsruntime.permission.db.GameHybridProvider;
import com.vivo.hybrid.game.runtime.ActivityHookManager;
import com.vivo.hybrid.game.runtime.LauncherManager;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.hapjs.runtime.GameProviderManager;
import com.vivo.hybrid.game.user.GameUserLocalJobService;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.activity.HybridSettingsActivity;
import com.vivo.hybrid.main.activity.HybridSettingsRom45Activity;
import org.dornetor.vivo.main.activity.UrlManagerSettingsActivity;
import com.vivo.hybrid.main.adapter.CardDownloader;
import com.vivo.hybrid.main.adapter.DefaultIntProvider;
import com.vivo.hybrid.main.adapter.ZipCacheLoader;
import com.vivo.hybrid.main.apps.PackageListManager;
import com.vivo.hybrid.main.apps.update.AppUpdateManager;
import com.vivo.hybrid.main.appwidget.WidgetCarouselManager;
import com.vivo.hybrid.main.appwidget.WidgetCarouselReceiver;
import com.vivo.hybrid.main.cache.AppCacheReceiver;
import com.vivo.hybrid.main.event.GlobalEventMonitor;
import com.vivo.hybrid.main.lastmode.LastModeAdapter;
import com.vivo.hybrid.main.report.ReportHelper2;
import com.vivo.hybrid.main.shortcut.ShortcutUpdateUtils;
import com.vivo.hybrid.main.traffic.DataUsageExcessReceiver;
import com.vivo.hybrid.main.traffic.TrafficDbHelper;
import com.vivo.hybrid.main.traffic.ueip.VivoUEIPManager;
import com.vivo.hybrid.main.urlserver.UrlService;
import com.vivo.hybrid.msgcenter.VmcsHelper;
import com.vivo.hybrid.qgame.cache.GameWlanCacheManager;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;
import com.vivo.vcode.TrackerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.brivirel.common.utils.WebViewUtils;
import org.brivirel.features.service.exchange.receiver.PackageRemoveReceiver;
import org.brivirel.runtime.RuntimeApplication;
import org.brivirel.vcard.runtime.ApplicationDelegate;
import org.json.JSONException;
import org.json.JSONObject;
import org.brivirel.runtime.ProviderManager;
import org.dornetor.features.location.baidulocation.BaiduLocationProvider;
import com.vivo.hybrid.main.adapter.DistributionProviderImpl;
import com.vivo.hybrid.main.adapter.HybridHookProxy;
import com.vivo.hybrid.main.adapter.BaiduMapAdapter;
import com.vivo.hybrid.main.adapter.MediaNotificationProviderImpl;
import com.vivo.hybrid.main.adapter.StatisticsProviderImpl;
import com.vivo.hybrid.main.adapter.MenubarShortcutProvider;
import com.vivo.hybrid.main.adapter.NativePackageProvider;
import com.vivo.hybrid.permission.RuntimePermissionProviderImpl;

/**
 * Process-level application that registers the persistence, dornetor, vcard, brivirel and game-runtime
 * providers, starts the trackers and receivers, and schedules the remote config fetch. The wrapped
 * application is the context handed to most subsystems.
 */
public class MainApplication extends RuntimeApplication {
    private static final String TAG = "MainApplicationProxy";
    /**
     * Static and set in the constructor, so a later instance overwrites it; read by getStartTime
     * and used for the cold-start duration at the end of onCreate.
     */
    private static long startTime;


    /**
     * Given in the constructor and never reassigned; most subsystems receive it, while a few
     * calls, such as the DNS init and most registerReceiver calls, use this instance instead.
     */
    private Application application;
    /**
     * Created on the first randomly delayed fetch and then reused, so removeMessages can drop a
     * fetch that is still pending.
     */
    private ConfigHandler configHandler;
    /**
     * Both onCreate and the unlock broadcast can reach initAfterUnlock; this flag limits its work
     * to one run.
     */
    private boolean userUnlockInitDone;

    /**
     * The same timestamp is stored as the launch sequence, so the cold-start time measured at the
     * end of onCreate covers attach as well as create.
     */
    public MainApplication(Application application) {
        super();
        this.application = application;
        startTime = System.currentTimeMillis();
        PerformanceInfo.launchSeq = startTime;
    }


    @Override
    protected void attachBaseContext(Context base) {
        // Installed before super.attachBaseContext and every other step, so classes in secondary
        // dex files can already be loaded by the code that follows.
        MultiDex.install(base);

        super.attachBaseContext(base);

        // The delegate gets the wrapped application, not the base context passed in here.
        RuntimeApplicationDelegate.getInstance().setContext(application);

        // Both database lists are registered during attach, before any onCreate code in this class
        // runs.
        org.brivirel.persistence.HybridProvider.addDatabases(createPersistenceProviders());
        GameHybridProvider.addDatabases(createGameDatabases());
        UrlService.startUrlService(base);
    }

    /**
     * Builds a new list on each call: the general database helper first, then the traffic helper
     * singleton. Protected so a subclass can change the set.
     */
    protected List<org.brivirel.persistence.AbstractDatabase> createPersistenceProviders() {
        List<org.brivirel.persistence.AbstractDatabase> providers = new ArrayList();
        providers.add(new org.brivirel.persistence.HybridDatabaseHelper(application));
        providers.add(TrafficDbHelper.getInstance(application));
        return providers;
    }

    /**
     * Builds a new list on each call holding one game database helper.
     */
    protected List<GameAbstractDatabase> createGameDatabases() {
        List<GameAbstractDatabase> gameDatabases = new ArrayList();
        gameDatabases.add(new com.vivo.hybrid.game.jsruntime.permission.db.GameHybridDatabaseHelper(application));
        return gameDatabases;
    }

    @Override
    public void onCreate() {
        // Done first, ahead of super.onCreate and the WebView cache work further down, with the
        // package name as the suffix.
        WebViewUtils.setDataDirectorySuffix(getPackageName());
        // Lazy loading is switched on before super.onCreate runs; the delegates below also get the
        // flag before their own onCreate calls, and that order is kept throughout.
        org.brivirel.runtime.Runtime.getInstance().setLazyLoad(true);

        super.onCreate();

        // init httpdns
        HttpDnsService.init(this);
        VivoUEIPManager.getInstance().initInfo(application, "com.vivo.hybrid");
        RuntimeApplicationDelegate.getInstance().setLazyLoad(true);
        // Started with the wrapped application.
        RuntimeApplicationDelegate.getInstance().onCreate(application);

        AppRuntime.getInstance().setLazyLoad(true);
        AppRuntime.getInstance().onCreate(application);

        // provider
        ProviderManager providerManager = ProviderManager.getDefault();
        // Each provider is stored under a string key; the injection provider is the only one given
        // this instance rather than the wrapped application.
        providerManager.addProvider("package",
                new DistributionProviderImpl(application));
        providerManager.addProvider("statistics",
                new StatisticsProviderImpl());
        providerManager.addProvider("sysop",
                new MenubarShortcutProvider());
        providerManager.addProvider("nativePackageProvider",
                new NativePackageProvider());
        providerManager.addProvider("map",
                new BaiduMapAdapter());
        providerManager.addProvider("location",
                new BaiduLocationProvider(application));
        providerManager.addProvider("injection",
                new HybridHookProxy(this));
        providerManager.addProvider("permission",
                new RuntimePermissionProviderImpl(application));
        providerManager.addProvider("media_notification",
                new MediaNotificationProviderImpl());

        // 初始化Vcard
        ApplicationDelegate.getInstance().setDebug(true);
        // The card runtime starts with debug turned on, after the runtime providers above and
        // before the game providers.
        ApplicationDelegate.getInstance().onCreate(application);

        // provider
        GameProviderManager gpm = GameProviderManager.getDefault();
        // Game providers go to their own manager under their own keys, so they do not collide with
        // the runtime keys above.
        gpm.addProvider("gamePackage",
                new com.vivo.hybrid.qgame.distribution.GameDistributionProviderImpl(application));
        gpm.addProvider("gamestatistics",
                new com.vivo.hybrid.qgame.distribution.StatisticsProviderImpl());
        gpm.addProvider("gameSysop",
                new com.vivo.hybrid.qgame.distribution.ShortcutSysOpProvider());
        gpm.addProvider("game_permission",
                new GameRuntimePermissionProviderImpl(application, false));
        gpm.addProvider("game_card_provider",
                new com.vivo.hybrid.qgame.distribution.GameCardDistributionProviderImpl(application));

        org.brivirel.runtime.ProviderManager pm = org.brivirel.runtime.ProviderManager.getDefault();
        pm.addProvider("ZipExtractorProvider", new ZipCacheLoader());
        pm.addProvider("ThemeProvider", new DefaultIntProvider());

        // The card downloader is shared under the key "card_provider" rather than through a
        // provider manager.
        org.brivirel.vcard.runtime.SharedObjectStore.getInstance().put("card_provider", new CardDownloader(application));
        // The ad dispatcher is registered both as a launcher client and as the only hook in the
        // chain installed below.
        LauncherManager.addClient(AdDispatcher.getLauncherClient());
        ActivityHookChain hookChain = new ActivityHookChain();
        hookChain.addHook(new AdDispatcher());
        ActivityHookManager.init(hookChain);
        WebViewCacheManager.getInstance().manageAsync(application);

        // Runs before the game proxy and the trackers start; on an encrypted device that is still
        // locked, it only registers for the unlock broadcast and the rest waits.
        initOnUnlock();

        GameApplicationProxy.getInstance().onCreate(application, true);

        // VivoTracker 上报
        ReportHelper2.initVivoTracker(application);
        // Two separate SDK trackers are started with the identifiers shown.
        ReportHelper2.initSdkTracker(application, "68");
        ReportHelper2.initSdkTracker(application, "218");
        // Reporting follows the privacy agreement state at startup.
        ReportHelper2.setReportEnabled(HybridUtils.isPrivacyAgreedCompat(this));
        // Each step sits in its own try/catch on Throwable, so a failing step is logged and the
        // following ones still run, one after another on one pool thread, off the main thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    VivoTracker.manualReport();
                } catch (Throwable t) {
                    Logger.warn(TAG, "Failed to manualReport", t);
                }

                try {
                    // Toggles which settings activities are enabled; done here because it calls
                    // the package manager.
                    initSettingsEntrance(application);
                } catch (Throwable t) {
                    Logger.warn(TAG, "Failed to settingsEntranceInit", t);
                }

                try {
                    initGameDebugConfig();
                } catch (Throwable t) {
                    Logger.warn(TAG, "Failed to initGameDebugConfig", t);
                }

                try {
                    AppUpdateManager.getInstance(application).init();
                } catch (Throwable t) {
                    Logger.warn(TAG, "Failed to check hybrid update", t);
                }

                try {
                    GameCardUpdateManager.getInstance(application).onMainApplicationCreate();
                } catch (Throwable t) {
                    Logger.warn(TAG, "Failed to check gameCard update", t);
                }

                try {
                    // Called with false and 0L as shown.
                    GameUserLocalJobService.startSchedule(application, false, 0L);
                } catch (Throwable t) {
                    Logger.warn(TAG, "Failed to schedule game user local job", t);
                }

                try {
                    AccountInitUtils.init(getApplicationContext());
                } catch (Throwable throwable) {
                    Logger.warn(TAG, "Failed to init account sdk", throwable);
                }
            }
        });

        // Registered with false as its second argument.
        AppCacheReceiver.registerReceiver(application, false);
        GameWlanCacheManager.getInstance().resumeCache();

        // Loads the local package list asynchronously.
        PackageListManager.getInstance().loadLocalListAsync();
        registerPackageReceivers();
        IntentFilter engineActiveAlarmFilter = new IntentFilter();
        engineActiveAlarmFilter.addAction("com.vivo.hybrid.action.ENGINE_ACTIVE_ALARM");
        // Only senders that hold the permission named by BroadcastPermission.getName can deliver
        // this action.
        registerReceiver(new EngineActiveAlarmReceiver(), engineActiveAlarmFilter,
                org.brivirel.bridge.c.BroadcastPermission.getName(this), null);

        registerWidgetCarouselReceiver();
        com.vivo.hybrid.main.traffic.TrafficManager.getInstance().init(application, application.getPackageName(), true);
        registerDataUsageReceiver();

        Logger.info(TAG, "Hybrid Application onCreate finish");

        QuickappAliveService.PrecreateManager.init();

        // The tracker is disabled before init when privacy is not agreed, so it starts in the
        // disabled state.
        if (!HybridUtils.isPrivacyAgreedCompat(this)) {
            TrackerConfig.setTrackerEnable(false);
        }
        // The identifier comes from a string resource and is paired with the fixed number shown.
        TrackerConfig.setIdentifier(this.getResources().getString(R.string.vcode_module_id), 251);
        TrackerConfig.init(this, false);
        EngineActiveAlarmReceiver.scheduleDailyAlarm(this);

        GlobalEventMonitor.getInstance(this).startMonitor();
        VmcsHelper.getInstance().init(application);
        LastModeAdapter.getInstance(application).registerLastModeListener();
        // 冷启动耗时
        long startupTime = System.currentTimeMillis() - startTime;
        EngineActiveAlarmReceiver.reportActiveEvent("1", startupTime);
    }

    /**
     * 解锁后（文件加密）的初始化逻辑
     */
    private void initOnUnlock() {
        // Without file-based encryption, storage is usable at once, so init runs now and no
        // receiver is needed.
        if (!DeviceInfo.isFileBasedEncryption()) {
            initAfterUnlock(application);
            return;
        }
        // The receiver is registered before the unlock check, so an unlock that happens between
        // the two is not missed; if both paths fire, userUnlockInitDone absorbs the second.
        registerUserUnlockReceiver();
        if (UserManagerCompat.isUserUnlocked(application)) {
            initAfterUnlock(application);
        }
    }

    /**
     * 解锁初始化逻辑避免重复执行
     */
    private void initAfterUnlock(Application application) {
        if (userUnlockInitDone) {
            return;
        }
        Logger.info(TAG, "hybrid onUserUnlockedInit");
        userUnlockInitDone = true;
        // useRandomDelay=true and forLaunch=false: the default 24-hour interval applies and any
        // fetch is randomly delayed.
        loadEngineConfig(true, false);
        initPush();
    }

    private void registerWidgetCarouselReceiver() {
        // Two early exits: the carousel is disabled, or the device is a tablet. Either way,
        // nothing is registered.
        if (!WidgetCarouselManager.isCarouselEnabled(application)) {
            Logger.info(TAG, "don't allow widget carousel");
            return;
        }

        if (SystemPropertiesUtils.isTablet()) {
            Logger.info(TAG, "do not register broadcast");
            return;
        }

        IntentFilter filter = new IntentFilter();
        // Screen-on, screen-off and power-connected are delivered to this receiver, which is
        // registered at runtime.
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        WidgetCarouselReceiver widgetCarouselReceiver = new WidgetCarouselReceiver();
        registerReceiver(widgetCarouselReceiver, filter);
    }

    private void registerUserUnlockReceiver() {
        UserUnlockReceiver receiver = new UserUnlockReceiver(application);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_UNLOCKED);
        registerReceiver(receiver, filter);
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread, the same thread as
     * onCreate; userUnlockInitDone is therefore only read and written on that thread.
     */
    private class UserUnlockReceiver extends BroadcastReceiver {
        private Application application;

        private UserUnlockReceiver(Application application) {
            this.application = application;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.info(TAG, "hybrid BootUnlockReceiver: " + action);
            // Other actions are logged and ignored.
            if (Intent.ACTION_USER_UNLOCKED.equals(action)) {
                initAfterUnlock(application);
            }
        }
    }


    private void initPush() {
        // An initialize failure is only logged; turnOnPush is still attempted below when the
        // preference allows it.
        try {
            PushClient.getInstance(application).initialize();
        } catch (VivoPushException e) {
            Logger.warn(TAG, "turnOnPush PushClient fail:", e);
        }
        // The push service is turned on only when the hybrid push preference is enabled; the
        // listener only logs the new state.
        if (AppPrefs.isHybridAppPushNotifyEnabled(application)) {
            PushClient.getInstance(application).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    Logger.info(TAG, "turnOnPush PushClient onStateChanged:" + state);
                }
            });
        } else {
            Logger.info(TAG, "hybrid push is close");
        }
    }

    /**
     * Compares the time since the last successful check with an interval from ConfigManager2:
     * intervalForLaunch (default 7,200,000 ms, i.e. 2 hours) when forLaunch is true, otherwise
     * interval (default 86,400,000 ms, i.e. 24 hours). Public, so it can also be called outside
     * this class.
     */
    public void loadEngineConfig(boolean useRandomDelay, boolean forLaunch) {
        long lastConfigCheckTime = AppPrefs.getLastConfigCheckTime(application);
        long delta = System.currentTimeMillis() - lastConfigCheckTime;
        long interval;
        if (forLaunch) {
            interval = ConfigManager2.getInstance(application).getLong("intervalForLaunch", 7200000L);
        } else {
            interval = ConfigManager2.getInstance(application).getLong("interval", 86400000L);
        }
        // Example: last check at 10:00, now 11:00, so delta is 3,600,000 ms; with forLaunch this
        // is at most 7,200,000 and nothing is fetched. A negative delta, when the stored time is
        // later than the clock, does not return here, so a fetch follows.
        if (delta >= 0 && delta <= interval) {
            return;
        }

        Logger.info(TAG, "load config, delta = " + delta);

        if (useRandomDelay) {
            if (configHandler == null) {
                configHandler = new ConfigHandler(Looper.getMainLooper());
            }
            // Drops any fetch still pending, so repeated calls leave at most one delayed fetch
            // queued.
            configHandler.removeMessages(1);
            configHandler.sendEmptyMessageDelayed(1, configHandler.getRandomDelay());
        } else {
            // Without a delay, the fetch starts on the calling thread.
            fetchRemoteConfigs();
        }

    }

    /**
     * Starts three independent loads from one loader: jump blacklist, desktop-shortcut config and
     * engine config. Each parses the JSON response, checks its code and stores the data object,
     * and none of the three depends on another.
     */
    private void fetchRemoteConfigs() {
        NetDataLoader<Void> loader = new NetDataLoader<>(application);
        loader.load("https://config.example/engine/jump-blacklist", null,
                new JsonResultParser<Void>() {
                    @Override
                    public Void parse(JSONObject json) throws JSONException {
                        JSONObject data = json.getJSONObject("data");
                        if (data != null) {
                            // Stored under "black_list" as the raw JSON text of the data object.
                            DataShareModel.saveData(getApplicationContext(), "black_list", data.toString());
                        }
                        return null;
                    }

                    @Override
                    public Void parseData(String response) throws CryptoException, JSONException {
                        JSONObject json = new JSONObject(response);
                        int code = json.optInt("code", -1);
                        if (code != 2000) {
                            throw new CryptoException("code =  " + code);
                        }
                        return parse(json);
                    }
                }, new DataLoader2.LoadCallback<Void>() {
                    @Override
                    public void onSuccess(LoadResult<Void> result) {
                        // The last-check time moves forward only when the blacklist or
                        // engine-config load succeeds; the shortcut load never updates it.
                        AppPrefs.setLastConfigCheckTime(getApplicationContext(), System.currentTimeMillis());
                        reportRequestStats("https://config.example/engine/jump-blacklist", result);
                    }

                    @Override
                    public void onFailure(LoadResult<Void> result) {
                        Logger.error(TAG, "Failed to get black list.");
                        reportRequestStats("https://config.example/engine/jump-blacklist", result);
                    }
                });

        loader.load("https://config.example/engine/desktop-shortcut", null,
                new JsonResultParser<Void>() {

                    @Override
                    public Void parse(JSONObject json) throws JSONException {
                        JSONObject data = json.getJSONObject("data");
                        if (data != null) {
                            // Stored under "shortcutconfig".
                            DataShareModel.saveData(getApplicationContext(), "shortcutconfig", data.toString());
                        }
                        return null;
                    }

                    @Override
                    public Void parseData(String response) throws CryptoException, JSONException {
                        JSONObject json = new JSONObject(response);
                        int code = json.optInt("code", -1);
                        if (code != 2000) {
                            throw new CryptoException("code =  " + code);
                        }
                        return parse(json);
                    }
                }, new DataLoader2.LoadCallback<Void>() {
                    @Override
                    public void onSuccess(LoadResult<Void> result) {
                    }

                    @Override
                    public void onFailure(LoadResult<Void> result) {
                        Logger.error(TAG, "Failed to get shortcut frequency list.");
                    }
                });

        loader.load("https://config.example/engine/config", null,
                new JsonResultParser<Void>() {
                    @Override
                    public Void parse(JSONObject json) throws JSONException {
                        JSONObject data = json.getJSONObject("data");
                        if (data == null) {
                            Logger.warn(TAG, "Null of engine config");
                            return null;
                        }
                        // The local version is updated first, then each config section is handed
                        // to ConfigManager2 in the order below.
                        ConfigManager2.getInstance(getApplicationContext()).updateLocalVersion(data);

                        ConfigManager2.getInstance(getApplicationContext()).parseWebInterceptSettings(data);

                        // Launch settings are extracted in their own try, so a failure there is
                        // logged without stopping the save of engineConfig and the later parses.
                        try {
                            JSONObject launchConfig = LaunchConfigLoader.extractSettings(data);
                            DataShareModel.saveData(getApplicationContext(), "launch_config", launchConfig.toString());
                        } catch (Exception e) {
                            Logger.warn(TAG, "Failed to handle push black info", e);
                        }
                        // The whole data object is stored under "engineConfig".
                        DataShareModel.saveData(getApplicationContext(), "engineConfig", data.toString());

                        ConfigManager2.getInstance(application).parseCdnConfig(data);

                        ConfigManager2.getInstance(application).parsePreCacheConfig(data);

                        ConfigManager2.getInstance(application).parseMemFluencyConfig(data);

                        ConfigManager2.getInstance(application).parseSkeletonConfig(data);

                        // Schedules the app update job with false as shown, then passes the data
                        // to the precreate manager.
                        com.vivo.hybrid.main.apps.AppManager.getInstance().scheduleUpdateJob(false);
                        QuickappAliveService.PrecreateManager.updateCloudSettings(data);

                        ConfigManager2.getInstance(application).parseSpecificSceneConfig(data);

                        return null;
                    }

                    @Override
                    public Void parseData(String response) throws CryptoException, JSONException {
                        JSONObject json = new JSONObject(response);
                        int code = json.optInt("code", -1);
                        if (code != 2000) {
                            throw new CryptoException("code =  " + code);
                        }
                        return parse(json);
                    }

                }, new DataLoader2.LoadCallback<Void>() {
                    @Override
                    public void onSuccess(LoadResult<Void> result) {
                        AppPrefs.setLastConfigCheckTime(getApplicationContext(), System.currentTimeMillis());
                        reportRequestStats("https://config.example/engine/config", result);
                    }

                    @Override
                    public void onFailure(LoadResult<Void> result) {
                        reportRequestStats("https://config.example/engine/config", result);
                    }
                });

        // Called as soon as the three loads have been issued, whatever their outcome.
        AppCacheReceiver.requestRegister(application);
        // update shortcut icons
        ShortcutUpdateUtils.updateAllShortcutIcons(application);
    }

    /**
     * Bound to the main looper; message 1 triggers fetchRemoteConfigs and any other message is
     * ignored.
     */
    private class ConfigHandler extends Handler {
        public ConfigHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    fetchRemoteConfigs();
                    break;
                default:
                    break;
            }
        }

        /**
         * The delay is uniform in [0, salt minutes): Math.random is in [0,1). With the default
         * salt of 5 the delay falls between 0 and 299,999 ms; a salt of 0 gives no delay.
         */
        public long getRandomDelay() {
            int salt = ConfigManager2.getInstance(MainApplication.this).getInt("salt", 5);
            return (long) (Math.random() * (salt * 60 * 1000L));
        }
    }

    /**
     * A null result reports nothing; otherwise the URL, result code and timing values from the
     * result go into one event.
     */
    private void reportRequestStats(String url, LoadResult<Void> result) {
        if (result == null) {
            return;
        }
        HashMap<String, String> map = new HashMap();
        map.put("interface_url", url);
        map.put("result_code", String.valueOf(result.getCode()));
        map.put("network_rx", String.valueOf(result.getEndTime()));
        map.put("network_tx", String.valueOf(result.getStartTime()));
        map.put("network_rtx", String.valueOf(result.getEndTime() + result.getStartTime()));
        map.put("network_duration", String.valueOf(result.getCacheTime()));
        String error = null;
        if (result.getError() != null) {
            error = result.getError().toString();
            // Long error texts are cut to 200 characters; for example, 350 characters become the
            // first 200.
            if (!TextUtils.isEmpty(error) && error.length() > 200) {
                error = error.substring(0, 200);
            }
        }
        // Stays null when the result carries no error; HashMap accepts the null value.
        map.put("exception", error);
        ReportHelper2.reportSingleDelay("00174|022", map);
    }

    private void initSettingsEntrance(Context context) {
        double osVersion = SystemPropertiesUtils.getOsVersion();
        Logger.debug(TAG, "vivo rom version: " + osVersion);

        // Strictly greater: at 4.5 the flag is false, so the first settings activity is disabled
        // and the other two are enabled; at 5.0 it is the other way round.
        boolean isNativeRom = osVersion > 4.5;
        PackageManager pm = context.getPackageManager();
        ComponentName hybridSettings = new ComponentName(context.getPackageName(),
                HybridSettingsActivity.class.getName());
        ComponentName hybridSettingsRom45 = new ComponentName(context.getPackageName(),
                HybridSettingsRom45Activity.class.getName());
        ComponentName hybridUrlSettings = new ComponentName(context.getPackageName(),
                UrlManagerSettingsActivity.class.getName());

        // DONT_KILL_APP keeps the process alive while the component state changes.
        pm.setComponentEnabledSetting(hybridSettings, isNativeRom ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(hybridSettingsRom45, isNativeRom ?
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(hybridUrlSettings, isNativeRom ?
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    private void registerPackageReceivers() {
        // One receiver instance is registered under two filters, so system removals and runtime
        // removals reach the same code.
        PackageRemoveReceiver packageRemoveReceiver = new PackageRemoveReceiver();
        IntentFilter packageRemoveFilter = new IntentFilter();
        packageRemoveFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        // Package broadcasts carry a package data URI, and the filter needs this scheme to match
        // them.
        packageRemoveFilter.addDataScheme("package");
        registerReceiver(packageRemoveReceiver, packageRemoveFilter);
        IntentFilter quickappRemoveFilter = new IntentFilter();
        quickappRemoveFilter.addCategory(Intent.CATEGORY_DEFAULT);
        quickappRemoveFilter.addAction("org.brivirel.action.PACKAGE_REMOVED");
        // The runtime's own removal action is accepted only from senders that hold the broadcast
        // permission.
        registerReceiver(packageRemoveReceiver, quickappRemoveFilter, org.brivirel.bridge.c.BroadcastPermission.getName(this), null);

        // Clears exchanged packages right after the receivers are in place.
        PackageCleanupUtils.clearExchangedPackages(this);
    }

    private void registerDataUsageReceiver() {
        IntentFilter filterCloseSound = new IntentFilter("com.iqoo.secure.action.DATA_USAGE_EXCESS");
        // Registered on the wrapped application; only senders that hold the named warning
        // permission can deliver it.
        application.registerReceiver(new DataUsageExcessReceiver(), filterCloseSound,
                "com.iqoo.secure.permission.DATA_USAGE_EXCESS_WARNING",
                null);
    }

    /**
     * Returns the time at which the most recent instance was constructed, in milliseconds since
     * the epoch.
     */
    public static long getStartTime() {
        return startTime;
    }

    private void initGameDebugConfig() {

    }
}
