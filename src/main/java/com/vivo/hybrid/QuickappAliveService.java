/*
 * Keeps spare app processes warm: when started with a source_type extra, the
 * QuickappAliveService0..4 subclasses record a statistics entry and load common widget classes on
 * a background executor, and without one they stop themselves. PrecreateManager decides when to
 * start one: the screen-on receiver, init, precreateByCard and outside callers all go through
 * trigger, which checks enable state, a 5 s debounce, per-scene prediction, per-scene spacing and
 * free memory. It then waits one second and for an idle main queue before precreateAliveProcess
 * starts and binds the service for a free slot. State shared through static fields includes
 * enableState (-1 uninitialized, 0 closed, 1 opened), the settings object persisted as JSON
 * through AppPrefs, per-scene launch times and the last precreate, trigger and card timestamps.
 * init loads the low-memory flag, enable state, launch times and settings, then registers the
 * screen receiver.
 */
package com.vivo.hybrid;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.log.Logger;
import com.vivo.reflect.SystemPropertiesReflector;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.brivirel.common.b.PlatformExecutors;
import org.brivirel.common.utils.LauncherProcesses;
import org.brivirel.d.LauncherSlotTable;
import org.brivirel.d.LauncherClients;
import org.brivirel.statistics.RuntimeStatistics;
import org.brivirel.runtime.Runtime;
import org.brivirel.widgets.Div;
import org.brivirel.widgets.Image;
import org.brivirel.widgets.Span;
import org.brivirel.widgets.Stack;
import org.brivirel.widgets.Swiper;
import org.brivirel.widgets.input.Button;
import org.brivirel.widgets.input.Edit;
import org.brivirel.widgets.list.List;
import org.brivirel.widgets.list.ListItem;
import org.brivirel.widgets.tab.TabBar;
import org.brivirel.widgets.tab.TabContent;
import org.brivirel.widgets.text.Text;
import org.brivirel.widgets.video.Video;
import org.json.JSONObject;

public class QuickappAliveService extends Service {
    private static final String TAG = "PrecreateService";

    /**
     * One empty subclass per slot id 0 to 4, so a slot id maps to a distinct service class name
     * built as outer name + "$QuickappAliveService" + id.
     */
    public static class QuickappAliveService0 extends QuickappAliveService {}

    public static class QuickappAliveService1 extends QuickappAliveService {}

    public static class QuickappAliveService2 extends QuickappAliveService {}

    public static class QuickappAliveService3 extends QuickappAliveService {}

    public static class QuickappAliveService4 extends QuickappAliveService {}

    @Override
    public IBinder onBind(Intent i) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String sourcePkg = null;
        String sourceType = null;
        if (intent != null) {
            if(!TextUtils.isEmpty(intent.getStringExtra("source_pkg"))){
                sourcePkg = intent.getStringExtra("source_pkg");
            }else {
                sourcePkg = "unknow";
            }
            if(!TextUtils.isEmpty(intent.getStringExtra("source_type"))){
                sourceType = intent.getStringExtra("source_type");
            }

            // sourcePkg falls back to "unknow" and is never empty here, so whether statistics are
            // recorded turns on sourceType alone.
            if(!TextUtils.isEmpty(sourcePkg) && !TextUtils.isEmpty(sourceType)){
                Logger.info(TAG,"service onStartCommand , source_pkg : " + sourcePkg +" , source_tpye : " + sourceType);
                Map<String,String> params = new HashMap<>();
                params.put("aliveserviceSetPrecreate","1");
                params.put("source_pkg", sourcePkg);
                params.put("source_type", sourceType);
                Logger.debug(TAG,"recordFsParams : "+params.toString());
                RuntimeStatistics.getInstance().recordFsParams(params);
            }
        }
        // Both a null intent and an absent or empty source_type end the service at once, because
        // sourceType stays null in either case.
        if (intent == null || TextUtils.isEmpty(sourceType)) {
            stopSelf();
            Logger.info(TAG,"stopSelf");
        } else {
            preloadClasses();
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // start requests are still pending, so it never restarts with a null intent just to stop
        // itself.
        return Service.START_NOT_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG,"QuickappAliveService onDestroy");
    }

    /**
     * Class.forName loads and initializes each class on the background executor, away from the
     * main thread. All lookups share one try block, so a ClassNotFoundException skips every class
     * listed after the failing one.
     */
    private void preloadClasses() {
        PlatformExecutors.background().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Class.forName(LauncherActivity.class.getName());
                    Class.forName(Text.class.getName());
                    Class.forName(Div.class.getName());
                    Class.forName(Image.class.getName());
                    Class.forName(Button.class.getName());
                    Class.forName(Edit.class.getName());
                    Class.forName(List.class.getName());
                    Class.forName(ListItem.class.getName());
                    Class.forName(Stack.class.getName());
                    Class.forName(Swiper.class.getName());
                    Class.forName(TabBar.class.getName());
                    Class.forName(TabContent.class.getName());
                    Class.forName(Span.class.getName());
                    Class.forName(Video.class.getName());
                } catch (ClassNotFoundException e) {
                    Logger.error(TAG, "HybridPerf pre load class fail in  QuickappAliveService", e);
                }
            }
        });
    }

    /**
     * Called only from shouldPrecreate for the sdk scene when the last precreate is too recent. It
     * looks up the slot with findSlot rather than obtainSlot and sends the same extras to a
     * service that is already running, so onStartCommand there records statistics and preloads
     * again.
     */
    private static void startAliveSubService(String source_pkg,
            PrecreateManager.PrecreateScene precreateScene) {
        String serviceName;
        Context context = Runtime.getInstance().getContext();
        LauncherSlotTable.LauncherSlot processInfo = LauncherSlotTable.findSlot(context, "com.vivo.hybrid.app.alive_sub_service");
        // Runs only when processInfo.alive is true, the opposite case to precreateAliveProcess; it
        // neither binds nor updates lastPrecreateTime.
        if (context != null && processInfo != null && processInfo.alive) {
            // The name resolves to one of the nested QuickappAliveService0..4 classes only when
            // processInfo.id is 0 to 4; renaming those classes breaks this lookup and the one in
            // precreateAliveProcess.
            serviceName = QuickappAliveService.class.getName() + "$" + "QuickappAliveService"
                    + processInfo.id;
            Intent i = new Intent();
            i.putExtra("source_pkg", source_pkg);
            i.putExtra("source_type", precreateScene.name());
            i.setClassName(context, serviceName);
            context.startService(i);
            Logger.info(TAG, "startService " + serviceName);
        }
    }

    /**
     * Runs execute and logs any Exception, so a failing task posted to mainHandler does not throw
     * out of the main looper; an Error is not caught and still propagates.
     */
    private static abstract class SafeRunnable implements Runnable {
        @Override
        public final void run() {
            try {
                execute();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(TAG, "SafeRunnable error", e);
            }
        }

        abstract void execute();
    }

    /**
     * doInBackground runs work on the executor it is started on, and onPostExecute passes the
     * result to onResult on the UI thread, each guarded so that an Exception is only logged.
     */
    private static abstract class SafeAsyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected final Boolean doInBackground(Void... params) {
            try {
                return work();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(TAG, "SafeAsyncTask error", e);
            }
            // A failed work still reports true, so onResult cannot tell failure from success; in
            // updateCloudSettings that result counts as the cloud enabling precreation.
            return true;
        }

        abstract Boolean work();

        @Override
        protected final void onPostExecute(Boolean result) {
            try {
                onResult(result);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(TAG, "SafeAsyncTask error", e);
            }
        }

        abstract void onResult(Boolean result);
    }

    public static class PrecreateManager {
        /**
         * Constant names serve as the source_type extra, the launchTimes keys and the AppPrefs
         * launch-time keys, so renaming one makes earlier stored launch times unreadable under the
         * new name.
         */
        public enum PrecreateScene {
            appLaunch,
            screenOn,
            card,
            game,
            hybrid,
            sdk;
        }

        /**
         * Bound to the main looper, so delayed runnables posted here run on the UI thread, and
         * Looper.myQueue inside them is the main message queue.
         */
        private static Handler mainHandler = new Handler(Looper.getMainLooper());

        /**
         * Holds only the values setEnable writes: -1 before any decision, 0 closed, 1 opened;
         * trigger and isPrecreateEnabled require exactly 1.
         */
        private static AtomicInteger enableState = new AtomicInteger(-1);

        /**
         * Epoch ms of the last started precreate, or of the first time a slot was found already
         * alive; 0 means none yet, which makes every elapsed-time check pass.
         */
        private static volatile long lastPrecreateTime = 0l;
        /**
         * Set on every accepted trigger call and compared against for the 5 s debounce.
         */
        private static volatile long lastTriggerTime = 0l;
        /**
         * Set only when cardRunnable actually runs, so precreateByCard's 60 s gate counts from the
         * last run, not from the last request.
         */
        private static volatile long lastCardTime = 0l;

        /**
         * Maps a scene name to the epoch ms of the last launch from that source; synchronized
         * because the main handler writes it while thread-pool tasks read it in
         * isPredictionAvailable.
         */
        private static Map<String ,Long> launchTimes = Collections.synchronizedMap(new HashMap<String, Long>());

        /**
         * Set from the ro.vivo.low_ram system property in init; when true, init skips loading and
         * receiver registration, updateCloudSettings returns at once and isPrecreateEnabled is
         * false.
         */
        private static boolean lowMemDevice = false;
        /**
         * Replaced as a whole by init and updateSettings, and changed field by field in place by
         * updateSourceTypeLaunchAt and isPredictionAvailable.
         */
        private static PrecreateSettings settings = new PrecreateSettings();

        /**
         * Registered on the application context by init; forwards screen-on only while
         * screenonEnable is "1", and trigger still applies every other check.
         */
        private static BroadcastReceiver screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                if(i != null){
                    String action = i.getAction();
                    if (Intent.ACTION_SCREEN_ON.equals(action) && settings != null && "1".equals(settings.screenonEnable)){
                        trigger(PrecreateScene.screenOn.name(),PrecreateScene.screenOn);
                    }
                }
            }
        };

        /**
         * Kept as one instance so precreateByCard can cancel a pending post with removeCallbacks
         * before posting again.
         */
        private static SafeRunnable cardRunnable = new SafeRunnable() {
            @Override
            void execute() {
                if (Runtime.getInstance().getContext() != null){
                    Logger.info(TAG , "precreateByCardRunnable");
                    lastCardTime = System.currentTimeMillis();
                    trigger("card", PrecreateScene.card);
                }
            }
        };

        /**
         * Synchronized on the PrecreateManager class. Counts which of the five app processes run
         * under their primary or alternate name, and acts when fewer than five run or the last
         * precreate is over ten minutes old. Example: 3 of 5 running always proceeds; 5 running
         * with the last precreate 4 minutes ago does nothing. When it proceeds, a slot that is not
         * alive gets its service started and bound and the time recorded.
         */
        private static synchronized void precreateAliveProcess(String pkgName, PrecreateScene sourceType) {
            try {
                if (TextUtils.isEmpty(pkgName)) {
                    pkgName = "unknow";
                }
                Context context = Runtime.getInstance().getContext();
                if (context == null) return;
                Map<?, ?> aliveProcesses = LauncherProcesses.getRunningProcesses(context);
                if (aliveProcesses == null) return;
                Logger.info(TAG, "aliveProcesses : " + aliveProcesses.toString());

                // Count how many of the five app processes are already running
                int aliveNum = 0;
                // An empty map leaves aliveNum at 0, which counts as room for a new process.
                if (aliveProcesses.size() > 0) {
                    // Each index is looked up by its primary name first and its alternate name
                    // only when the primary one is absent, so one index adds at most 1.
                    for (int i = 0; i < 5; i++) {
                        String processName = LauncherClients.getProcessName(context, i);
                        if(!aliveProcesses.containsKey(processName)){
                            processName = org.brivirel.launcher.LauncherProcess.getAlternateProcessName(context, i);
                        }
                        if (aliveProcesses.containsKey(processName)) {
                            aliveNum++;
                        }
                    }
                }

                boolean overTime = false;
                // With lastPrecreateTime still 0 the difference is the full epoch time, so
                // overTime is true on the first call; Math.abs also treats a clock set backwards
                // as elapsed time.
                long duration = System.currentTimeMillis() - lastPrecreateTime;
                if(Math.abs(duration) > 1000 * 60 * 10){
                    overTime = true;
                }
                Logger.info(TAG, "alive count : " + aliveNum);
                if (aliveNum < 5 || overTime) {
                    // The slot id picks which nested service class is started, and the alive flag
                    // decides between starting a new process and only noting an existing one.
                    LauncherSlotTable.LauncherSlot processInfo = LauncherSlotTable.obtainSlot(context, "com.vivo.hybrid.app.alive_sub_service");
                    if (processInfo != null && !processInfo.alive) {
                        String serviceClassName = QuickappAliveService.class.getName() + "$" + "QuickappAliveService" + processInfo.id;
                        Intent serviceIntent = new Intent();
                        serviceIntent.putExtra("source_pkg", pkgName);
                        serviceIntent.putExtra("source_type", sourceType.name());
                        serviceIntent.setClassName(context, serviceClassName);
                        // startService delivers the extras to onStartCommand, and the bind with
                        // BIND_ALLOW_OOM_MANAGEMENT keeps a connection while still letting the
                        // system reclaim that process under normal memory management.
                        context.startService(serviceIntent);
                        context.bindService(serviceIntent, new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName name, IBinder service) {
                                Logger.info(TAG, "onServiceConnected : " + serviceClassName);
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName name) {
                                Logger.info(TAG, "onServiceDisconnected : " + serviceClassName);
                            }
                        }, Context.BIND_ALLOW_OOM_MANAGEMENT);
                        Logger.info(TAG, "precreate processId: " + processInfo.id);
                        // This timestamp starts the ten-minute window above and the screenOn, card
                        // and sdk spacing in shouldPrecreate.
                        lastPrecreateTime = System.currentTimeMillis();
                    } else if (processInfo == null) {
                        Logger.info(TAG, "select processId invaliable");
                    } else {
                        Logger.info(TAG, "alive processId : " + processInfo.id);
                        // An already-alive slot only seeds the timestamp when none exists, so
                        // later checks do not push the window forward.
                        if (lastPrecreateTime == 0) {
                            lastPrecreateTime = System.currentTimeMillis();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(TAG, "error", e);
            }
        }

        /**
         * Posts a runnable that after 1000 ms adds an idle handler to the main queue; queueIdle
         * returns false, so the handler is removed after one run and precreateAliveProcess runs
         * once, when the main thread next has no pending messages.
         */
        private static void precreateResident(final String pkgName, final PrecreateScene sourceType) {
            Logger.info(TAG, "precreateResident");
            final MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
                public final boolean queueIdle() {
                    Logger.info(TAG, "queueIdle");
                    precreateAliveProcess(pkgName, sourceType);
                    return false;
                }
            };
            mainHandler.postDelayed(new SafeRunnable() {
                @Override
                void execute() {
                    Logger.info(TAG, "addIdleHandler");
                    Looper.myQueue().addIdleHandler(idleHandler);
                }
            }, 1000);
        }

        /**
         * Returns without work when the runtime or its context is missing. The background part
         * reads the low-RAM property and, on other devices, the stored enable state, game, card
         * and screenOn launch times and settings; the UI-thread part then registers screenReceiver
         * and fires a hybrid trigger.
         */
        public static void init() {
            if (Runtime.getInstance() == null){
                return;
            }
            final Context appContext = Runtime.getInstance().getContext();
            if (appContext == null){
                return;
            }
            new SafeAsyncTask() {
                @Override
                Boolean work() {
                    lowMemDevice = SystemPropertiesReflector.getBoolean("ro.vivo.low_ram", false);
                    if(!lowMemDevice){
                        // A stored value other than "1", "0" or "-1" leaves precreation closed in
                        // memory without rewriting the preference.
                        setEnable(appContext,AppPrefs.getPrecreateProcess(appContext));
                        launchTimes.put(PrecreateScene.game.name(), AppPrefs.getPrecreateLaunchAt(appContext,PrecreateScene.game.name()));
                        launchTimes.put(PrecreateScene.card.name(), AppPrefs.getPrecreateLaunchAt(appContext,PrecreateScene.card.name()));
                        launchTimes.put(PrecreateScene.screenOn.name(), AppPrefs.getPrecreateLaunchAt(appContext,PrecreateScene.screenOn.name()));

                        String precreateSettings = AppPrefs.getPrecreateSettings(appContext);
                        // No stored settings gives defaults: card, screenOn and game switches at
                        // "-1" and sdkEnable at "1".
                        if(!TextUtils.isEmpty(precreateSettings)){
                            settings = PrecreateSettings.parse(precreateSettings);
                        }else {
                            settings = new PrecreateSettings();
                        }
                        Logger.info(TAG, "read local settings , enable = " + enableState.get() + " , isLowMemDevice = " + lowMemDevice + " , settings : " + precreateSettings);
                    }
                    return true;
                }

                @Override
                void onResult(Boolean atLeastOneMatched) {
                    if(!lowMemDevice){
                        IntentFilter intent = new IntentFilter();
                        intent.addAction(Intent.ACTION_SCREEN_ON);
                        appContext.getApplicationContext().registerReceiver(screenReceiver, intent);
                        // The hybrid scene always passes the prediction and spacing checks, so
                        // this precreate depends only on enable state, the debounce and free
                        // memory.
                        trigger("hybrid",PrecreateScene.hybrid);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * Matches with String.contains on the raw sdkPermissions text, not on a split list.
         * Example: sdkPermissions "com.a.b,com.c.d" with pkg "com.a" returns true, and an empty
         * pkg matches any non-empty text.
         */
        public static boolean hasSdkPermission(String pkg) {
            if (settings != null && !TextUtils.isEmpty(settings.sdkPermissions)) {
                return settings.sdkPermissions.contains(pkg);
            }
            return false;
        }

        /**
         * work applies the settings section of the cloud config, if any, and returns whether the
         * cloud precreate flag is "1"; onResult then opens or closes precreation. Low-RAM devices
         * ignore cloud config entirely.
         */
        public static void updateCloudSettings(final JSONObject config) {
            if(lowMemDevice){
                return;
            }
            new SafeAsyncTask() {
                @Override
                Boolean work() {
                    if(Runtime.getInstance() != null){
                        Context context = Runtime.getInstance().getContext();
                        String preProcSettings = ConfigManager2.getInstance(context).parsePreProcSettings(config);
                        if (!TextUtils.isEmpty(preProcSettings)) {
                            Logger.info(TAG, "get cloud settings = " + preProcSettings);
                            updateSettings(context, PrecreateSettings.parse(preProcSettings));
                        }
                        // This boolean becomes the onResult argument; with no runtime instance the
                        // result is false, which closes precreation.
                        return "1".equals(ConfigManager2.getInstance(context).parsePrecreateProcess(config));
                    }
                    return false;
                }

                @Override
                void onResult(Boolean atLeastOneMatched) {
                    Context context = Runtime.getInstance().getContext();
                    try {
                        if (atLeastOneMatched){
                            // The cloud can reopen a state that was already decided, but leaves an
                            // uninitialized -1 alone; only initEnable moves -1 to 1.
                            if (enableState.get() != -1){
                                setEnable(context,"1");
                            }
                        }else {
                            setEnable(context,"0");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        setEnable(context,"0");
                        Logger.error(TAG, "setup error", e);
                    }
                    Logger.info(TAG,"updateCloudSettings , enable = " + enableState.get());
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private static boolean isPrecreateEnabled() {
            return enableState.get() == 1 && !lowMemDevice;
        }

        /**
         * The checks run in order, so enableState 1 reports "opened" even when lowMemDevice is
         * true, although isPrecreateEnabled is false in that case.
         */
        public static String getStatus(){
            if(enableState.get() == 1){
                return "opened";
            } else if(lowMemDevice){
                return "lowmem";
            } else if(enableState.get() == -1){
                return "uninitialized";
            }else if(enableState.get() == 0){
                return "closed";
            }
            return "unknow";
        }

        /**
         * Only "1", "0" and "-1" are kept and persisted. Any other string, null included, sets 0
         * in memory and leaves the stored value as it was, so the next init reads the old value
         * back.
         */
        private static void setEnable(Context context, String per) {
            try {
                if ("1".equals(per) || "0".equals(per) || "-1".equals(per)) {
                    enableState.set(Integer.parseInt(per));
                    AppPrefs.setPrecreateProcess(context,per);
                } else {
                    enableState.set(0);
                }
                Logger.info(TAG, "setEnable : " + enableState.get());
            } catch (Exception e) {
                Logger.error(TAG, "setEnable", e);
            }
        }

        /**
         * The same object passed back means its fields changed in place, so it is only persisted.
         * A new object inherits every "-1" switch of the current one before replacing it. Example:
         * current cardEnable "-1" and cloud cardEnable "1" keep "-1" until a card launch flips it,
         * while a cloud "0" is taken as is. Null is ignored.
         */
        public static void updateSettings(Context context,PrecreateSettings newSettings) {
            if(newSettings == settings){
                String jsonString = settings.toJsonString();
                AppPrefs.setPrecreateSettings(context, jsonString);
                Logger.debug(TAG,"local updateSettings : " + jsonString);
            }else {
                if(newSettings != null){
                    if(settings != null){
                        if("-1".equals(settings.screenonEnable)){
                            newSettings.screenonEnable = "-1";
                        }
                        if("-1".equals(settings.gameEnable)){
                            newSettings.gameEnable = "-1";
                        }
                        if("-1".equals(settings.cardEnable)){
                            newSettings.cardEnable = "-1";
                        }
                    }
                    settings = newSettings;
                    String jsonString = settings.toJsonString();
                    AppPrefs.setPrecreateSettings(context, jsonString);
                    Logger.debug(TAG,"cloud updateSettings : " + jsonString);
                }
            }
        }

        /**
         * Moves only the uninitialized -1 to 1, so a state that is already open or closed stays as
         * it is.
         */
        public static void initEnable() {
            if (enableState.get() == -1 && Runtime.getInstance() != null) {
                Context context = Runtime.getInstance().getContext();
                if (context != null) {
                    setEnable(context, "1");
                }
            }
        }

        /**
         * Runs only while cardEnable is "1" and more than 60 s have passed since cardRunnable last
         * ran. Each call cancels the pending run and reposts it 700 ms later, so calls at 0 ms and
         * 300 ms give one run at 1000 ms.
         */
        public static void precreateByCard() {
            if (settings != null && "1".equals(settings.cardEnable)) {
                long duration = System.currentTimeMillis() - lastCardTime;
                boolean overTime = false;
                if(Math.abs(duration) > 1000 * 60){
                    overTime = true;
                }
                if (overTime){
                    Logger.info(TAG , "precreateByCard");
                    mainHandler.removeCallbacks(cardRunnable);
                    mainHandler.postDelayed(cardRunnable, 700);
                }
            }
        }

        /**
         * Ignored when disabled or sourceType is null, and within 5 s of the last accepted call
         * unless the scene is appLaunch. The timestamp is taken before the async checks, so a
         * trigger later rejected by them still blocks others for 5 s. On the pool, the conditions
         * short-circuit in order: prediction may reset a scene switch and sdk spacing may start a
         * sub service, but only when the earlier checks passed.
         */
        public static void trigger(final String pkgName, final PrecreateScene sourceType) {
            if(!isPrecreateEnabled()){
                return;
            }
            if (sourceType == null) {
                return;
            }
            long last = Math.abs(System.currentTimeMillis() - lastTriggerTime);
            if (last < 5 * 1000 && sourceType != PrecreateScene.appLaunch) {
                return;
            }
            lastTriggerTime = System.currentTimeMillis();

            new SafeAsyncTask() {
                @Override
                Boolean work() {
                    // Enable state is read again because updateCloudSettings may change it between
                    // the call and this background run.
                    if(isPrecreateEnabled() && isPredictionAvailable(sourceType) &&
                            shouldPrecreate(pkgName,sourceType) && isMemoryAvailable()){
                        precreateResident(pkgName,sourceType);
                    }
                    return true;
                }

                @Override
                void onResult(Boolean atLeastOneMatched) {

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * Scene switches are strings: "1" on, "-1" off until a launch from that source turns it
         * on, other values off. Close intervals are days within which a past launch keeps a scene
         * predicted; disable intervals are minutes that must pass since the last precreate.
         */
        public static class PrecreateSettings {
            public String cardEnable = "-1";
            public String screenonEnable = "-1";
            public String gameEnable = "-1";
            public String sdkEnable = "1";

            public int cardCloseInterval = 5;
            public int screenonCloseInterval = 5;
            public int gameCloseInterval = 5;

            public int cardDisableInterval = 10;
            public int screenonDisableInterval = 10;

            public String sdkPermissions = "";
            public int sdkDisableInterval = 5;

            /**
             * Writes every field under the same key that parse reads, so a stored string parses
             * back to equal field values.
             */
            String toJsonString() {
                com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
                json.put("cardEnable", cardEnable);
                json.put("screenonEnable", screenonEnable);
                json.put("gameEnable", gameEnable);
                json.put("sdkEnable", sdkEnable);

                json.put("cardCloseInterval", cardCloseInterval);
                json.put("screenonCloseInterval", screenonCloseInterval);
                json.put("gameCloseInterval", gameCloseInterval);

                json.put("cardDisableInterval", cardDisableInterval);
                json.put("screenonDisableInterval", screenonDisableInterval);

                json.put("sdkPermissions", sdkPermissions);
                json.put("sdkDisableInterval", sdkDisableInterval);

                return json.toJSONString();
            }

            /**
             * Starts from defaults and overwrites only keys present. Any exception is logged and
             * the object is returned as filled so far, so keys read before a bad value keep their
             * parsed values and the rest keep defaults.
             */
            static PrecreateSettings parse(String jsonStr) {
                PrecreateSettings settings = new PrecreateSettings();
                try {
                    com.alibaba.fastjson.JSONObject json = JSON.parseObject(jsonStr);
                    if (json.containsKey("cardEnable")) {
                        settings.cardEnable = json.getString("cardEnable");
                    }
                    if (json.containsKey("screenonEnable")) {
                        settings.screenonEnable = json.getString("screenonEnable");
                    }
                    if (json.containsKey("sdkEnable")) {
                        settings.sdkEnable = json.getString("sdkEnable");
                    }
                    if (json.containsKey("gameEnable")) {
                        settings.gameEnable = json.getString("gameEnable");
                    }

                    if (json.containsKey("cardCloseInterval")) {
                        settings.cardCloseInterval = json.getIntValue("cardCloseInterval");
                    }
                    if (json.containsKey("screenonCloseInterval")) {
                        settings.screenonCloseInterval = json.getIntValue("screenonCloseInterval");
                    }
                    if (json.containsKey("gameCloseInterval")) {
                        settings.gameCloseInterval = json.getIntValue("gameCloseInterval");
                    }

                    if (json.containsKey("cardDisableInterval")) {
                        settings.cardDisableInterval = json.getIntValue("cardDisableInterval");
                    }
                    if (json.containsKey("screenonDisableInterval")) {
                        settings.screenonDisableInterval = json.getIntValue("screenonDisableInterval");
                    }

                    if (json.containsKey("sdkPermissions")) {
                        settings.sdkPermissions = json.getString("sdkPermissions");
                    }
                    if (json.containsKey("sdkDisableInterval")) {
                        settings.sdkDisableInterval = json.getIntValue("sdkDisableInterval");
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "fromStr", e);
                }
                return settings;
            }
        }

        /**
         * Skipped only when precreation is explicitly closed, so it still records launches while
         * state is -1. After 500 ms on the main thread, "titlebar" maps to game, while text
         * containing "assistant" or "hiboard_", or exactly "minigamecard_more", maps to card.
         * Example: "hiboard_x" stamps card and screenOn with now and flips cardEnable and
         * screenonEnable from "-1" to "1", persisting each change.
         */
        public static void updateSourceTypeLaunchAt(final String sourceTypeStr) {
            if (enableState.get() == 0){
                return;
            }
            mainHandler.postDelayed(new SafeRunnable() {
                @Override
                void execute() {
                    PrecreateScene sourceType = null;
                    Context context = Runtime.getInstance().getContext();
                    if(context != null){
                        if(!TextUtils.isEmpty(sourceTypeStr)){
                            if("titlebar".equals(sourceTypeStr)){
                                sourceType = PrecreateScene.game;
                                if (settings != null && "-1".equals(settings.gameEnable)){
                                    settings.gameEnable = "1";
                                    updateSettings(context,settings);
                                }
                            }else if(sourceTypeStr.indexOf("assistant") > -1 || sourceTypeStr.indexOf("hiboard_") > -1 || "minigamecard_more".equals(sourceTypeStr)){
                                sourceType = PrecreateScene.card;
                                if (settings != null && "-1".equals(settings.cardEnable)){
                                    settings.cardEnable = "1";
                                    updateSettings(context,settings);
                                }
                            }
                        }
                        // An unmatched or empty source only updates screenOn, which is stamped on
                        // every launch.
                        if(sourceType != null){
                            AppPrefs.setPrecreateLaunchAt(context,sourceType.name(),System.currentTimeMillis());
                            launchTimes.put(sourceType.name(),System.currentTimeMillis());
                        }
                        AppPrefs.setPrecreateLaunchAt(context,PrecreateScene.screenOn.name(),System.currentTimeMillis());
                        launchTimes.put(PrecreateScene.screenOn.name(),System.currentTimeMillis());
                        if (settings != null && "-1".equals(settings.screenonEnable)){
                            settings.screenonEnable = "1";
                            updateSettings(context,settings);
                        }
                    }
                    Logger.debug(TAG,"updateSourceTypeLaunchAt sourceTypeStr : " + sourceTypeStr + " sourceType : " + sourceType);
                }
            },500);
        }

        /**
         * Converts byte counts to MB by dividing by 1,000,000 and fails when the system reports
         * low memory or too little is free. Example: totalMem 8000 gives 600 + 8 * 50 = 1000, so
         * avail 900 returns false; totalMem 5900 divides down to 5 and gives 850. A null context
         * or any exception returns true.
         */
        private static boolean isMemoryAvailable() {
            try {
                Context context = Runtime.getInstance().getContext();
                if (context != null){
                    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                    activityManager.getMemoryInfo(memInfo);
                    long avail = memInfo.availMem/1000000;
                    boolean isLowMem = memInfo.lowMemory;
                    long threshold = memInfo.threshold/1000000;
                    long totalMem = memInfo.totalMem/1000000;
                    Logger.debug(TAG,"avail:" + avail + ",isLowMem:" + isLowMem + ",threshold:" + threshold + ",totalMem:" + totalMem);

                    // Require 600 MB plus 50 MB per GB of total memory to be free
                    long hideProgressWindowThreshold = 600 + (totalMem/1000 * 50);
                    if(isLowMem ||
                            avail < hideProgressWindowThreshold){
                        Logger.info(TAG, "isMemoryAvaliable : false");
                        return false;
                    }
                    Logger.info(TAG, "isMemoryAvaliable : true");
                }
            } catch (Exception e) {
                Logger.error(TAG, "isMemoryAvaliable", e);
            }
            return true;
        }

        /**
         * appLaunch and hybrid are always predicted, and sdk only needs sdkEnable "1". screenOn,
         * card and game need their switch at "1" and, when a launch time is known, one within
         * their close interval. Example: cardCloseInterval 5 with the last card launch 6 days ago
         * returns false and sets cardEnable to "-1". A scene with no recorded launch time stays
         * predicted.
         */
        private static boolean isPredictionAvailable(PrecreateScene sourceType) {
            if(settings == null){
                return false;
            }
            boolean prediction = false;
            int intercal = -1;
            switch (sourceType) {
                case appLaunch:
                    prediction = true;
                    break;
                case screenOn:
                    prediction = "1".equals(settings.screenonEnable);
                    intercal = settings.screenonCloseInterval;
                    break;
                case card:
                    prediction = "1".equals(settings.cardEnable);
                    intercal = settings.cardCloseInterval;
                    break;
                case game:
                    prediction = "1".equals(settings.gameEnable);
                    intercal = settings.gameCloseInterval;
                    break;
                case hybrid:
                    prediction = true;
                    break;
                case sdk:
                    prediction = "1".equals(settings.sdkEnable);
                    break;
                default:
                    break;
            }
            if(prediction){
                if(intercal > 0){
                    Long lastLaunchAt = launchTimes.get(sourceType.name());
                    if(lastLaunchAt != null){
                        // The day count becomes ms in long arithmetic because 1000L is a long: 5
                        // days is 432,000,000 ms.
                        prediction = Math.abs(System.currentTimeMillis() - lastLaunchAt) < intercal * 1000L * 60 * 60 * 24;
                    }
                }
                // Only an interval that has run out reaches here, and the switch goes back to "-1"
                // and is persisted, so that scene stays off until updateSourceTypeLaunchAt sees a
                // new launch from it.
                if(!prediction){
                    if(sourceType == PrecreateScene.card){
                        settings.cardEnable = "-1";
                    }else if(sourceType == PrecreateScene.game){
                        settings.gameEnable = "-1";
                    }else if (sourceType == PrecreateScene.screenOn){
                        settings.screenonEnable = "-1";
                    }
                    Context context = Runtime.getInstance().getContext();
                    if(context != null){
                        if (sourceType != PrecreateScene.sdk){
                            updateSettings(context,settings);
                        }
                    }
                }
            }
            Logger.info(TAG,sourceType + " prediction avaliable : " + prediction + " , intercal : " + intercal);
            return prediction;
        }

        /**
         * appLaunch, game and hybrid always pass; screenOn, card and sdk pass only when more
         * minutes than their disable interval have passed since lastPrecreateTime. Example:
         * screenonDisableInterval 10 with the last precreate 7 minutes ago gives false. With
         * lastPrecreateTime still 0 every scene passes.
         */
        public static boolean shouldPrecreate(String pkgName, PrecreateScene sourceType) {
            boolean result = false;
            long currentTime = System.currentTimeMillis();
            long last = currentTime - lastPrecreateTime;
            switch (sourceType) {
                case appLaunch:
                    result = true;
                    break;
                case screenOn:
                    // Minutes become ms as a long, so 10 gives 600,000 ms.
                    if (Math.abs(last) > settings.screenonDisableInterval * 60 * 1000L) {
                        result = true;
                    }
                    break;
                case card:
                    if (Math.abs(last) > settings.cardDisableInterval * 60 * 1000L) {
                        result = true;
                    }
                    break;
                case game:
                    result = true;
                    break;
                case hybrid:
                    result = true;
                    break;
                case sdk:
                    if (Math.abs(last) > settings.sdkDisableInterval * 60 * 1000L) {
                        result = true;
                    }
                    // An sdk request that falls inside the spacing window is not dropped; it is
                    // sent to an already-alive slot through startAliveSubService, while this
                    // method still returns false.
                    if(!result){
                        startAliveSubService(pkgName, sourceType);
                    }
                    break;
                default:
                    break;
            }
            Logger.info(TAG, sourceType + " prediction : " + result);
            return result;
        }
    }
}
