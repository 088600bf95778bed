/*
 * Deletes old temporary files from each listed app's cache directory, stops when cancelled or once
 * the bytes removed pass a size cap, and reports the apps it did not finish through the callback.
 * clean polls a cancel flag, shared with cancel(), before each app, and cleanApp polls it before
 * each file. The running byte count is shared between clean and cleanApp and is reset after each
 * run. The last clean time lives in MMKV and drives isCleanDue.
 */
package com.vivo.hybrid.loader.cleancache;

import android.content.Context;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 实现清理逻辑
 */
public class CacheCleaner implements Cleaner {

    /**
     * Reset at the start of every clean, so a cancel from an earlier run does not stop the next
     * one.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    private MMKV store = MMKVUtils.getDefaultMMKV();
    /**
     * Bytes deleted so far in the current run; compared by isSizeLimitReached and zeroed when
     * clean ends.
     */
    private long cleanedBytes;

    @Override
    public boolean isCleanDue() {
        // decodeLong yields 0 when no time was stored, so the first check is due; with
        // getMinCacheSize() returning 0, any non-negative elapsed time passes.
        long lastTime = store.decodeLong("gameCleanCacheCleanerLastTime");
        long currentTime = System.currentTimeMillis();
        return currentTime - lastTime >= getMinCacheSize();
    }

    public void recordCleanTime() {
        store.encode("gameCleanCacheCleanerLastTime", System.currentTimeMillis());
    }

    @Override
    public void cancel() {
        cancelled.set(true);
    }

    @Override
    public void clean(Context context, CopyOnWriteArrayList<CacheInfo> appNames, CleanerCallback callback) {
        cancelled.set(false);
        // A separate copy: the passed list can be the scanner's own cache list, which
        // onCleanFinished clears before saving these leftovers, so sharing it would lose them.
        // Finished apps are removed, so what remains are apps that were cancelled, capped, failed
        // or never reached.
        CopyOnWriteArrayList<CacheInfo> retryNames = new CopyOnWriteArrayList<>();
        retryNames.addAll(appNames);

        long startTime = System.currentTimeMillis();
        for (CacheInfo appInfo : appNames) {
            if (cancelled.get()) {
                LogUtils.logInfo(CleanCacheTags.cleanerTag, " isOnFinish true ");
                break;
            }
            if (isSizeLimitReached()) {
                LogUtils.logInfo(CleanCacheTags.cleanerTag, " handleCleanSize true ");
                break;
            }
            try {
                boolean needRetry = cleanApp(context, appInfo);
                if (needRetry) {
                    retryNames.remove(appInfo);
                }
            } catch (Throwable e) {
                // An OutOfMemoryError also sets the cancel flag, so the loop stops at the next app
                // instead of going on.
                if (e instanceof OutOfMemoryError) {
                    cancel();
                }
                LogUtils.logError(CleanCacheTags.cleanerTag, " handleCleanCache error ", e);
            }
        }
        // Reset so the cap applies per run, since the same instance serves later runs.
        cleanedBytes = 0;

        long endTime = System.currentTimeMillis();
        LogUtils.logInfo(CleanCacheTags.cleanerTag, "duration time = " + (endTime - startTime));
        // isClearName is always true from here, so the manager clears the stored list and then
        // saves retryNames when it is non-empty.
        if (callback != null) {
            callback.onCleanFinished(context, retryNames, true);
        }
    }

    /**
     * Returns true only when every top-level entry of the app's cache directory was looked at;
     * subdirectories are skipped, not descended. False (null context, cancel or cap) keeps the app
     * in the retry list.
     */
    private boolean cleanApp(Context context, CacheInfo appInfo) {
        if (context == null) {
            return false;
        }
        File baseCacheDir = new ApplicationContext(context, appInfo.appId).getCacheDir();

        String[] fileNames = baseCacheDir.list();
        if (fileNames != null) {
            for (String name : fileNames) {
                File file = new File(baseCacheDir, name);
                // 是否结束方法
                if (cancelled.get()) {
                    LogUtils.logInfo(CleanCacheTags.cleanerTag, " isOnFinish true ");
                    return false; // need retry
                }
                if (file.isDirectory() || !file.exists()) {
                    continue;
                }

                if (isSizeLimitReached()) {
                    LogUtils.logInfo(CleanCacheTags.cleanerTag, " handleCleanSize true ");
                    // The clean time is recorded only here, when the cap stops a run.
                    recordCleanTime();
                    return false; // application is not flushed
                }

                if (isProtected(context, file)) {
                    LogUtils.logInfo(CleanCacheTags.cleanerTag, " handleCleanCache WhiteNames true appId = " + appInfo.appId);
                } else {
                    // Length is read before delete because File.length() returns 0 once the file
                    // is gone. The cap is checked before each file, so a run can pass 10737418240
                    // bytes (10 GiB) by up to one file.
                    cleanedBytes += file.length();
                    file.delete();
                }
            }
        }
        return true;
    }


    private boolean isSizeLimitReached() {
        return cleanedBytes > getMaxCacheSize();
    }

    /**
     * True means keep. Only a .tmp file last changed at least getTempFileMaxAge() ago is
     * deletable: one changed 30 hours ago has duration 108000000 ≥ 86400000 (24 hours) and returns
     * false; any other file, or a null context, is kept.
     */
    private boolean isProtected(Context context, File file) {
        if (context == null) {
            return true;
        }

        // 只删除过期的 .tmp 文件
        boolean isNotRuntimeFile = !file.getAbsolutePath().endsWith(".tmp");
        if (isNotRuntimeFile) {
            return true;
        }

        long currentModified = file.lastModified();
        long duration = System.currentTimeMillis() - currentModified;
        return duration < getTempFileMaxAge();
    }

    public long getMaxCacheSize() {
        return 10737418240L;
    }

    public long getMinCacheSize() {
        return 0L;
    }

    public long getTempFileMaxAge() {
        return 86400000L;
    }

}
