package com.vivo.hybrid.game.utils.lru;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.logging.LogUtils;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.internal.Util;

import org.json.JSONObject;

/**
 * 游戏存储的LRU缓存，对于每个游戏当前缓存包含2种，一种是文件缓存（存于files目录中），
 * 另一种存于cache目录中
 */
public class GameStorageCache {

    private static final String TAG = "GameStorageLruCache";

    /**
     * Every journal operation runs on the executor thread and also holds this lock, so storages
     * are never touched concurrently.
     */
    private static final byte[] lock = new byte[0];

    private List<JournalLruCache> storages = new ArrayList<>();

    // 功能是否开启，null表示尚未初始化
    private AtomicBoolean enabled = null;

    private Executor executor;

    public GameStorageCache() {
        // Core size 0, max 1 and an unbounded queue: tasks run one at a time in submission order,
        // and the idle thread ends after 60 s.
        executor = new ThreadPoolExecutor(0, 1,
                60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), Util.threadFactory("GameStorageLruCache", true));

        JSONObject root = GameConfig.getInstance().getJSONObject("gameStorageConfig");
        // Each storage is on unless the config sets "file" or "cache" to false; with no config
        // both are added, the files storage first.
        if (root == null || root.optBoolean("file", true)) {
            storages.add(new JournalLruCache(true, root));
        }

        if (root == null || root.optBoolean("cache", true)) {
            storages.add(new JournalLruCache(false, root));
        }
    }

    private JournalLruCache findStorage(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        // Evaluated lazily on the first non-empty uri once a context is available, and never
        // re-read afterwards.
        if (enabled == null) {
            enabled = new AtomicBoolean(GameConfig.getInstance().getBoolean("gameStorageEnable", false));
            // With the config switch off, the feature still turns on if a journal directory
            // already exists under the files or cache directory.
            if (!enabled.get()){
                ApplicationContext applicationContext = GameRuntime.getInstance().getApplicationContext();
                if (applicationContext == null) {
                    LogUtils.logWarning(TAG, "initialize EnableFunc applicationContext null so try appId");
                    String pkg = GameRuntime.getInstance().getAppId();
                    Context context = RuntimeApplicationDelegate.getInstance().getContext();
                    if (context == null || TextUtils.isEmpty(pkg)) {
                        LogUtils.logWtf(TAG, "initialize EnableFunc failed appId is null");
                        enabled = null;
                        return null;
                    }
                    applicationContext = new ApplicationContext(context, pkg);
                }
                File fileJournalDir = new File(applicationContext.getFilesDir(), "journal");
                File cacheJournalDir = new File(applicationContext.getCacheDir(), "journal");
                if (fileJournalDir.exists() || cacheJournalDir.exists()){
                    enabled.set(true);
                }
            }
        }

        // Returns the first storage that manages the uri; null when disabled or when none matches.
        if (enabled.get()) {
            for (JournalLruCache storage : storages) {
                if (storage.isManagedUri(uri)) {
                    return storage;
                }
            }
        }
        return null;
    }

    /**
     * 添加条目，表示该条目已经写完，等同于先调用remove再调用write
     * @param oldUri 老的key
     * @param newUri 新的key
     * @param size 条目大小
     */
    public void addEntry(String oldUri, String newUri, long size) {
        // Both tasks go through the single-thread queue, so the removal is recorded before the
        // write.
        removeAsync(oldUri);
        writeAsync(newUri, size);
    }

    /**
     * 添加条目，表示该条目已经写完，等同于先调用remove再调用write
     * @param file 文件句柄
     */
    public void addFileEntries(String oldPrefix, String newPrefix, File file) {
        if (file == null) {
            return;
        }

        if (file.isFile()) {
            removeAsync(oldPrefix);
            writeAsync(newPrefix, file.length());
            return;
        }

        // A trailing slash is added so children join as prefix plus name; e.g. "a" and "b.js" give
        // "a/b.js".
        if (!oldPrefix.endsWith("/")) {
            oldPrefix += "/";
        }
        if (!newPrefix.endsWith("/")) {
            newPrefix += "/";
        }

        String[] fileNames = file.list();
        // list() returns null for a missing path or an I/O error; nothing is recorded then.
        if (fileNames == null) {
            return;
        }

        // Recurses so every regular file is recorded with its own length; empty names are skipped.
        for (String fileName : fileNames) {
            if (!TextUtils.isEmpty(fileName)) {
                addFileEntries(oldPrefix + fileName, newPrefix + fileName, new File(file, fileName));
            }
        }
    }

    /**
     * 添加压缩包条目
     * @param prefix 存放前缀
     * @param file 压缩包文件句柄
     */
    public void addZipEntries(String prefix, File file) {
        if (file == null) {
            return;
        }
        if (!prefix.endsWith("/")) {
            prefix += "/";
        }

        // An exception stops the remaining entries, while writes already queued still run.
        try {
            ZipFile zip = new ZipFile(file);
            for (FileHeader entry : zip.getFileHeaders()) {
                if (!entry.isDirectory()) {
                    String uri = prefix + entry.getFileName();
                    writeAsync(uri, entry.getUncompressedSize());
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "unzip error", e);
        }
    }

    /**
     * 记录一个条目的读取
     * @param uri 条目
     * @param size 条目的大小
     * @param isAppUri 为true时忽略本次读取
     */
    public void touchAsync(String uri, long size, boolean isAppUri) {
        // Reads of app URIs never update the LRU order.
        if (isAppUri) {
            return;
        }
        executor.execute(() -> touch(uri, size));
    }

    private void touch(String uri, long size) {
        synchronized (lock) {
            try {
                JournalLruCache storage = findStorage(uri);
                if (storage != null) {
                    storage.recordRead(uri, size);
                }
            } catch (Exception e) {
                LogUtils.logError(TAG, "read error", e);
            }
        }
    }

    /**
     * 记录一个条目的写入
     * @param uri 条目
     * @param size 条目大小
     */
    public void writeAsync(String uri, long size) {
        executor.execute(() -> write(uri, size));
    }

    private void write(String uri, long size) {
        synchronized (lock) {
            try {
                JournalLruCache storage = findStorage(uri);
                if (storage != null) {
                    storage.recordWrite(uri, size);
                }
            } catch (Exception e) {
                LogUtils.logError(TAG, "write error", e);
            }
        }
    }

    /**
     * 移除一个条目
     * @param uri 条目
     */
    public void removeAsync(String uri) {
        executor.execute(() -> remove(uri));
    }

    private void remove(String uri) {
        synchronized (lock) {
            try {
                JournalLruCache storage = findStorage(uri);
                if (storage != null) {
                    storage.remove(uri);
                }
            } catch (Exception e) {
                LogUtils.logError(TAG, "remove error", e);
            }
        }
    }

    /**
     * 在后台线程刷新所有缓存
     */
    public void flushAsync() {
        executor.execute(() -> flush());
    }

    private void flush() {
        synchronized (lock) {
            try {
                // An exception from one storage skips flushing the ones after it.
                for (JournalLruCache storage : storages) {
                    storage.flush();
                }
            } catch (Exception e) {
                LogUtils.logError(TAG, "flush error", e);
            }
        }
    }

    /**
     * 上报当前LruCache的状态
     */
    public void reportAsync() {
        executor.execute(() -> report());
    }

    private void report() {
        synchronized (lock) {
            try {
                HashMap<String, String> stats = new HashMap<>();
                for (JournalLruCache storage : storages) {
                    storage.fillStats(stats);
                }
                // A report is sent only when at least one storage added stats.
                if (stats.size() > 0) {
                    stats.put("type", String.valueOf(2011));
                    GameReportHelper.reportSingleWithBasic(
                            "00489|068",
                            stats, false);
                }
            } catch (Exception e) {
                LogUtils.logError(TAG, "reportJournalState error", e);
            }
        }
    }

    /** When the game goes to the background the journals are written out. */
    public void pauseAll() {
        flushAsync();
    }

    /** When the game stops the journals are written out and the cache's state reported. */
    public void stopAll() {
        flushAsync();
        reportAsync();
    }

    /** Records a read of the file the script opened; directories are not entries. */
    public void recordFile(String uri, long size, boolean isDirectory) {
        if (!isDirectory) {
            touchAsync(uri, size, false);
        }
    }

    /** A game read the file: touchAsync. */
    public void onFileRead(String uri, long size, boolean isAppUri) {
        touchAsync(uri, size, isAppUri);
    }

    /** A game wrote the file: writeAsync. */
    public void onFileWritten(String uri, long size) {
        writeAsync(uri, size);
    }

    /** A game moved the file: the old entry becomes the new one (addEntry). */
    public void onFileMoved(String oldUri, String newUri, long size) {
        addEntry(oldUri, newUri, size);
    }

    /** A file the runtime saved for a game (a download, a picked or recorded file): writeAsync. */
    public void put(String uri, long size) {
        writeAsync(uri, size);
    }

    /** As put(uri, size); a folder is no entry of its own, its files are. */
    public void put(String uri, long size, boolean isDirectory) {
        if (!isDirectory) {
            writeAsync(uri, size);
        }
    }

    public void putFile(String uri, long size, boolean isDirectory) {
        put(uri, size, isDirectory);
    }

    /** A game deleted the file or folder: removeAsync. */
    public void onFileDeleted(String uri) {
        removeAsync(uri);
    }

    /** A game renamed a file or folder: its entries move to the new name (addFileEntries). */
    public void onFileRenamed(String oldUri, String newUri, File file) {
        addFileEntries(oldUri, newUri, file);
    }

    /** A game unzipped a package into the folder: the package's entries (addZipEntries). */
    public void onFileUnzipped(String prefix, File zipFile) {
        addZipEntries(prefix, zipFile);
    }

    /** The runtime created the file for a game (a recording, a photo taken): writeAsync. */
    public void recordCreatedFile(String uri, long size) {
        writeAsync(uri, size);
    }

    public void putPhoto(String uri, long size) {
        writeAsync(uri, size);
    }
}
