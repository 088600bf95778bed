/*
 * Warms up helper processes ahead of expected launches. PrecreateManager takes hints from several
 * sources: screen-on broadcasts, launch-source strings, and SDK, card or app-launch requests. On a
 * thread-pool task it filters each hint through an on/off state, a 5-second debounce, per-source
 * settings, recent-launch windows, throttles and a memory check. Surviving hints schedule
 * precreateIfNeeded for the main thread's next idle moment. That method counts running slot
 * processes and starts and binds one of the five QuickappAliveService subclasses, which only
 * reports the request's source and then stays up. Settings are shared static state, persisted as
 * JSON through AppPrefs whenever a source flag flips.
 */
package org.dornetor.vivo;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.vivo.hybrid.common.util.AppPrefs;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.dornetor.common.utils.ModuleSpec;
import org.dornetor.process.PluginIdUtils;
import org.dornetor.process.PluginUtils;
import org.brivirel.runtime.Runtime;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.statistics.PerformanceReporter;

public class QuickappAliveService extends Service {

    private static final String TAG = "PrecreateService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The package defaults to "unknow" so every report carries a value. source_type stays null
        // when absent and decides below whether the service stops.
        String source_pkg = "unknow";
        String source_type = null;
        if (intent != null) {
            if (!TextUtils.isEmpty(intent.getStringExtra("source_pkg"))) {
                source_pkg = intent.getStringExtra("source_pkg");
            }
            if (!TextUtils.isEmpty(intent.getStringExtra("source_type"))){
                source_type = intent.getStringExtra("source_type");
            }

            // source_pkg can no longer be empty here, so this reduces to the source_type check.
            // For example, source_type "card" reports a map holding aliveserviceSetPrecreate=1,
            // the package and "card".
            if (!TextUtils.isEmpty(source_pkg) && !TextUtils.isEmpty(source_type)) {
                SdkLogger.info(TAG, "service onStartCommand , source_pkg : " + source_pkg + " , source_tpye : " + source_type);
                Map<String, String> extras = new HashMap<>();
                extras.put("aliveserviceSetPrecreate", "1");
                extras.put("source_pkg", source_pkg);
                extras.put("source_type", source_type);
                SdkLogger.debug(TAG, "recordFsParams : " + extras.toString());

                PerformanceReporter.getInstance().report(extras);
            }

        }
        // A start without a source type is not a precreate request, so the service stops at once.
        // With a type it keeps running, and START_NOT_STICKY keeps the system from restarting it
        // with a null intent after a kill.
        if (intent == null || TextUtils.isEmpty(source_type)) {
            stopSelf();
            SdkLogger.info(TAG, "stopSelf");
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SdkLogger.info(TAG, "QuickappAliveService onDestroy");
    }

    /**
     * Five otherwise identical subclasses give distinct component classes. The launch paths below
     * pick one by appending a process index (0 to 4) to a nested class name of this form.
     */
    public static class QuickappAliveService0 extends QuickappAliveService {
    }

    public static class QuickappAliveService1 extends QuickappAliveService {
    }

    public static class QuickappAliveService2 extends QuickappAliveService {
    }

    public static class QuickappAliveService3 extends QuickappAliveService {
    }

    public static class QuickappAliveService4 extends QuickappAliveService {
    }


    /**
     * Static-only coordinator. Its state lives in static fields touched by the main thread, the
     * screen-on receiver and thread-pool tasks.
     */
    public static class PrecreateManager {

        /**
         * On screen-on, asks for a screenOn precreate only while that source's flag is "1". The
         * source name doubles as the package label.
         */
        private static BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    if (settings != null && "1".equals(settings.screenonEnable)) {
                        precreateByType(PrecreateSource.screenOn.name(), PrecreateSource.screenOn);
                    }
                }
            }
        };

        /**
         * Tunables for each precreate source, replaced wholesale by updateSettings and stored as
         * JSON.
         */
        public static class PrecreateSettings {
            /**
             * Source flags are strings. Only "1" enables a source in isPredictionAvailable, and
             * "-1" keeps it off until updateSourceTypeLaunchAt sees a launch from that source.
             */
            public String cardEnable = "-1";
            public String screenonEnable = "-1";
            public String gameEnable = "-1";
            public String sdkEnable = "1";
            /**
             * Close intervals count days. A source stays enabled only while its last recorded
             * launch is this recent, e.g. 5 gives 5 * 86,400,000 = 432,000,000 ms.
             */
            public int cardCloseInterval = 5;
            public int screenonCloseInterval = 5;
            public int gameCloseInterval = 5;

            /**
             * Disable intervals count minutes. isPredictionAllowed refuses a precreate within this
             * long after the last started one, e.g. 10 gives 600,000 ms.
             */
            public int cardDisableInterval = 10;
            public int screenonDisableInterval = 10;
            /**
             * Only carried through toJson in this code.
             */
            public String sdkPermissions = "";

            public int sdkDisableInterval = 5;

            public PrecreateSettings() {

            }

            /**
             * Keys mirror the field names; updateSettings writes the result to AppPrefs.
             */
            String toJson() {
                JSONObject cloudCfg = new JSONObject();
                cloudCfg.put("cardEnable", cardEnable);
                cloudCfg.put("screenonEnable", screenonEnable);
                cloudCfg.put("gameEnable", gameEnable);
                cloudCfg.put("sdkEnable", sdkEnable);
                cloudCfg.put("cardCloseInterval", cardCloseInterval);
                cloudCfg.put("screenonCloseInterval", screenonCloseInterval);
                cloudCfg.put("gameCloseInterval", gameCloseInterval);
                cloudCfg.put("cardDisableInterval", cardDisableInterval);
                cloudCfg.put("screenonDisableInterval", screenonDisableInterval);

                cloudCfg.put("sdkPermissions", sdkPermissions);
                cloudCfg.put("sdkDisableInterval", sdkDisableInterval);

                return cloudCfg.toJSONString();
            }
        }

        /**
         * Enum names serve as keys in sourceLaunchTimes and AppPrefs and travel as the source_type
         * extra in service intents.
         */
        public enum PrecreateSource {
            appLaunch, screenOn, card, game, hybrid, sdk
        }

        /**
         * Main-looper handler. precreateResident needs it so the idle handler lands on the main
         * thread's queue.
         */
        private static Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * Stamps lastCardTime and requests a card precreate, doing nothing while the runtime has
         * no context.
         */
        private static SafeRunnable precreateCardRunnable = new SafeRunnable() {
            @Override
            void runSafely() {
                Context context = Runtime.getInstance().getContext();
                if (context != null) {
                    SdkLogger.info(TAG, "precreateByCardRunnable");
                    lastCardTime = System.currentTimeMillis();
                    precreateByType("card", PrecreateSource.card);
                }

            }
        };

        /**
         * -1 uninitialized, 0 closed, 1 opened, as read by getStateName. Only 1 lets precreation
         * through.
         */
        private static AtomicInteger state = new AtomicInteger(-1);
        /**
         * Time of the last process start or first observed alive process. It drives the 10-minute
         * override in precreateIfNeeded and the throttles in isPredictionAllowed.
         */
        private static volatile long lastAliveTime = 0;
        /**
         * Time of the last precreateByType call that passed the debounce.
         */
        private static volatile long lastLaunchTime = 0;
        private static volatile long lastCardTime = 0;
        /**
         * In-memory last launch per source name. It is concurrent because the main thread writes
         * it while pool threads read it.
         */
        private static Map<String, Long> sourceLaunchTimes = new ConcurrentHashMap<>();
        /**
         * Blocks precreation when true, and getStateName then reports "lowmem" unless the state is
         * opened.
         */
        private static boolean lowMemory = false;
        private static PrecreateSettings settings = new PrecreateSettings();

        /**
         * Synchronized so that two idle callbacks cannot both pick a process and overwrite
         * lastAliveTime. Any exception is logged and swallowed.
         */
        private static synchronized void precreateIfNeeded(String source_pkg, PrecreateSource source_type) {
            try {
                if (TextUtils.isEmpty(source_pkg)) {
                    source_pkg = "unknow";
                }
                Context context = Runtime.getInstance().getContext();
                if (context == null) {
                    return;
                }
                final Map<String, ?> aliveProcesses = ModuleSpec.getRunningProcesses(context);
                if (aliveProcesses == null) {
                    return;
                }
                SdkLogger.info(TAG, "aliveProcesses : " + aliveProcesses.toString());

                int activeProcessCount = 0;
                // Counts how many of the five slots are running, trying each slot's primary
                // process id before its fallback id. An empty process map leaves the count at 0,
                // so a start is attempted.
                if (aliveProcesses.size() > 0) {
                    for (int i = 0; i < 5; i++) {
                        String currProcessName = PluginIdUtils.getProcessId(context, i);
                        if (!aliveProcesses.containsKey(currProcessName)) {
                            currProcessName = PluginIdUtils.getProcessIdFallback(context, i);
                        }

                        if (aliveProcesses.containsKey(currProcessName)) {
                            activeProcessCount++;
                        }
                    }
                }
                // True when more than 10 minutes (600,000 ms) have passed since lastAliveTime.
                // This lets a start be attempted even when all five slots already run.
                boolean overAlive = Math.abs(System.currentTimeMillis() - lastAliveTime) > 10 * 60 * 1000 ? true : false;
                SdkLogger.info(TAG, "alive count : " + activeProcessCount);

                if (activeProcessCount < 5 || overAlive) {
                    PluginUtils.PluginInfo aliveInfo = PluginUtils.findPluginInfo(context, "com.vivo.hybrid.app.alive_sub_service");

                    // A start happens only when the lookup returns info whose enabled flag is
                    // false. Enabled info just seeds lastAliveTime, and null info only logs.
                    if (aliveInfo != null && !aliveInfo.enabled) {
                        // The chosen processIndex picks the matching QuickappAliveServiceN
                        // subclass, e.g. index 3 targets QuickappAliveService3.
                        final String serviceCls = "com.vivo.hybrid.QuickappAliveService$QuickappAliveService" + aliveInfo.processIndex;
                        Intent intent = new Intent();
                        intent.putExtra("source_pkg", source_pkg);
                        intent.putExtra("source_type", source_type.name());
                        intent.setClassName(context, serviceCls);
                        // Started first so the service runs its onStartCommand with the source
                        // extras, then bound. BIND_ALLOW_OOM_MANAGEMENT lets the system manage
                        // that process's memory as if the binding were absent.
                        context.startService(intent);
                        context.bindService(intent, new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName name, IBinder service) {
                                SdkLogger.info(TAG, "onServiceConnected : " + serviceCls);
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName name) {
                                SdkLogger.info(TAG, "onServiceDisconnected : " + serviceCls);
                            }
                        }, Context.BIND_ALLOW_OOM_MANAGEMENT);

                        SdkLogger.info(TAG, "precreate processId: " + aliveInfo.processIndex);
                        // Resets the 10-minute window and the minute-based throttles in
                        // isPredictionAllowed.
                        lastAliveTime = System.currentTimeMillis();
                    }else if (aliveInfo == null) {
                        SdkLogger.info(TAG, "select processId invaliable");
                    } else {
                        SdkLogger.info(TAG, "alive processId : " + aliveInfo.processIndex);
                        // Seeds the timestamp only once, so throttles measure from the first time
                        // a slot was seen alive.
                        if (lastAliveTime == 0) {
                            lastAliveTime = System.currentTimeMillis();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                SdkLogger.error(TAG, "error", e);
            }
        }

        /**
         * Used by the SDK path while throttled. When the looked-up info is enabled it only starts
         * (never binds) that slot's service, so the service still receives and reports the source.
         * lastAliveTime is left as it is.
         */
        private static void startAliveSubService(String source_pkg, PrecreateSource source_type) {
            Context context = Runtime.getInstance().getContext();
            if (context != null) {
                PluginUtils.PluginInfo aliveInfo = PluginUtils.getPluginInfo(context, "com.vivo.hybrid.app.alive_sub_service");
                if (aliveInfo != null && aliveInfo.enabled) {
                    final String serviceCls = "com.vivo.hybrid.QuickappAliveService$QuickappAliveService" + aliveInfo.processIndex;
                    Intent intent = new Intent();
                    intent.putExtra("source_pkg", source_pkg);
                    intent.putExtra("source_type", source_type.name());
                    intent.setClassName(context, serviceCls);
                    context.startService(intent);
                    SdkLogger.info(TAG, "startService " + serviceCls);
                }
            }
        }

        /**
         * Defers the real work twice: 1 s on the main handler, then until the main queue next goes
         * idle. This keeps process checks out of busy main-thread work.
         */
        private static void precreateResident(String source_pkg, PrecreateSource soure_type) {
            SdkLogger.info(TAG, "precreateResident");
            final MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    SdkLogger.info(TAG, "queueIdle");
                    precreateIfNeeded(source_pkg, soure_type);
                    // Returning false removes the idle handler after one run, so each request
                    // triggers at most one check.
                    return false;
                }
            };

            mainHandler.postDelayed(new SafeRunnable() {
                @Override
                void runSafely() {
                    SdkLogger.info(TAG, "addIdleHandler");
                    // Runs on the main thread, so myQueue() is the main looper's queue.
                    Looper.myQueue().addIdleHandler(idleHandler);
                }
            }, 1000);
        }

        /**
         * Opened state and not low on memory. Checked again inside the background task because
         * either may change in between.
         */
        private static boolean isPrecreateAllowed() {
            return state.get() == 1 && !lowMemory;
        }

        /**
         * Order matters: an opened state reports "opened" even when lowMemory is set, and
         * lowMemory hides the -1/0 states.
         */
        public static String getStateName() {
            if (state.get() == 1) {
                return "opened";
            } else if (lowMemory) {
                return "lowmem";
            } else if (state.get() == -1) {
                return "uninitialized";
            } else if (state.get() == 0) {
                return "closed";
            }
            return "unknow";
        }

        /**
         * Passing the live settings object only persists it. Passing another object replaces
         * settings, then persists the new one.
         */
        public static void updateSettings(final Context context, PrecreateSettings config) {
            if (config == settings) {
                String cfg = settings.toJson();
                AppPrefs.setPrecreateSettings(context, cfg);
                SdkLogger.debug(TAG, "local updateSettings : " + cfg);
            } else if (config != null) {
                // Sources that are still "-1" locally stay "-1" in the incoming config, so a new
                // config cannot enable a source before a launch from it is observed. sdkEnable is
                // taken as given.
                if (settings != null) {
                    // use old value
                    if ("-1".equals(settings.screenonEnable)) {
                        config.screenonEnable = "-1";
                    }
                    if ("-1".equals(settings.gameEnable)) {
                        config.gameEnable = "-1";
                    }
                    if ("-1".equals(settings.cardEnable)) {
                        config.cardEnable = "-1";
                    }
                }

                settings = config;
                String cfg = settings.toJson();
                AppPrefs.setPrecreateSettings(context, cfg);

                SdkLogger.debug(TAG, "cloud updateSettings : " + cfg);
            }
        }

        /**
         * Fast checks run on the caller's thread. The availability, throttle and memory checks run
         * on the thread pool, and a pass leads to precreateResident.
         */
        public static void precreateByType(final String source_pkg, final PrecreateSource source_type) {
            if (!isPrecreateAllowed() || source_type == null) {
                return;
            }
            // Debounce: any source other than appLaunch is dropped within 5 s of the last accepted
            // call. appLaunch always passes and still refreshes the timestamp.
            if (Math.abs(System.currentTimeMillis() - lastLaunchTime) < 5 * 1000 && source_type != PrecreateSource.appLaunch) {
                return;
            }
            // Stamped before the task runs, so a request later rejected by the background checks
            // still debounces the next 5 s.
            lastLaunchTime = System.currentTimeMillis();

            new SafeAsyncTask() {
                @Override
                Boolean runTask() {
                    if (isPrecreateAllowed()
                            && isPredictionAvailable(source_type)
                            && isPredictionAllowed(source_pkg,source_type)
                            && isMemoryAvailable()) {
                        precreateResident(source_pkg, source_type);
                    }
                    return true;
                }

                @Override
                void onTaskResult(Boolean result) {
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * Records which source led to a launch, 500 ms later on the main thread. It does nothing
         * while the state is closed (0) and still runs when uninitialized (-1).
         */
        public static void updateSourceTypeLaunchAt(final String sourceTypeStr) {
            if (state.get() == 0) {
                return;
            }

            mainHandler.postDelayed(new SafeRunnable() {
                @Override
                void runSafely() {
                    Context context = Runtime.getInstance().getContext();
                    PrecreateSource sourceType = null;
                    if (context != null) {
                        if (!TextUtils.isEmpty(sourceTypeStr)) {
                            if ("titlebar".equals(sourceTypeStr)) {
                                // "titlebar" maps to game. A game flag still at "-1" becomes "1"
                                // and is persisted through the same-object path of updateSettings.
                                sourceType = PrecreateSource.game;
                                if (settings != null && "-1".equals(settings.gameEnable)) {
                                    settings.gameEnable = "1";
                                    updateSettings(context, settings);
                                }
                            } else if ((sourceTypeStr.indexOf("assistant") > -1 || sourceTypeStr.indexOf("hiboard_") > -1) || "minigamecard_more".equals(sourceTypeStr)) {
                                // Strings containing "assistant" or "hiboard_", or equal to
                                // "minigamecard_more", map to card. For example, "hiboard_feed"
                                // counts as a card launch and turns on a card flag that was at
                                // "-1".
                                sourceType = PrecreateSource.card;
                                if (settings != null && "-1".equals(settings.cardEnable)) {
                                    settings.cardEnable = "1";
                                    updateSettings(context, settings);
                                }
                            }
                        }
                        // Writes both AppPrefs and the in-memory map. isPredictionAvailable
                        // measures close intervals against the in-memory map only.
                        if (sourceType != null) {
                            AppPrefs.setPrecreateLaunchAt(context, sourceType.name(), System.currentTimeMillis());
                            sourceLaunchTimes.put(sourceType.name(), System.currentTimeMillis());
                        }

                        // screenon
                        AppPrefs.setPrecreateLaunchAt(context, PrecreateSource.screenOn.name(), System.currentTimeMillis());
                        // Any launch with a context counts as a screen-on launch, even when the
                        // string matched no source or was empty.
                        sourceLaunchTimes.put(PrecreateSource.screenOn.name(), System.currentTimeMillis());
                        if (settings != null && "-1".equals(settings.screenonEnable)) {
                            settings.screenonEnable = "1";
                            updateSettings(context, settings);
                        }
                    }

                    SdkLogger.debug(TAG, "updateSourceTypeLaunchAt sourceTypeStr : " + sourceTypeStr + " sourceType : " + sourceType);
                }
            }, 500);
        }

        /**
         * Answers true whenever it cannot decide: no context or an exception. Only a measured
         * shortage returns false.
         */
        private static boolean isMemoryAvailable() {
            try {
                Context context = Runtime.getInstance().getContext();
                if (context != null) {
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                    am.getMemoryInfo(mi);

                    // Byte counts become units of 1,000,000 bytes.
                    long availableMem = mi.availMem / 1000000;
                    boolean isLowMem = mi.lowMemory;
                    long m = mi.threshold / 1000000;
                    long t = mi.totalMem / 1000000;
                    SdkLogger.debug(TAG, "avail:" + availableMem + ",isLowMem:" + isLowMem + ",threshold:" + m + ",totalMem:" + t);

                    // The required free memory grows with device size: 600 plus 50 per 1000 units
                    // of total memory. For example, totalMem 8,000,000,000 gives t=8000, x=8 and
                    // y=1000, so 900 available fails and 1200 passes.
                    long x = t / 1000;
                    long y = 6 * 100 + 50 * x;
                    if (isLowMem || availableMem < y) {
                        SdkLogger.info(TAG, "isMemoryAvaliable : " + false);
                        return false;
                    } else {
                        SdkLogger.info(TAG, "isMemoryAvaliable : " + true);
                    }
                }
            } catch (Exception e) {
                SdkLogger.error(TAG, "isMemoryAvaliable" , e);
            }
            return true;
        }

        /**
         * Decides per source whether prediction is on. appLaunch and hybrid always pass, and sdk
         * follows sdkEnable without a time window.
         */
        private static boolean isPredictionAvailable(PrecreateSource source_type) {
            if (settings == null) {
                return false;
            }
            boolean ret = false;
            int interval = -1;
            switch (source_type) {
                case appLaunch:
                    ret = true;
                    break;
                case screenOn:
                    ret = "1".equals(settings.screenonEnable);
                    interval = settings.screenonCloseInterval;
                    break;
                case card:
                    ret = "1".equals(settings.cardEnable);
                    interval = settings.cardCloseInterval;
                    break;
                case game:
                    ret = "1".equals(settings.gameEnable);
                    interval = settings.gameCloseInterval;
                    break;
                case hybrid:
                    ret = true;
                    break;
                case sdk:
                    ret = "1".equals(settings.sdkEnable);
                    break;
            }

            // An interval of 0 or less, or no recorded launch for the source, keeps ret true.
            if (ret) {
                if (interval > 0) {
                    Long lastTime = sourceLaunchTimes.get(source_type.name());
                    if (lastTime != null) {
                        // For example, with cardCloseInterval 5 and the last card launch 6 days
                        // ago, 518,400,000 ms is not under 432,000,000 ms, so card is turned off.
                        ret = Math.abs(System.currentTimeMillis() - lastTime) < interval * 24 * 60 * 60 * 1000L;
                    }
                }

                // This is reached only when an enabled source has gone stale. Its flag drops to
                // "-1" and is persisted until a new launch re-enables it. sdk changes no flag and
                // is not persisted.
                if (!ret) {
                    if (source_type == PrecreateSource.card) {
                        settings.cardEnable = "-1";
                    } else if (source_type == PrecreateSource.game) {
                        settings.gameEnable = "-1";
                    } else if(source_type == PrecreateSource.screenOn){
                        settings.screenonEnable = "-1";
                    }

                    Context context = Runtime.getInstance().getContext();
                    if (context != null) {
                        if (source_type != PrecreateSource.sdk) {
                            updateSettings(context, settings);
                        }
                    }
                }
            }

            SdkLogger.info(TAG, source_type + " prediction avaliable : " + ret + " , intercal : " + interval);
            return ret;

        }
        /**
         * Throttles screenOn, card and sdk against the last started precreate, using minute-based
         * disable intervals. game, appLaunch and hybrid are never throttled here.
         */
        public static boolean  isPredictionAllowed(String source_pkg, PrecreateSource source_type){
            boolean ret = true;
            switch (source_type) {
                case screenOn:
                   // For example, with screenonDisableInterval 10 and a process started 4 minutes
                   // ago, 240,000 ms is not over 600,000 ms, so the request is refused.
                   ret = Math.abs(System.currentTimeMillis() - lastAliveTime) > settings.screenonDisableInterval * 60 * 1000L ? true : false;
                    break;
                case card:
                    ret = Math.abs(System.currentTimeMillis() - lastAliveTime) > settings.cardDisableInterval * 60 * 1000L ? true : false;
                    break;
                case sdk:
                    ret = Math.abs(System.currentTimeMillis() - lastAliveTime) > settings.sdkDisableInterval * 60 * 1000L ? true : false;
                    // A throttled sdk request still starts the sub service directly, skipping the
                    // process checks of precreateIfNeeded.
                    if(!ret){
                        startAliveSubService(source_pkg, source_type);
                    }
                    break;
                case game:
                    ret = true;
                    break;
                case appLaunch:
                    ret = true;
                    break;
                case hybrid:
                    ret = true;
                    break;
                default:
                    ret = false;
                    break;
            }
            SdkLogger.info(TAG, source_type + " prediction : " + ret);
            return ret;

        }


        /**
         * Catches and logs any Exception from runSafely, so a failing posted task does not bring
         * down the main thread.
         */
        private static abstract class SafeRunnable implements Runnable {
            abstract void runSafely();

            @Override
            public final void run() {
                try {
                    runSafely();
                } catch (Exception e) {
                    e.printStackTrace();
                    SdkLogger.error(TAG, "SafeRunnable error", e);
                }
            }
        }

        /**
         * AsyncTask wrapper that logs exceptions from the background work and from the result
         * callback instead of propagating them.
         */
        private static abstract class SafeAsyncTask extends AsyncTask<Void, Integer, Boolean> {
            abstract Boolean runTask();

            abstract void onTaskResult(Boolean result);

            @Override
            protected Boolean doInBackground(Void... voids) {
                return runTaskSafely(voids);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                handleResult(aBoolean);
            }

            protected final Boolean runTaskSafely(Void... voids) {
                try {
                    return runTask();
                } catch (Exception e) {
                    e.printStackTrace();
                    SdkLogger.error(TAG, "SafeAsyncTask error", e);
                    // A failed background run still yields true, so onTaskResult cannot tell
                    // failure from success.
                    return true;
                }
            }

            protected final void handleResult(Boolean aBoolean) {
                try {
                    onTaskResult(aBoolean);
                } catch (Exception e) {
                    e.printStackTrace();
                    SdkLogger.error(TAG, "SafeAsyncTask error", e);
                }
            }
        }
    }

}
