/*
 * Runs stored rpk pre-cache tasks when Wi-Fi state changes or the screen turns off. Each broadcast
 * queues a check on AsyncTask's serial executor; the check reloads the legal tasks from storage,
 * unregisters when none remain, and, if the idle condition holds, starts one batch on the thread
 * pool. The batch walks the tasks, raising each retry count, reporting ready, expired or
 * over-limit tasks and launching the others five seconds apart, stopping after ten launches or
 * when the idle condition fails. The running flag keeps a second batch from starting while one is
 * still in progress.
 */
package com.vivo.hybrid.main.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.vivo.hybrid.common.util.CacheUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.LaunchHelper;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.remote.response.CacheAppResponse;
import com.vivo.hybrid.main.report.RpkUpgradeStatsHelper;
import com.vivo.hybrid.main.storage.CacheTask2;
import com.vivo.hybrid.main.storage.RpkPreCacheModel;

import org.brivirel.d.LauncherSlotTable;
import org.brivirel.e.LaunchSource;

import java.util.Map;

/**
 * 负责 RpkPreCache 功能
 */
public class RpkPreCacheReceiver extends BroadcastReceiver {
    /**
     * The one receiver object; register and unregister must pass the same instance.
     */
    private static RpkPreCacheReceiver sInstance;
    /**
     * Volatile because the check runs on the serial executor while the batch sets and clears this
     * flag on a pool thread.
     */
    private volatile boolean running = false;
    /**
     * Launches in the current batch; reset at the start of every check, not when a batch ends.
     */
    private int launchCount = 0;


    public static RpkPreCacheReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new RpkPreCacheReceiver();
        }
        return sInstance;
    }

    /**
     * Unlike the other cache receiver, the query runs on THREAD_POOL_EXECUTOR, so it does not wait
     * behind tasks on AsyncTask's serial queue; isForceRegister registers even when no task was
     * found.
     */
    public static void registerReceiver(final Context context, final boolean isForceRegister) {
        new AsyncTask<Void, Void, Map<String, CacheTask2>>() {
            @Override
            protected Map<String, CacheTask2> doInBackground(Void... params) {
                return RpkPreCacheModel.queryLegalCacheTasks(context);
            }

            @Override
            protected void onPostExecute(Map<String, CacheTask2> result) {
                try {
                    if ((result != null && result.size() > 0) || isForceRegister) {
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                        context.getApplicationContext().registerReceiver(RpkPreCacheReceiver.getInstance(), intentFilter);
                    }
                } catch (Exception e) {
                    Logger.warn("RpkPreCacheReceiver", "HYBRID_PRECACHE register RpkPreCacheReceiver: ", e);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void unregisterReceiver(Context context) {
        try {
            context.getApplicationContext().unregisterReceiver(getInstance());
            Logger.info("RpkPreCacheReceiver", "HYBRID_PRECACHE unregister RpkPreCacheReceiver");
        } catch (Exception e) {
            Logger.warn("RpkPreCacheReceiver", "HYBRID_PRECACHE unregister RpkPreCacheReceiver: ", e);
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Queued on SERIAL_EXECUTOR, so checks from back-to-back broadcasts run one after another
        // and never overlap.
        final Runnable checkTask = new Runnable() {
            @Override
            public void run() {
                try {
                    if (running) {
                        return; // 保证serialTaskStart执行时，receive里的内容互斥执行
                    }
                    launchCount = 0;
                    final Map<String, CacheTask2> map = RpkPreCacheModel.queryLegalCacheTasks(context);
                    // With no legal task left the receiver removes itself until someone calls
                    // registerReceiver again.
                    if (map == null || map.size() == 0) {
                        unregisterReceiver(context);
                        return;
                    }

                    if (CacheUtils.canRunCacheTaskInIdle(context)) {
                        if (map != null && map.size() > 0) {
                            Logger.debug("RpkPreCacheReceiver", "HYBRID_PRECACHE cache available, get cache tasks from db ,size = " + map.size());
                            final Runnable serialTask = new Runnable() {
                                @Override
                                public void run() {
                                    running = true;
                                    try {
                                        // Tasks are visited in the map's iteration order; an early
                                        // return leaves the remaining tasks for a later broadcast.
                                        for (String appId : map.keySet()) {
                                            // Checked again before each task because every launch
                                            // is followed by a five-second sleep during which the
                                            // device may stop being idle.
                                            if (!CacheUtils.canRunCacheTaskInIdle(context)) {
                                                Logger.debug("RpkPreCacheReceiver", "HYBRID_PRECACHE interrupt the cache list because the condition is not available");
                                                return;
                                            }
                                            CacheTask2 task = map.get(appId);
                                            // The count is raised in memory and saved only when
                                            // the task is launched: a stored 0 becomes 1 and is
                                            // launched, a later round turns 1 into 2 and launches
                                            // again, and the round after that turns 2 into 3 and
                                            // reports -3.
                                            task.trailTimes += 1;
                                            if (task.trailTimes > 2) {
                                                Logger.info("RpkPreCacheReceiver", "HYBRID_PRECACHE failed, retry count meet max: " + task.appId);
                                                CacheAppResponse.rpkPreCacheResult(context, appId, null, -3);
                                                continue;
                                            }
                                            // app已就绪则无需缓存
                                            if (AppManager.getInstance().isAppReady(appId)) {
                                                Logger.debug("RpkPreCacheReceiver", "HYBRID_PRECACHE app has been ready, not need cache: " + task.appId);
                                                CacheAppResponse.rpkPreCacheResult(context, appId, null, 2);
                                                continue;
                                            }
                                            // Non-strict comparison: a deadline equal to the
                                            // current time already counts as expired and is
                                            // reported with -1.
                                            if (task.deadline <= System.currentTimeMillis()) {
                                                // 超过deadline
                                                CacheAppResponse.rpkPreCacheResult(context, appId, null, -1);
                                                continue;
                                            }

                                            Logger.info("RpkPreCacheReceiver", "HYBRID_PRECACHE launch app for pre cache: " + task.appId);

                                            // The raised retry count is saved before the launch,
                                            // so the attempt counts even if the launch fails.
                                            RpkPreCacheModel.updateCacheTask(context, task);

                                            // launchCount and the sleep apply even when
                                            // launchPreCache returns early for an alive or ready
                                            // app.
                                            launchPreCache(context, task);
                                            launchCount++;
                                            // Spaces launches out: ten launches take at least
                                            // fifty seconds.
                                            Thread.sleep(5000L);
                                            // Example: with fifteen launchable tasks the batch
                                            // stops after the tenth, and the other five wait for
                                            // the next broadcast's check.
                                            if (launchCount >= 10) {
                                                // 连续启动10个任务后中断本轮缓存
                                                Logger.info("RpkPreCacheReceiver", "HYBRID_PRECACHE interrupt the cache list because 10 tasks have been continuously started");
                                                return;
                                            }
                                        }

                                        // Reached only when the loop ran to the end; storage is
                                        // queried again, because the batch itself does not delete
                                        // tasks.
                                        final Map<String, CacheTask2> legalCacheTasks = RpkPreCacheModel.queryLegalCacheTasks(context);
                                        if (legalCacheTasks == null || legalCacheTasks.size() == 0) {
                                            unregisterReceiver(context); // 没有剩余缓存任务，取消注册receiver
                                        }
                                    } catch (Exception e) {
                                        Logger.warn("RpkPreCacheReceiver", "HYBRID_PRECACHE failed when serialTaskStart running: ", e);
                                    } finally {
                                        // Cleared on every exit path, including early returns and
                                        // exceptions, so the next check can start a batch.
                                        running = false;
                                    }
                                }
                            };

                            // Set before handing off, so a check queued right behind this one sees
                            // true even before the pool thread starts.
                            running = true;
                            AsyncTask.THREAD_POOL_EXECUTOR.execute(serialTask);
                        }
                    }
                } catch (Exception e) {
                    Logger.warn("RpkPreCacheReceiver", "HYBRID_PRECACHE something wrong when RpkPreCacheReceiver receive: ", e);
                }
            }
        };
        AsyncTask.SERIAL_EXECUTOR.execute(checkTask);
    }

    /**
     * Rechecks each task at launch time, because several seconds may pass between the batch's
     * checks and this call.
     */
    private void launchPreCache(Context context, CacheTask2 task) {
        LaunchSource source = new LaunchSource();
        source.setPackageName(context.getPackageName());
        source.setType("sdk");
        source.putInternal("channel", "sdk");
        source.putExtra("cache_task_type", CacheAppResponse.CacheTaskType.TYPE_NORMAL);

        LauncherSlotTable.LauncherSlot entry = LauncherSlotTable.findSlot(context, task.appId);
        // An alive app is skipped without any result being reported, so its task stays stored for
        // a later round.
        if (entry != null && entry.alive) {
            // app存活时不做预缓存
            Logger.debug("RpkPreCacheReceiver", "HYBRID_PRECACHE AppId: " + task.appId + " is alive, stop pre cache");
            return;
        }

        AppManager appManager = AppManager.getInstance();
        if (appManager.isAppReady(task.appId)) {
            // Same result code 2 that the batch uses for apps already ready.
            CacheAppResponse.rpkPreCacheResult(context, task.appId, null, 2);
            Logger.debug("RpkPreCacheReceiver", "HYBRID_PRECACHE AppId: " + task.appId + " have cached, stop pre cache");
            return;
        }

        // The source is attached before launch so the app is started with the pre-cache marker.
        appManager.setAppSource(task.appId, source);

        AppItem appItem = appManager.getAppItem(task.appId);
        // Upgrade statistics start only for items that are already installed; a first install is
        // launched without them.
        if (appItem!=null && appItem.isInstalled()) {
            RpkUpgradeStatsHelper.getInstance().startUpgrade(task.appId, RpkUpgradeStatsHelper.UpgradeSource.cachePreUpgrade);
        }
        Bundle extras = new Bundle();
        extras.putBoolean("need_launch", false);
        LaunchHelper.launchWithPackage(context, task.appId, null, source, extras);
    }
}
