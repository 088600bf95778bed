/*
 * Keeps one broadcast receiver registered while stored cache tasks exist, and on network,
 * screen-off or power-connected broadcasts drives each task: background app tasks (type 0 and 1)
 * are reported as ready or expired, or launched, while the chimera task (type 2) is passed to a
 * private HandlerThread. registerReceiver loads the stored tasks into a shared static map and only
 * then registers; onReceive works on a copy of that map. The handler thread handles message 1
 * (store a chimera task and register if the plugin needs updating) and message 2 (download the
 * plugin or clear the task). clearChimeraTask also stops the handler thread, so a later request
 * builds a new one.
 */
package com.vivo.hybrid.main.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.vivo.hybrid.common.util.CacheUtils;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.LaunchHelper;
import com.vivo.hybrid.main.apk.ApkInstallManager;
import com.vivo.hybrid.main.apk.info.ApkInfoBean;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.remote.response.CacheAppResponse;
import com.vivo.hybrid.main.storage.CacheTask;
import com.vivo.hybrid.main.storage.CacheTaskModel;

import org.brivirel.e.LaunchSource;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 负责后台缓存(type=0，1)和缓存chimera(type=2)
 */
public class AppCacheReceiver extends BroadcastReceiver {
    /**
     * The one receiver object; registration and unregistration must pass this same instance for
     * the system to match them.
     */
    private static AppCacheReceiver sInstance;
    /**
     * Filled only by registerReceiver, which replaces the whole map with the stored tasks keyed
     * by app id; onReceive reads it through copyCacheTasks and clearChimeraTask removes the
     * chimera entry.
     */
    private static Map<String, CacheTask> sCacheTasks;
    /**
     * Runs on sHandlerThread's looper; null until ensureHandler runs and null again after
     * clearChimeraTask, so every poster calls ensureHandler first.
     */
    private static Handler sHandler;
    /**
     * Owned together with sHandler: both are created in ensureHandler and released in
     * clearChimeraTask.
     */
    private static HandlerThread sHandlerThread;

    /**
     * Lazy creation with a second null check inside the class lock, so threads that race here
     * still share one receiver.
     */
    public static AppCacheReceiver getInstance() {
        if (sInstance == null) {
            synchronized (AppCacheReceiver.class) {
                if (sInstance == null) {
                    sInstance = new AppCacheReceiver();
                }
            }
        }
        return sInstance;
    }

    /**
     * @param isCacheChimera true: 即使没有缓存任务也注册广播
     *                       false: 仅在存在缓存任务时注册广播
     */
    public static void registerReceiver(final Context context, final boolean isCacheChimera) {
        // The stored tasks are queried on an AsyncTask worker thread, and registration happens
        // afterwards in onPostExecute on the main thread; execute() queues this on AsyncTask's
        // serial executor.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The query result replaces the whole map, so tasks deleted from storage also
                // leave memory.
                sCacheTasks = CacheTaskModel.queryAllCacheTasks(context);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                try {
                    // With isCacheChimera true the receiver registers even when nothing was
                    // loaded; with false and an empty or null map, nothing is registered.
                    if ((sCacheTasks != null && sCacheTasks.size() > 0) || isCacheChimera) {
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
                        // The same singleton and the application context must be used here and in
                        // unregisterReceiver, or unregistering will not match this registration.
                        context.getApplicationContext().registerReceiver(AppCacheReceiver.getInstance(), intentFilter);
                    }
                } catch (Exception e) {
                    Logger.warn("AppCacheReceiver", "registerReceiver: ", e);
                }
            }
        }.execute();
    }

    public static void unregisterReceiver(Context context) {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException on
            // Android; it is caught and only logged, so calling this twice is harmless.
            context.getApplicationContext().unregisterReceiver(getInstance());
        } catch (Exception e) {
            Logger.warn("AppCacheReceiver", "unregisterReceiver: ", e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Logger.info("AppCacheReceiver", "action: " + intent.getAction());
            // When the environment check fails the receiver stays registered and simply waits for
            // the next broadcast.
            if (CacheUtils.canRunCacheTask(context)) {
                // A copy is iterated because clearChimeraTask can remove the chimera entry from
                // the shared map on the handler thread while this loop runs.
                Map<String, CacheTask> tasks = copyCacheTasks();
                if (tasks != null && tasks.size() > 0) {
                    for (Map.Entry<String, CacheTask> entry : tasks.entrySet()) {
                        String appId = entry.getKey();
                        CacheTask task = tasks.get(appId);
                        Logger.info("AppCacheReceiver", "cacheTask.type: " + task.type);
                        // Types other than 0, 1 and 2 are skipped silently; a type-2 task only
                        // posts a check message and never reaches the deadline test.
                        if (task.type == 0 || task.type == 1) {
                            // app已就绪则无需缓存
                            if (AppManager.getInstance().isAppReady(appId)) {
                                // A ready app is reported with result 1, but the task stays in the
                                // map, so later broadcasts report it again.
                                CacheAppResponse.cacheResult(context, appId, task.type, 1);
                                continue;
                            }
                            // Strict comparison: a deadline equal to the current time still
                            // launches, e.g. deadline 5000 with now 5000 passes, 4999 is reported
                            // with result 0.
                            if (task.deadline < System.currentTimeMillis()) {
                                // 超过deadline
                                CacheAppResponse.cacheResult(context, appId, task.type, 0);
                                continue;
                            }
                            // Nothing is removed after the launch, so the task is tried again on
                            // each later broadcast until the app is ready or the deadline passes.
                            startCacheTask(context, task);
                        } else if (task.type == 2) {
                            // chimera缓存任务需要单独处理
                            postChimeraCheck(context);
                        }
                    }
                } else {
                    // Reached, for example, after registering with isCacheChimera true when no
                    // task was stored.
                    Logger.info("AppCacheReceiver", "Do not contains any cache tasks.");
                    unregisterReceiver(context);
                }
            } else {
                Logger.info("AppCacheReceiver", "Cache environment is not available.");
            }
        } catch (Exception e) {
            Logger.warn("AppCacheReceiver", "Error of execute cache task.", e);
            // Any exception while handling one task stops all broadcasts until registerReceiver
            // runs again.
            unregisterReceiver(context);
        }
    }

    /**
     * Returns an empty map rather than null when nothing was loaded; the copy is shallow, so
     * CacheTask objects are shared with the static map.
     */
    private Map<String, CacheTask> copyCacheTasks() {
        Map<String, CacheTask> cacheTasks = new HashMap<String, CacheTask>();
        if (sCacheTasks != null) {
            cacheTasks.putAll(sCacheTasks);
        }
        return cacheTasks;
    }

    /**
     * The task's type and deadline are carried as string extras on the launch source, e.g. type 1
     * becomes "1", so the launched side can tell this is a background cache run.
     */
    private void startCacheTask(Context context, CacheTask task) {
        LaunchSource source = new LaunchSource();
        source.setPackageName(context.getPackageName());
        source.setType("sdk");
        source.putInternal("channel", "sdk");
        source.putExtra("app_type", String.valueOf(task.type));
        source.putExtra("cache_task_type", CacheAppResponse.CacheTaskType.TYPE_JOVI);
        source.putExtra("cache_deadline", String.valueOf(task.deadline));
        Bundle extras = new Bundle();
        extras.putBoolean("need_launch", false);
        LaunchHelper.launchWithPackage(context, task.appId, null, source, extras);
    }

    /**
     * 在后台线程检查chimera是否需要更新，需要则登记缓存任务并注册广播
     */
    public static synchronized void requestRegister(Context context) {
        // The context rides in msg.obj and is read later on the handler thread, so it must outlive
        // the queued message.
        ensureHandler();
        if (sHandler != null) {
            Message msg = sHandler.obtainMessage(1);
            msg.obj = context;
            sHandler.sendMessage(msg);
        }
    }

    /**
     * Static synchronized like requestRegister, postChimeraCheck and clearChimeraTask, so creation
     * here cannot interleave with the teardown in clearChimeraTask.
     */
    private static synchronized void ensureHandler() {
        if (sHandler == null) {
            sHandlerThread = new HandlerThread("AppCacheHandlerThread");
            sHandlerThread.start();
            // Bound to the new thread's looper, so messages 1 and 2 run one at a time off the main
            // thread, in the order they were sent.
            sHandler = new Handler(sHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        Context context = (Context) msg.obj;
                        if (context == null) {
                            Logger.error("AppCacheReceiver", "null of context.");
                            return;
                        }
                        if (1 == msg.what) {
                            // Message 1: only when an update is needed is a type-2 task stored and
                            // the receiver registered; otherwise nothing changes.
                            if (ApkInstallManager.needsSingularityUpdate(context)) {
                                Logger.info("AppCacheReceiver", "register cache task and broadcast.");
                                // The task is keyed by the plugin's package id, the same key that
                                // clearChimeraTask deletes.
                                CacheTask task = new CacheTask("com.vivo.singularity");
                                task.type = 2;
                                // A deadline of -1 never expires the task, because onReceive
                                // checks deadlines only for types 0 and 1.
                                task.deadline = -1L;
                                task.trailTimes = 0;
                                CacheTaskModel.updateCacheTask(context, task);
                                // Forced registration, so broadcasts arrive even if the background
                                // query finds no tasks.
                                registerReceiver(context, true);
                            } else {
                                Logger.debug("AppCacheReceiver", "Chimera plugin is OK.");
                            }
                        } else if (2 == msg.what) {
                            // Message 2: the task is cleared when no update is needed or the APK
                            // is already cached; only when an update is needed and nothing is
                            // cached does a download start.
                            if (PackageUtils2.needsSingularityUpdate(context, "com.vivo.singularity")) {
                                if (!ApkInstallManager.isSingularityApkCached(context)) {
                                    // 需要更新chimera
                                    downloadChimeraTask(context);
                                } else {
                                    clearChimeraTask(context);
                                }
                            } else {
                                clearChimeraTask(context);
                            }
                        }
                    } catch (Exception e) {
                        Logger.error("AppCacheReceiver", "Error of execute cache task.");
                    }
                }
            };
        }
    }

    /**
     * Each broadcast that finds the type-2 task posts one message 2, so several broadcasts queue
     * several checks that run in order.
     */
    private static synchronized void postChimeraCheck(Context context) {
        ensureHandler();
        if (sHandler != null) {
            Message msg = sHandler.obtainMessage(2);
            msg.obj = context;
            sHandler.sendMessage(msg);
        }
    }


    /**
     * 清除chimera缓存任务，没有其他任务时取消注册广播，并释放handler线程
     */
    private synchronized static void clearChimeraTask(Context context) {
        // Runs on the handler thread or from the download success callback; it takes the class
        // lock shared with ensureHandler.
        Logger.info("AppCacheReceiver", "clear chimera cache task.");
        CacheTaskModel.deleteCacheTask(context, "com.vivo.singularity");
        // Only the chimera entry is removed; type 0 and 1 tasks in the map keep the receiver
        // alive.
        if (sCacheTasks != null && sCacheTasks.containsKey("com.vivo.singularity")) {
            sCacheTasks.remove("com.vivo.singularity");
        }
        // The receiver is unregistered only when no other task remains in memory.
        if (sCacheTasks == null || sCacheTasks.size() == 0) {
            unregisterReceiver(context);
        }
        // 资源释放
        if (sHandler != null) {
            // Pending messages, such as checks queued by later broadcasts, are dropped, so none
            // run against the thread that is being stopped.
            sHandler.removeCallbacksAndMessages(null);
            sHandler = null;
        }
        if (sHandlerThread != null) {
            // When called from the handler itself, the current handleMessage finishes and the
            // thread's looper then exits; the next ensureHandler starts a new thread.
            sHandlerThread.quitSafely();
            sHandlerThread = null;
        }
    }

    /**
     * Only a successful download clears the task; on an error the task stays, so a later broadcast
     * posts another check and retries.
     */
    private static void downloadChimeraTask(final Context context) {
        Logger.info("AppCacheReceiver", "execute chimara task.");
        ApkInstallManager.getInstance(context).checkApkStatusWithJob(false, "com.vivo.singularity", new ApkInstallManager.DownloadListener2() {
            @Override
            public void onDownloadStart(ApkInfoBean info) {
                Logger.info("AppCacheReceiver", "on download started.");
            }

            @Override
            public void onDownloadSuccess(ApkInfoBean info, File file) {
                Logger.info("AppCacheReceiver", "on download success.");
                clearChimeraTask(context);
            }

            @Override
            public void onError(int code, String message) {
                Logger.info("AppCacheReceiver", "on download failed: code: " + code + ", " + message);
            }

            @Override
            public void onDownloadFinished(ApkInfoBean info) {
            }
        }, true, "apk_install_receiver");
    }
}
