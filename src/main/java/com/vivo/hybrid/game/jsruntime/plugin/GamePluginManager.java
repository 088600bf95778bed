/*
 * Manages downloading and installing game engine plugins, keyed by a digest of the plugin's name,
 * version and provider. installGamePlugin tries a debug cache archive first, then an already
 * installed plugin directory, and only then submits a PluginInstallTask to a worker pool. The
 * worker blocks until PluginDownloadListener releases a latch, then hands the archive to
 * PluginInstaller. installTasks and pendingCallbacks are shared across threads and keyed by the
 * same full name, so callers asking for the same plugin share one running task and are all
 * notified once it ends.
 */
package com.vivo.hybrid.game.jsruntime.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.hybrid.game.debug.GameDebugInstaller;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.hapjs.cache.Cache;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheException;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.brivirel.model.GamePluginInfo;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.utils.download.DownloadManager2;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @Description 游戏引擎插件下载管理
 **/
public class GamePluginManager {
    private static final String TAG = "GamePluginManager";

    /**
     * Created lazily inside the synchronized getInstance, so at most one manager and one worker
     * pool exist per process.
     */
    private static GamePluginManager instance;

    private Context context;

    private long lastInstallTime;

    /**
     * Capacity 10: with this bounded queue the pool adds threads past the three core ones only
     * after ten tasks are already waiting.
     */
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue(10);
    private final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "PackageServiceWorker #" + counter.getAndIncrement());
        }
    };
    /**
     * With the default rejection policy, submit throws RejectedExecutionException once all ten
     * threads are busy and the queue holds ten tasks.
     */
    private final ExecutorService executor;

    /**
     * At most one live task per plugin full name, so repeated requests for the same plugin can
     * join the running download instead of starting another.
     */
    private final Map<String, PluginInstallTask> installTasks = new ConcurrentHashMap<>();

    /**
     * Callbacks waiting on a full name; an entry lives until notifySucceeded or notifyFailed
     * removes it.
     */
    private final Map<String, Set<InstallCallback>> pendingCallbacks = new ConcurrentHashMap<>();

    private GamePluginManager() {
        context = RuntimeApplicationDelegate.getInstance().getContext();
        // Keeps three core threads and up to ten in total; idle threads above the core count end
        // after 30 seconds.
        executor = new ThreadPoolExecutor(3, 10, 30000L,
                TimeUnit.MILLISECONDS, (BlockingQueue) taskQueue, threadFactory);
    }

    public static synchronized GamePluginManager getInstance() {
        if (instance == null) {
            instance = new GamePluginManager();
        }
        return instance;
    }

    /**
     * Registers a callback under a key, creating its set on first use; a callback already in the
     * set is not added twice.
     */
    public void addCallback(String key, InstallCallback callback) {
        Set<InstallCallback> pendingCallback = pendingCallbacks.get(key);
        if (pendingCallback == null) {
            pendingCallback = new CopyOnWriteArraySet<InstallCallback>();
            // putIfAbsent decides the race when two threads create a set at once, so both add to
            // the same set and neither callback is lost.
            Set<InstallCallback> existing = pendingCallbacks.putIfAbsent(key, pendingCallback);
            if (existing != null) {
                pendingCallback = existing;
            }
        }
        pendingCallback.add(callback);
    }

    /**
     * 判断插件包是否准备就绪
     *
     * @param pkg      pkg
     * @param appInfo  appInfo
     * @return 插件包是否准备就绪
     */
    public boolean isGamePluginReady(String pkg, AppInfo appInfo) {
        if (appInfo == null) {
            return false;
        }
        try {
            GamePluginInfo gamePluginInfo = appInfo.getGamePluginInfo();
            if (gamePluginInfo == null) {
                return false;
            }
            String name = gamePluginInfo.getName();
            // First checks for a file named after the plugin under this package's resource
            // directory, then for an installed plugin directory; any exception counts as not
            // ready.
            File rootDir = Cache.getResourceRootDir(context);
            File pkgRootFile = new File(rootDir, pkg);
            File localFile = new File(pkgRootFile, name);
            if (localFile.exists()) {
                LogUtils.logWarning(TAG, "local file exists:" + localFile.getAbsolutePath());
                return true;
            }
            String fullName = getPluginFullName(gamePluginInfo);
            if (TextUtils.isEmpty(fullName)) {
                return false;
            }
            if (PluginInstaller.isInstalled(context, fullName)) {
                LogUtils.logWarning(TAG, "plugin file exists:" + PluginInstaller.getPluginFile(context, fullName).getAbsolutePath());
                return true;
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "isGamePluginReady error!", e);
        }
        return false;
    }

    /**
     * Reports success at once if the plugin comes from the debug cache or is already installed;
     * otherwise it fails fast on a missing name or URL, or queues the callback behind a download.
     * Null or empty arguments return without calling anything.
     */
    public void installGamePlugin(String pkg, GameItem gameItem, boolean cacheFirst, InstallCallback callback) {
        if (TextUtils.isEmpty(pkg) || callback == null || gameItem == null || gameItem.getGamePluginInfo() == null) {
            LogUtils.logWtf(TAG, "game plugin pkg or gameItem or GamePluginInfo is null");
            return;
        }
        GamePluginInfo gamePluginInfo = gameItem.getGamePluginInfo();
        try {
            // 优先从缓存安装
            if (installFromCache(pkg, gamePluginInfo)) {
                // Returns without touching pendingCallbacks, so only this caller is told.
                callback.onSuccess();
                return;
            }
        } catch (CacheException e) {
            // A cache install failure ends the request here; there is no fallback to downloading.
            LogUtils.logError(TAG, "debugger Fail to install package From Cache ", e);
            notifyFailed(pkg, "game plugin debugger Fail to install", callback);
            return;
        }
        String fullName = getPluginFullName(gamePluginInfo);
        LogUtils.logWarning(TAG, "pkg:" + pkg + " fullName: " + fullName);
        if (TextUtils.isEmpty(fullName)) {
            notifyFailed(pkg, "game plugin fullName is null", callback);
            return;
        }
        boolean installed = PluginInstaller.isInstalled(context, fullName);
        if (installed) {
            callback.onSuccess();
            return;
        }
        String downloadUrl = gamePluginInfo.getSrc();
        if (TextUtils.isEmpty(downloadUrl)) {
            notifyFailed(pkg, "game plugin downloadUrl is null", callback);
            return;
        }
        // Looks up an existing task by the same key used for pendingCallbacks.
        PluginInstallTask pluginInstallTask = installTasks.get(fullName);
        if (pluginInstallTask != null) {
            // a task started less than a minute ago is left running
            if (System.currentTimeMillis() - pluginInstallTask.startTime < 60000L) {
                // For example, a task started 45000 ms ago passes the 60000 ms check, so this
                // caller joins it; one started 90000 ms ago is cancelled and replaced.
                addCallback(fullName, callback);
                return;
            }
            // Callbacks of the old task stay in pendingCallbacks under the same key, so the
            // replacement task notifies them too.
            pluginInstallTask.cancelTask();
        }
        // Registered before the task is submitted, so a task that ends quickly still finds this
        // callback.
        addCallback(fullName, callback);
        PluginInstallTask installTask = new PluginInstallTask(pkg, downloadUrl, fullName, callback);
        // Recorded before submission so a concurrent call for the same plugin finds this task and
        // joins it.
        installTasks.put(fullName, installTask);
        Future future = executor.submit(installTask);
        // Set after submit; until then cancelTask only raises the flag because future is null.
        installTask.future = future;
        lastInstallTime = System.currentTimeMillis();
    }

    /**
     * Installs straight from the archive GameDebugInstaller keeps for this package and plugin
     * path; returns false when that file does not exist, and passes on any CacheException from
     * unpacking.
     */
    public boolean installFromCache(String pkg, GamePluginInfo gamePluginInfo) throws CacheException {
        if (gamePluginInfo == null) {
            return false;
        }
        String path = gamePluginInfo.getPath();
        String pluginFullName = getPluginFullName(gamePluginInfo);
        File cacheFile = GameDebugInstaller.getCacheArchiveFile(context, pkg, path);
        if (cacheFile.exists()) {
            PluginInstaller.install(context, pluginFullName, cacheFile);
            return true;
        }
        return false;
    }

    /**
     * Resolves a path inside the installed plugin directory; returns an empty string when the
     * plugin info, its full name or the file is missing, or on any exception.
     */
    public String getPluginFullPath(Context context, AppInfo appInfo, String relativePath) {
        if (appInfo == null) {
            return "";
        }
        try {
            GamePluginInfo gamePluginInfo = appInfo.getGamePluginInfo();
            if (gamePluginInfo == null) {
                // When the given AppInfo has no plugin info, the cached AppInfo for the same
                // package is used instead.
                Cache cache = CacheStorage.getInstance(context).getCache(appInfo.getPackage());
                appInfo = cache.getAppInfo();
                gamePluginInfo = appInfo.getGamePluginInfo();
            }
            String pluginFullName = getPluginFullName(gamePluginInfo);
            if (TextUtils.isEmpty(pluginFullName)) {
                return "";
            }
            LogUtils.logInfo(TAG, "getPluginFullPath:" + pluginFullName);
            File pluginPath = PluginInstaller.getFileInPluginDir(context, pluginFullName, relativePath);
            if (pluginPath.exists()) {
                return pluginPath.getAbsolutePath();
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "getPluginFullPath failed", e);
        }
        return "";
    }

    /**
     * Returns an empty string unless name, version and provider are all non-empty; otherwise the
     * joined string is passed through FileUtils.getDigestMd5, and that result names the install,
     * cache and temp entries.
     */
    public String getPluginFullName(GamePluginInfo info) {
        if (info == null || TextUtils.isEmpty(info.getName())
                || TextUtils.isEmpty(info.getVersion())
                || TextUtils.isEmpty(info.getProvider())) {
            return "";
        }
        // For example, name "a", version "1" and provider "p" give "a_1_p" before digesting.
        String fName = info.getName() + "_" + info.getVersion() + "_" + info.getProvider();
        LogUtils.logInfo(TAG, "游戏引擎插件名称：" + fName);
        return FileUtils.getDigestMd5(fName);
    }

    /**
     * Same string as getPluginFullName builds, returned without digesting, e.g. "a_1_p".
     */
    public String getPluginId(GamePluginInfo info) {
        if (info == null || TextUtils.isEmpty(info.getName())
                || TextUtils.isEmpty(info.getVersion())
                || TextUtils.isEmpty(info.getProvider())) {
            return "";
        }
        String fName = info.getName() + "_" + info.getVersion() + "_" + info.getProvider();

        return fName;
    }

    /**
     * Shows the message as a long toast, then fails every callback waiting under the key and drops
     * the set; the passed callback is used only when no set exists.
     */
    public void notifyFailed(String fullName, String message, InstallCallback callback) {
        LogUtils.logWtf(TAG, message);
        ToastUtils.makeToast(context, message, Toast.LENGTH_LONG).show();
        Set<InstallCallback> pendingCallback = pendingCallbacks.get(fullName);
        // A callback in a set already removed by an earlier notification is reached only through
        // this direct path.
        if (pendingCallback == null) {
            if (callback != null) {
                callback.onFail();
            }
            return;
        }
        for (InstallCallback item : pendingCallback) {
            item.onFail();
        }
        pendingCallbacks.remove(fullName);
    }

    /**
     * Mirrors notifyFailed: every waiting callback is told of success and the key's set is
     * removed; with no set, only the passed callback is called.
     */
    public void notifySucceeded(String fullName, InstallCallback callback) {
        Set<InstallCallback> pendingCallback = pendingCallbacks.get(fullName);
        if (pendingCallback == null) {
            callback.onSuccess();
            return;
        }
        for (InstallCallback item : pendingCallback) {
            item.onSuccess();
        }
        pendingCallbacks.remove(fullName);
    }

    /**
     * Each request ends in exactly one of these calls on the path that handles it; it may run on a
     * worker thread.
     */
    public interface InstallCallback {
        void onSuccess();

        void onFail();
    }

    /**
     * Downloads one plugin archive on a pool thread and installs it; its result reaches every
     * callback registered under fullName.
     */
    private class PluginInstallTask implements Runnable {
        final String pkgName;
        final String downloadUrl;
        final InstallCallback callback;
        final String fullName;
        Future<?> future;
        /**
         * Read by installGamePlugin to decide between joining this task and replacing it.
         */
        final long startTime = System.currentTimeMillis();
        /**
         * Volatile because cancelTask runs on the caller's thread while the worker reads it to
         * turn interruptions and failures into a silent end.
         */
        private volatile boolean cancelled;

        public PluginInstallTask(String pkgName, String downloadUrl, String fullName, InstallCallback callback) {
            this.pkgName = pkgName;
            this.downloadUrl = downloadUrl;
            this.callback = callback;
            this.fullName = fullName;
        }

        @Override
        public void run() {
            downloadAndInstall(fullName, downloadUrl, fullName, callback);
            // Removes the entry only if it still maps to this task, so a replacement task put
            // under the same key is kept.
            installTasks.remove(fullName, this);
        }

        /**
         * The flag is set before interrupting, so the worker treats the InterruptedException from
         * its wait as cancellation rather than failure.
         */
        public void cancelTask() {
            cancelled = true;
            if (future != null && future.cancel(true)) {
                LogUtils.logWtf(TAG, "game plugin be cancelled");
            }
        }

        private void downloadAndInstall(String pkgName, String downloadUrl, String fullName,
                                        InstallCallback callback) {
            LogUtils.logWarning(TAG, "install :" + pkgName + " fullname:" + fullName + " downloadUrl:" + downloadUrl);
            // Clears a leftover archive so the download does not meet a stale file at the save
            // path.
            File cacheFile = PluginInstaller.getCacheFile(context, fullName);
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            // The listener counts this down once the download succeeds, fails or is cancelled,
            // which turns the callback-based download into a blocking call on this worker thread.
            CountDownLatch countDownLatch = new CountDownLatch(1);
            PluginDownloadListener pluginDownloadListener = new PluginDownloadListener(pkgName, countDownLatch);
            DownloadManager2.createBuilder().setUrl(downloadUrl).setSavePath(cacheFile.getAbsolutePath())
                    .setListener(pluginDownloadListener).build().start();
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                // Releases the latch; when cancelled, the code below still runs and sees succeeded
                // as false.
                countDownLatch.countDown();
                if(cancelled){
                    LogUtils.logWtf(TAG, "game plugin Download cancelled.");
                }else {
                    notifyFailed(fullName, "game plugin Download exception: packageName = " + pkgName, callback);
                    return;
                }
            }
            // Falls back to the path the downloader reported when nothing is at the requested save
            // path.
            if (!TextUtils.isEmpty(pluginDownloadListener.downloadPath) && !cacheFile.exists()) {
                cacheFile = new File(pluginDownloadListener.downloadPath);
            }
            if (pluginDownloadListener.succeeded) {
                LogUtils.logWarning(TAG, "Download success :" + cacheFile.getAbsolutePath());
                try {
                    PluginInstaller.install(context, fullName, cacheFile);
                    notifySucceeded(fullName, callback);
                } catch (CacheException e) {
                    if(cancelled){
                        LogUtils.logWtf(TAG, "game plugin Download cancelled.");
                    }else {
                        notifyFailed(fullName, "game plugin Fail to install package: " + pkgName, callback);
                    }
                } finally {
                    // The archive is deleted whether or not unpacking succeeded; the unpacked
                    // directory is what isInstalled checks.
                    cacheFile.delete();
                }
            } else {
                // Download error code 7 is treated like cancellation: it is logged and no callback
                // is notified.
                if (cancelled || pluginDownloadListener.errorCode == 7) {
                    LogUtils.logWtf(TAG, "game plugin Download cancelled.");
                } else {
                    notifyFailed(fullName, "game plugin Download fail downloadUrl:" + downloadUrl, callback);
                }
            }
        }
    }

}
