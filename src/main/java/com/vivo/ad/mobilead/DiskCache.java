/*
 * Keeps a count-limited cache directory where each URL maps to a file named by its hash. When the
 * count would pass the limit, it evicts the file with the oldest last-modified time. The single
 * instance is built on the first getInstance call and starts two background tasks: one clears a
 * materials temp folder at most every five days, the other counts existing files and trims down to
 * the limit. recordCachedFile raises the count and touches the file's time, so eviction removes
 * the least recently recorded entry.
 */
package com.vivo.ad.mobilead;

import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import com.vivo.mobilead.util.AdUtils2;
import com.vivo.mobilead.util.HashUtils;
import com.vivo.mobilead.util.Logger;
import com.vivo.mobilead.util.SharedPrefsStore;

public class DiskCache {

    /**
     * Tracked number of cached files; set from the directory listing at start, then adjusted per
     * record and eviction rather than re-listed.
     */
    private final AtomicInteger fileCount;
    private String cacheDir;
    private final int maxFileCount;

    private DiskCache(String cacheDir, int maxFileCount) {
        this.cacheDir = cacheDir;
        this.maxFileCount = maxFileCount;
        cleanExpiredCache();
        AdUtils2.ensureMaterialDirs();
        fileCount = new AtomicInteger();
        // Scheduled after fileCount is assigned, since the background task reads and sets it.
        initFileCount();
    }

    private static class InstanceHolder {
        /**
         * Holder idiom: the JVM creates INSTANCE when getInstance first touches this class, with a
         * limit of 100 files.
         */
        private static final DiskCache INSTANCE = new DiskCache(AdUtils2.getActiveButtonDir(), 100);
    }

    public static DiskCache getInstance() {
        return DiskCache.InstanceHolder.INSTANCE;
    }

    /**
     * Setting the file's time to now makes it the newest entry, so deleteOldestFile picks it last;
     * nothing happens if the hashed file is absent.
     */
    private void updateLastModified(final String url) {
        long timeMillis = System.currentTimeMillis();
        Logger.debug("BaseDiskCache", "url: " + url + " ---update File Last Modified time: " + timeMillis);
        File cachedFile = new File(DiskCache.this.cacheDir, getFileName(url));
        if (cachedFile.isFile() && cachedFile.exists()) {
            cachedFile.setLastModified(timeMillis);
        }
    }

    /**
     * Scans the whole directory for the smallest lastModified value, keeping the first file seen
     * on ties, and deletes that file.
     */
    private void deleteOldestFile() {
        synchronized (DiskCache.this) {
            try {
                File cacheDirFile = new File(cacheDir);
                File[] files = cacheDirFile.listFiles();
                if (files == null) {
                    return;
                }
                File oldestFile = null;
                Long lastTime = null;
                int fileLen = files.length;
                for (int i = 0; i < fileLen; i++) {
                    File file = files[i];
                    if (oldestFile == null) {
                        oldestFile = file;
                        lastTime = file.lastModified();
                    } else {
                        Long newTime = file.lastModified();
                        if (newTime < lastTime) {
                            lastTime = newTime;
                            oldestFile = file;
                        }
                    }

                }
                if (oldestFile != null) {
                    oldestFile.delete();
                    Logger.error("BaseDiskCache", "try to delete file : " + oldestFile.getName() + " is deleted....");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even when the listing is null, the directory is empty or an exception
                // occurs, so the count drops by one per call whether or not a file was removed.
                fileCount.addAndGet(-1);
            }
        }
    }

    public String getFileName(String url) {
        return HashUtils.hashString(url);
    }

    private void initFileCount() {
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                synchronized (DiskCache.this) {
                    try {
                        File cacheDirFile = new File(DiskCache.this.cacheDir);
                        File[] files = cacheDirFile.listFiles();
                        if (files != null) {
                            DiskCache.this.fileCount.set(files.length);
                        }
                        // Each deleteOldestFile call lowers the count by one, so with 103 files
                        // and a limit of 100 the loop runs three times; the nested lock on
                        // DiskCache.this is reentrant.
                        while (DiskCache.this.fileCount.get() > DiskCache.this.maxFileCount) {
                            Logger.debug("SafeRunnable", "before delete, current file num: " + DiskCache.this.fileCount.get());
                            deleteOldestFile();
                        }
                        Logger.warn("SafeRunnable", "cachedFiles" + DiskCache.this.fileCount.get());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.debug("SafeRunnable", "calculateCacheNumAndFillUsageMap failed, e: " + e);
                    }
                }
            }
        });
    }

    private void cleanExpiredCache() {
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                try {
                    long currentMills = System.currentTimeMillis();
                    SharedPrefsStore prefStore = SharedPrefsStore.getInstance();
                    long lastCleanAt = prefStore.getLastClearTime();
                    // A stored time later than now is pulled back to now, but this run still
                    // compares against the later value, so the difference is negative and no clean
                    // happens.
                    if (lastCleanAt > currentMills) {
                        prefStore.setLastClearTime(currentMills);
                    }
                    // Five days: 5 * 24 * 60 * 60 * 1000 = 432,000,000 ms.
                    long CACHE_CLEAN_SEP_TIME = 5 * 24 * 60 * 60 * 1000L;
                    if (currentMills - lastCleanAt < CACHE_CLEAN_SEP_TIME) {
                        return;
                    }
                    String materialsDirectoryPath = AdUtils2.getMaterialsTempPath();
                    if (!TextUtils.isEmpty(materialsDirectoryPath)) {
                        AdUtils2.clearFolder(new File(materialsDirectoryPath));
                    }
                    prefStore.setLastClearTime(currentMills);
                } catch (Exception e) {
                    Logger.warn("SafeRunnable", e.getMessage());
                }
            }
        });
    }

    public void recordCachedFile( String url) {
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                synchronized (DiskCache.this) {
                    // At 100 counted files, eviction is scheduled as a separate task and the count
                    // first rises to 101; the eviction later brings it back to 100.
                    if(fileCount.get() >= maxFileCount) {
                        scheduleEviction();
                    }
                    fileCount.addAndGet(1);
                    updateLastModified(url);
                }
            }
        });
    }

    /**
     * Checks only whether the hashed file exists; any exception is logged and reported as false.
     */
    public boolean contains(String url) {
        try {
            return new File(cacheDir, getFileName(url)).exists();
        } catch (Exception e) {
            Logger.error("BaseDiskCache", "fileExists failed: " + e.getMessage());
        }
        return false;
    }

    private void scheduleEviction() {
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                deleteOldestFile();
            }
        });
    }
}
