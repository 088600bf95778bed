/*
 * Keeps a per-package preload state in an MMKV store, under keys made of "pre_" plus the package
 * name, and drives a background batch that preloads pending packages one at a time. scheduleCache
 * syncs the stored keys with a new package list. It then either back-dates the last run or starts
 * a batch at once. triggerBatchCache starts a batch only when at least 12 hours have passed since
 * the last run. Both run on one lazily created background handler and stop unless both the remote
 * config flag and the stored open flag are on. A connectivity receiver stays registered while
 * packages remain, and each batch posts a BatchCacheTask tagged with the current taskGeneration.
 */
package com.vivo.hybrid.game.utils.batchcache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.utils.CommonHelper;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class BatchCacheManager {
    /**
     * Shared monitor for the double-checked locks in getInstance and getWorkHandler; a zero-length
     * array serves only as a lock object.
     */
    private static final byte[] lock = new byte[0];

    /**
     * Volatile so the unlocked first check in getInstance sees a fully constructed instance.
     */
    private volatile static BatchCacheManager instance = null;
    private volatile Handler workHandler = null;
    /**
     * Package-private because BatchCacheTask reads it directly; it is set once in the constructor,
     * and when it is null scheduleCache and triggerBatchCache return without doing anything.
     */
    Context context = null;

    /**
     * Opened lazily by isCacheUnavailable and read directly by BatchCacheTask; holds the "pre_"
     * package keys plus the KEY_* bookkeeping entries.
     */
    MMKV cache;
    /**
     * getAndSet on this flag makes registering and unregistering each happen once per transition,
     * even when called repeatedly.
     */
    private AtomicBoolean registered = new AtomicBoolean(false);
    /**
     * Incremented by scheduleCache before each batch it starts; every BatchCacheTask carries the
     * value it was created with and stops when the two differ, so a new batch supersedes a running
     * chain.
     */
    AtomicInteger taskGeneration = new AtomicInteger(0);

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            // No batch is kicked off while requests are forbidden.
            if (CommonHelper.isRequestForbiddenNow()) {
                return;
            }
            String action = intent.getAction();
            //Connectivity Type: TYPE_WIFI = 1; TYPE_MOBILE = 0;
            int networkType = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, -1);
            // Only a connectivity change that reports a Wi-Fi network triggers the unlimited path;
            // the 12-hour gate and device checks inside triggerBatchCache still apply.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) && networkType == ConnectivityManager.TYPE_WIFI) {
                getInstance().triggerBatchCache(false);
            }
        }
    };

    private BatchCacheManager() {
        context = RuntimeApplicationDelegate.getInstance().getContext();
    }

    private Handler getWorkHandler() {
        if (workHandler != null) {
            return workHandler;
        }

        // Second check under the lock keeps two racing callers from creating two handler threads.
        synchronized (lock) {
            if (workHandler == null) {
                workHandler = WorkerThread.makeScheduleHandler("game_batch_cache", Process.THREAD_PRIORITY_BACKGROUND);
                LogUtils.logInfo("BatchCacheManager", "game_batch_cache work_thread start");
            }
        }
        return workHandler;
    }

    /**
     * With whiteEnd true it only syncs keys and seeds the last-run time; with false it also starts
     * a batch at once when device checks pass, skipping the 12-hour gate that triggerBatchCache
     * applies.
     */
    public void scheduleCache(final List<String> pkgList, final boolean whiteEnd) {
        if (context == null || pkgList == null) {
            return;
        }
        if (pkgList.size() == 0) {
            return;
        }

        postToWorkThread(new Runnable() {
            @Override
            public void run() {
                if (isCacheUnavailable()) {
                    return;
                }
                if (!isBatchCacheEnabled()) {
                    return;
                }

                // Registered before syncing so later Wi-Fi changes can trigger a run;
                // isBatchCacheEnabled and updateRemainNum unregister it again when disabled or
                // nothing is pending.
                registerNetworkReceiver();
                syncPreloadKeys(pkgList);

                //refresh set task timestamp
                cache.encode("KEY_TASK_SET_TIME", System.currentTimeMillis());

                //record exec timestamp
                long currentTimeMillis = System.currentTimeMillis();
                if (whiteEnd) {
                    //first run: back-date the last execution by a random offset within 12 hours
                    long lastExecTime = cache.decodeLong("KEY_LAST_EXEC_TIME", 0L);
                    if (lastExecTime == 0) {
                        // Example: a random offset of 3 hours stores now minus 3 hours, so
                        // triggerBatchCache passes its 12-hour check about 9 hours later; Math.abs
                        // turns a negative remainder positive, keeping the offset below 12 hours.
                        lastExecTime = currentTimeMillis - Math.abs(new Random().nextLong() % (12 * 60 * 60 * 1000));
                        cache.encode("KEY_LAST_EXEC_TIME", lastExecTime);
                    }
                    // Returns even when a last-run time already existed, so this path never starts
                    // a batch.
                    return;
                }

                if (isBatchAllowed()) {
                    // Bumping the generation before posting makes any chain from an earlier batch
                    // stop at its next step.
                    taskGeneration.set(taskGeneration.get() + 1);
                    cache.encode("KEY_LAST_EXEC_TIME", currentTimeMillis);
                    enterBatchTask();
                }
            }
        });
    }

    /**
     * With limited true it only ensures the receiver is registered while packages remain; with
     * false it also needs 12 hours since KEY_LAST_EXEC_TIME plus the device checks. taskGeneration
     * is left unchanged, so the new chain shares the current generation.
     */
    public void triggerBatchCache(final boolean limited) {
        LogUtils.logInfo("BatchCacheManager", "triggerBatchCache limit:" + limited);
        if (context == null || !HybridUtils.isPrivacyAgreedCompat(context)) {
            return;
        }

        postToWorkThread(new Runnable() {
            @Override
            public void run() {
                if (isCacheUnavailable()) {
                    return;
                }
                if (!isBatchCacheEnabled()) {
                    return;
                }
                // A missing or zero KEY_REMAIN_NUM means nothing is pending, so neither the
                // receiver nor a batch is needed.
                if (cache.decodeInt("KEY_REMAIN_NUM", 0) == 0) {
                    return;
                }

                registerNetworkReceiver();

                if (limited) {
                    return;
                }
                long lastExecTime = cache.decodeLong("KEY_LAST_EXEC_TIME", 0L);
                long currentTimeMillis = System.currentTimeMillis();
                // Because of Math.abs, a stored time up to 12 hours (43,200,000 ms) in the future
                // also blocks the run.
                if (Math.abs(currentTimeMillis - lastExecTime) < 12 * 60 * 60 * 1000) {
                    return;
                }

                //record exec timestamp
                if (isBatchAllowed()) {
                    cache.encode("KEY_LAST_EXEC_TIME", System.currentTimeMillis());
                    enterBatchTask();
                }
            }
        });
    }

    /**
     * Opens the store itself instead of using the cached field and returns true at the first
     * "pre_" key holding 10, the state stored for installed games and successful preloads. More
     * than 20 keys only logs a warning; the scan still runs.
     */
    public boolean hasInstalledPreload() {
        Context context = this.context;
        if (context == null) {
            return false;
        }
        MMKV batchCacheMMKV = MMKVUtils.getBatchCacheMMKV(context);
        if (batchCacheMMKV == null) {
            return false;
        }
        String[] allKeys = batchCacheMMKV.allKeys();
        if (allKeys == null) {
            return false;
        }
        if (allKeys.length > 20) {
            LogUtils.logWtf("BatchCacheManager", "cache key is too much");
        }
        for (String key : allKeys) {
            if (key.startsWith("pre_") && 10 == batchCacheMMKV.decodeInt(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Set the cache state of the target game
     *
     * @param pkgName
     * @param stat
     */
    public void setGameCacheState(String pkgName, int stat) {
        if (isCacheUnavailable()) {
            return;
        }
        if (TextUtils.isEmpty(pkgName) || !CacheStates.StateChecks.isValidState(stat) || cache == null) {
            LogUtils.logWtf("BatchCacheManager", "setGameCacheState fail pkg:" + pkgName + " state:" + stat);
            return;
        }

        String key = "pre_" + pkgName;
        // Only state 0 may create a key; any other state updates only packages already tracked, so
        // a result for a package that syncPreloadKeys has removed is logged and dropped.
        if (stat != 0 && !cache.containsKey(key)) {
            LogUtils.logWtf("BatchCacheManager", "has not key and state not idle");
            return;
        }
        cache.encode(key, stat);
    }

    /**
     * Posted to the work thread so the write is ordered with the batch tasks that touch the same
     * keys; 13 is a failed state, so a later sync resets it to 0 if the package is still listed.
     */
    public void markGameUninstalled(final String pkg) {
        postToWorkThread(new Runnable() {
            @Override
            public void run() {
                setGameCacheState(pkg, 13);
            }
        });
    }

    void postToMainThread(Runnable task) {
        MainThread.post(task);
    }

    void postToWorkThread(Runnable task) {
        getWorkHandler().post(task);
    }

    /**
     * Recounts pending packages from the store; an empty result also unregisters the receiver,
     * since Wi-Fi changes have nothing left to start.
     */
    void updateRemainNum() {
        if (isCacheUnavailable()) {
            return;
        }

        List<String> remainList = getPendingPackages();
        cache.encode("KEY_REMAIN_NUM", remainList.size());
        if (remainList.size() == 0) {
            unregisterNetworkReceiver();
        }
    }

    private boolean isBatchCacheEnabled() {
        if (isCacheUnavailable()) {
            return false;
        }

        // Remote config defaults to allowed, but the stored open flag defaults to off, so batches
        // run only once KEY_BATCH_CACHE_OPEN has been stored as true.
        boolean allowFunc = GameConfig.getInstance().getBoolean("allowBatchCache", true);
        boolean openFunc = cache.getBoolean("KEY_BATCH_CACHE_OPEN", false);
        LogUtils.logInfo("BatchCacheManager", "allowFunc:" + allowFunc + " openFunc:" + openFunc);
        if (!allowFunc || !openFunc) {
            unregisterNetworkReceiver();
            return false;
        }
        return true;
    }

    /**
     * 判断是否允许触发
     */
    private boolean isBatchAllowed() {
        // Same checks BatchCacheTask makes per package: network type code 2 and battery above 30
        // percent.
        return DeviceInfo.getNetworkType(context) == 2
                && CommonHelper.isBatteryLevelAbove(context, 30);
    }

    /**
     * Sync the stored preload keys with the latest package list
     *
     * @param latestGamePkgList
     */
    private void syncPreloadKeys(List<String> latestGamePkgList) {
        if (isCacheUnavailable()) {
            return;
        }

        // First pass removes keys for packages missing from the new list; substring(4) strips the
        // "pre_" prefix.
        String[] savedKeys = cache.allKeys();
        if (savedKeys != null) {
            for (String key : savedKeys) {
                if (key.startsWith("pre_") && !latestGamePkgList.contains(key.substring(4))) {
                    cache.remove(key);
                }
            }
        }

        for (String gamePkg : latestGamePkgList) {
            if (TextUtils.isEmpty(gamePkg)) {
                continue;
            }
            String key = "pre_" + gamePkg;
            // New packages start at state 0, which counts as pending.
            if (!cache.containsKey(key)) {
                cache.encode(key, 0);
                continue;
            }

            //if it's failed, it's marked as stat_idle and try again later
            int stat = cache.decodeInt(key);
            // States 11, 12 and 13 count as failed; 1, 2 and 10 are kept as they are.
            if (CacheStates.StateChecks.isFailedState(stat)) {
                cache.encode(key, 0);
            }
        }

        // Counted after both passes so KEY_REMAIN_NUM matches the pending set that
        // triggerBatchCache checks.
        List<String> remainList = getPendingPackages();
        cache.encode("KEY_REMAIN_NUM", remainList.size());
    }

    private void enterBatchTask() {
        if (isCacheUnavailable()) {
            return;
        }

        List<String> pkgList = getPendingPackages();
        long lastTaskSetTimestamp = cache.decodeLong("KEY_TASK_SET_TIME", 0L);
        long currentTimeMillis = System.currentTimeMillis();
        // 864,000,000 ms is 10 days. If the package list was last set longer ago than that, every
        // pending package is marked 12 and nothing runs until the next scheduleCache sync resets
        // those failed states to 0.
        if (Math.abs(currentTimeMillis - lastTaskSetTimestamp) > 864000000L) {
            LogUtils.logWtf("BatchCacheManager", "enterBatchTask failed over TASK_VALID_TIME");
            for (String pkg : pkgList) {
                setGameCacheState(pkg, 12);
            }
            cache.encode("KEY_REMAIN_NUM", 0);
            unregisterNetworkReceiver();
            return;
        }

        LogUtils.logInfo("BatchCacheManager", "enterBatchTask pkgList.size:" + pkgList.size());
        cache.encode("KEY_REMAIN_NUM", pkgList.size());
        // The list is handed to the task chain, which consumes it from the front.
        BatchCacheTask worker = new BatchCacheTask(taskGeneration.get(), pkgList);
        BatchCacheManager.getInstance().postToWorkThread(worker);
    }

    private List<String> getPendingPackages() {
        List<String> list = new ArrayList<String>();
        if (isCacheUnavailable()) {
            return list;
        }

        String[] allKeys = cache.allKeys();
        if (allKeys == null) {
            return list;
        }

        for (String key : allKeys) {
            if (key.startsWith("pre_")) {
                String pkg = key.substring(4);
                // Keys hold ints written by encode; only states 0 and 2 make a package pending.
                int stat = cache.decodeInt(key);
                if (CacheStates.StateChecks.isPendingState(stat)) {
                    list.add(pkg);
                }
            }
        }
        return list;
    }

    private void registerNetworkReceiver() {
        if (!registered.getAndSet(true)) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(networkReceiver, filter);
            LogUtils.logInfo("BatchCacheManager", "registerReceiver");
        }
    }

    private void unregisterNetworkReceiver() {
        if (registered.getAndSet(false)) {
            context.unregisterReceiver(networkReceiver);
            LogUtils.logInfo("BatchCacheManager", "unRegisterReceiver");
        }
    }

    /**
     * While the store is null each call retries opening it, so one failed open does not disable
     * the manager for good.
     */
    private boolean isCacheUnavailable() {
        if (cache == null) {
            cache = MMKVUtils.getBatchCacheMMKV(context);
        }
        if (cache == null) {
            return true;
        }
        return false;
    }

    /**
     * Lazily created singleton using the same lock as the work handler.
     */
    public static BatchCacheManager getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (lock) {
            if (instance == null) {
                instance = new BatchCacheManager();
            }
        }
        return instance;
    }
}
