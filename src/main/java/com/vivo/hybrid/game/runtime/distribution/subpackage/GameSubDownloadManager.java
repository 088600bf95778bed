/*
 * Downloads and installs a mini game's subpackages on a shared thread pool and reports progress
 * and results. scheduleInstallAllSubPkg uses config and the install source to decide whether to
 * fetch every subpackage. It skips ready or incomplete entries and hands the rest to
 * scheduleInstall, which merges requests with the same versioned full name into one PackageTask.
 * Each task runs install on a worker thread, which finds the subpackage already cached, installs a
 * leftover archive, or downloads one and blocks until that ends before installing it into
 * GameSubCacheStorage. Results fan out to every listener that joined the task, and per-game
 * progress goes out as a broadcast restricted to this package.
 */
package com.vivo.hybrid.game.runtime.distribution.subpackage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.debug.GameDebugInstaller;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.distribution.thread.PriorityExecutor;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheException;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.brivirel.model.SubpackageInfo;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.utils.download.DownloadManager2;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Single process-wide instance obtained through getInstance; scheduling state lives in mTasks and
 * the executor, which all callers share.
 */
public class GameSubDownloadManager {
    private static final String TAG = "GameSubDownloadManager";
    private Context mContext;
    private final BlockingQueue<Runnable> mWorkQueue;
    private final ThreadFactory mThreadFactory;
    private final PriorityExecutor mExecutorService;
    private GameSubCacheStorage mCacheStorage;
    /**
     * In-flight tasks keyed by subpackage full name; check-then-act sequences synchronize on the
     * map itself so a lookup and a put cannot interleave, and each task removes its own entry when
     * it finishes.
     */
    private final Map<String, PackageTask> mTasks;

    private static final int CORE_POOL_SIZE = 2;
    private static final int MAXIMUM_POOL_SIZE = 5;
    private static final long KEEP_ALIVE_MILLISECONDS = 30000L;
    private static GameSubDownloadManager sGameSubDownloadManager;
    /**
     * Read only by the public four-argument broadcast overload, which has no per-call counts of
     * its own.
     */
    private int mSubSize;
    private Set<String> mCacheSubList;

    /**
     * Created lazily under the class lock so concurrent first calls share one instance;
     * construction needs the runtime delegate's context to be available already.
     */
    public static synchronized GameSubDownloadManager getInstance() {
        if (sGameSubDownloadManager == null) {
            sGameSubDownloadManager = new GameSubDownloadManager();
        }
        return sGameSubDownloadManager;
    }

    private GameSubDownloadManager() {
        mContext = RuntimeApplicationDelegate.getInstance().getContext();

        // Bounded to 100 entries; its current size also seeds each new task's priority in
        // scheduleInstall.
        mWorkQueue = new LinkedBlockingQueue<>(100);
        mThreadFactory = new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                // Threads are numbered from 1 in creation order, giving names such as
                // PackageSubWorker #1 and PackageSubWorker #2.
                return new Thread(runnable, "PackageSubWorker #" + count.getAndIncrement());
            }
        };
        mExecutorService =
                new PriorityExecutor(
                        CORE_POOL_SIZE,
                        MAXIMUM_POOL_SIZE,
                        KEEP_ALIVE_MILLISECONDS,
                        TimeUnit.MILLISECONDS,
                        mWorkQueue,
                        mThreadFactory,
                        new ThreadPoolExecutor.DiscardOldestPolicy());

        mTasks = new ConcurrentHashMap<>();

        mCacheStorage = GameSubCacheStorage.getInstance(mContext);
    }

    /**
     * 加载小游戏所有分包
     */
    public void scheduleInstallAllSubPkg(Context context, GameItem gameItem, boolean isSubPkgAllDownloadInApp, boolean isSiltDownload, GameDistributionManager.InstallStatusListener listener) {
        if (gameItem == null) {
            return;
        }
        // Nothing is scheduled unless enableSubPkgAllDl allows fetching all subpackages for this
        // game.
        boolean isNeedLoadAllSubPkg = this.enableSubPkgAllDl(gameItem.getPackageName(), isSubPkgAllDownloadInApp, isSiltDownload);
        if (!isNeedLoadAllSubPkg) {
            return;
        }
        List<SubpackageInfo> subpackageInfos = gameItem.getSubpackageInfo();
        if (subpackageInfos == null || subpackageInfos.size() == 0) {
            // 没有分包列表时，若已全部就绪则直接通知ui
            if (isAllSubPkgReady(context, gameItem)) {
                if (listener != null) {
                    listener.onInstallResult(gameItem.getPackageName(), 10, 600);
                }
                GameDistributionManager.getInstance().notifyResult(gameItem.getPackageName(), 10, 600);
            }
            return;
        }

        CacheStorage cacheStorage = CacheStorage.getInstance(context);
        AppInfo appInfo = cacheStorage.getCache(gameItem.getPackageName()).getAppInfo();
        if (appInfo == null || appInfo.getSubpackageInfos() == null) {
            LogUtils.logInfo(TAG, "appInfo is null, not install...");
        }

        final int subSize = subpackageInfos.size();
        // Synchronized because callbacks running on worker threads add names to it and read its
        // size concurrently.
        final Set<String> cacheSubList = Collections.synchronizedSet(new HashSet<String>());
        mSubSize = subSize;
        // These fields are reset on every call and are read by the public broadcast method; the
        // callbacks below use this call's own values.
        mCacheSubList = cacheSubList;
        for (SubpackageInfo subpackage : subpackageInfos) {

            final String subName = subpackage.getName();
            final String subRoot = subpackage.getRoot();
            final String url = subpackage.getSrc();

            // Entries missing a name, root or source are counted as done without downloading, so
            // the progress fraction can still reach the total.
            if (TextUtils.isEmpty(subName) || TextUtils.isEmpty(subRoot) || TextUtils.isEmpty(url)) {
                LogUtils.logWarning(TAG, "url is null , subName :" + subName);
                cacheSubList.add(subName);
                continue;
            }

            // Subpackages already installed are counted at once, so overall progress starts from
            // them instead of from zero.
            if (isSubPkgReady(gameItem.getPackageName(), subName, subRoot)) {
                LogUtils.logWarning(TAG, "load isSubPkgReady, subName :" + subName);
                cacheSubList.add(subName);
                continue;
            }

            LogUtils.logInfo(TAG, "scheduleInstallAllSubPkg subName:" + subName + " subRoot:" + subRoot + " url：" + url);
            scheduleInstall(gameItem.getPackageName(), subName, subRoot, url, new GameSubpackageListener() {
                @Override
                public void onSuccess() {
                    // The name is added before the readiness check so later progress callbacks
                    // include this subpackage in the counted total.
                    cacheSubList.add(subName);
                    LogUtils.logWarning(TAG, "load success, subName :" + subName);
                    // 加载分包成功后看看是否全部加载完成
                    if (isAllSubPkgReady(context, gameItem)) {
                        LogUtils.logWarning(TAG, "isAllSubPkgReady true, load success...");
                        if (listener != null) {
                            listener.onInstallResult(gameItem.getPackageName(), 10, 600);
                        }
                        GameDistributionManager.getInstance().notifyResult(gameItem.getPackageName(), 10, 600);
                    }
                }

                @Override
                public void onFail() {
                    // 加载失败了通知ui
                    if (listener != null) {
                        listener.onInstallResult(gameItem.getPackageName(), 11, 601);
                    }
                    GameDistributionManager.getInstance().notifyResult(gameItem.getPackageName(), 11, 601);
                }

                @Override
                public void progress(long downloaded, long total) {
                    // A zero total yields 0 instead of dividing by zero.
                    float process = (total == 0) ? 0 : (float) downloaded / (float) total;
                    // Overall progress adds the current fraction to the number of subpackages
                    // already counted, over the total. For example, with 4 subpackages, 2 counted
                    // and the current one at 50%: (0.5 + 2) / 4 = 0.625. subSize cannot be zero
                    // here because the list was checked to be non-empty.
                    int cachedCount = cacheSubList.size();
                    float allProgress = (process + cachedCount) / subSize;
                    sendSubDownloadProgressBroadcast(gameItem.getPackageName(), subName, true, allProgress, subSize, cachedCount);
                }
            });
        }
    }

    /**
     * Falls back to the count and set recorded by the latest scheduleInstallAllSubPkg call, or to
     * 0 cached subpackages when no set has been recorded yet.
     */
    public void sendSubDownloadProgressBroadcast(final String pkg, final String subName, final boolean isAll, final float progress) {
        sendSubDownloadProgressBroadcast(pkg, subName, isAll, progress, mSubSize, mCacheSubList != null ? mCacheSubList.size() : 0);
    }

    private void sendSubDownloadProgressBroadcast(final String pkg, final String subName, final boolean isAll, final float progress, final int subSize, final int cacheSubSize) {
        // The broadcast is limited to this app's package and to receivers holding the hybrid
        // receive permission; any failure while building or sending is logged and swallowed.
        try {
            Intent intent = new Intent("android.intent.action.GAME_DOWNLOAD_UPDATE");
            intent.putExtra("EXTRA_PACKAGE_NAME", pkg);
            intent.putExtra("EXTRA_PACKAGE_SUB_NAME", subName);
            intent.putExtra("EXTRA_PACKAGE_IS_SUB", true); // 是否是分包加载的进度
            intent.putExtra("EXTRA_PACKAGE_SUB_SIZE", subSize); // 分包数量
            intent.putExtra("EXTRA_PACKAGE_CACHE_SUB_SIZE", cacheSubSize); // 缓存分包
            intent.putExtra("EXTRA_IS_ALL_SUB_PROGRESS", isAll); // 是否是整个当前游戏的加载进度
            intent.putExtra("EXTRA_DOWNLOAD_PROCESS", progress);
            intent.setPackage(mContext.getPackageName());
            RuntimeApplicationDelegate.getInstance().getContext().sendBroadcast(intent, "com.vivo.hybrid.permission.RECEIVE_BROADCAST");
        } catch (Exception e) {
            LogUtils.logError(TAG, "sendDownloadProgressBroadcast fail!", e);
        }
    }

    /**
     * Silent mode covers an explicit silent flag or an install source of batch_cache or
     * preload_sub_source. The config value enableSubPkgAllNew, 2 by default, picks the rule. For
     * example, with 2, an in-app flag of false and a batch_cache source, the result is true; with
     * 3 the in-app flag is ignored, and any other value turns full download off.
     */
    public boolean enableSubPkgAllDl(String pkg, boolean isSubPkgAllDownloadInApp, boolean isSiltDownload) {
        Source installSource = GameDistributionManager.getInstance().getInstallSource(pkg);

        // 静默下载分包、批量缓存与预加载分包 均算作静默下载
        boolean isSilentDownloadSubPkg = isSiltDownload
                || (installSource != null && ("batch_cache".equals(installSource.getType()) || "preload_sub_source".equals(installSource.getType())));
        // 下载逻辑配置
        int downloadSubPkgConfig = GameConfig.getInstance().getInt("enableSubPkgAllNew", 2);
        switch (downloadSubPkgConfig) {
            case 1: // 始终开启全量下载分包
                return true;
            case 2: // 应用内全量下载 或 静默下载分包 时 开启全量下载分包
                return isSubPkgAllDownloadInApp || isSilentDownloadSubPkg;
            case 3:// 静默下载分包 时 开启全量下载分包
                return isSilentDownloadSubPkg;
            default:
                return false;
        }
    }

    /**
     * Answers the listener synchronously on the caller's thread when the version code is -1 or the
     * subpackage is already installed; otherwise it is answered from a worker thread when the
     * queued or joined task finishes.
     */
    public void scheduleInstall(String pkgName, final String subName, final String subRoot, final String url, GameSubpackageListener listener) {
        int versionCode = mCacheStorage.getCache(pkgName).getVersionCode();
        // A version code of -1 is treated as failure before any versioned full name is built.
        if (versionCode == -1) {
            if (listener != null) {
                listener.onFail();
            }
            return;
        }

        String subPkgFullName = GameSubCacheStorage.getSubPkgFullname(pkgName, subName, versionCode);
        if (isSubPkgReady(pkgName, subName, subRoot)) {
            LogUtils.logInfo(TAG, "scheduleInstall has isSubPkgReady, fullName:" + subPkgFullName);
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }

        synchronized (mTasks) {
            PackageTask task = mTasks.get(subPkgFullName);
            // A request joins an existing task while its future is unset or not done. A finished
            // or cancelled task is replaced by a new one, so a later request gets a fresh attempt.
            if (task != null && (task.future == null || !task.future.isDone())) {
                LogUtils.logInfo(TAG, "scheduleInstall has task, fullName:" + subPkgFullName);
                task.addListener(listener);
            } else {
                // Priority is the queue length plus one at submission; for example, 3 waiting
                // tasks give priority 4, and PriorityExecutor decides how that value orders work.
                task = new PackageTask(pkgName, mWorkQueue.size() + 1, subName, subRoot, url, subPkgFullName, listener);
                mTasks.put(subPkgFullName, task);
                task.future = mExecutorService.submit(task, task.priority);
            }
        }
    }

    /**
     * 检查游戏所有分包是否加载完成
     */
    public boolean isAllSubPkgReady(Context context, GameItem gameItem) {
        // Returns false for a null game but true when its subpackage list is null or empty. Base
        // entries and entries missing a name, root or source are skipped, and the first subpackage
        // not installed ends the loop with false. For example, a base entry plus two installed
        // subpackages gives true.
        if (gameItem == null) {
            return false;
        }
        List<SubpackageInfo> subpackageInfos = gameItem.getSubpackageInfo();
        boolean isGameAvaliable = true;
        if (subpackageInfos != null && subpackageInfos.size() != 0) {
            for (SubpackageInfo subInfo : subpackageInfos) {
                String subName = subInfo.getName();
                String subRoot = subInfo.getRoot();
                String url = subInfo.getSrc();

                if (subInfo.isBase()) {
                    continue;
                }
                if (TextUtils.isEmpty(subName) || TextUtils.isEmpty(subRoot) || TextUtils.isEmpty(url)) {
                    continue;
                }
                isGameAvaliable = isSubPkgReady(gameItem.getPackageName(), subName, subRoot);
                if (!isGameAvaliable) {
                    return false;
                }
            }
        }
        return isGameAvaliable;
    }

    /**
     * Readiness depends only on the subpackage cache storage, not on whether any archive file
     * exists on disk.
     */
    public boolean isSubPkgReady(String pkg, String subPkg, String subPkgRoot) {
        return mCacheStorage.hasCache(pkg, subPkg, subPkgRoot);
    }

    public boolean hasSubPkgCache(String pkg, String subPkg, String subPkgRoot) {
        // Installs from the debug installer's cached archive when that file exists, then sleeps
        // one millisecond per KB of archive, capped at 5000 ms. For example, a 2048-byte archive
        // sleeps 2 ms and a 10 MB archive sleeps 5000 ms. An interrupted sleep still returns true,
        // while an install failure returns false.
        File dist = GameDebugInstaller.getCacheArchiveFile(mContext, pkg, subPkg);
        if (dist.exists()) {
            try {
                final double sizeInKB = dist.length() * 1.0 / 1024;
                GameSubCacheStorage.getInstance(mContext).install(pkg, subPkg, subPkgRoot, dist.getAbsolutePath());
                try {
                    Thread.sleep((long) Math.min(sizeInKB, 5000));
                } catch (InterruptedException e) {
                    //ignore
                }
                return true;
            } catch (CacheException ce) {
                LogUtils.logError(TAG, "Fail to install package From Cache: " + subPkg, ce);
                return false;
            }
        }

        return false;
    }

    /**
     * Callbacks for one subpackage; progress may arrive many times before onSuccess or onFail
     * reports the outcome.
     */
    public interface GameSubpackageListener {
        void onSuccess();

        void onFail();

        void progress(long downloaded, long total);
    }

    /**
     * One install of a subpackage, shared by every requester of the same full name through its
     * listener list; the copy-on-write list lets listeners be added while run iterates over it.
     */
    private class PackageTask implements Runnable {
        final String pkg;
        final String subPkg;
        final String subRoot;
        final String url;
        final List<GameSubpackageListener> listeners = new CopyOnWriteArrayList<>();
        final String fullName;

        public int priority;
        Future<?> future;

        public PackageTask(String pkg, int priority, String subPkg, String subRoot, String url, String fullName, GameSubpackageListener listener) {
            this.pkg = pkg;
            this.subPkg = subPkg;
            this.subRoot = subRoot;
            this.url = url;
            this.priority = priority;
            if (listener != null) {
                listeners.add(listener);
            }
            this.fullName = fullName;
        }

        public void addListener(GameSubpackageListener listener) {
            if (listener != null) {
                listeners.add(listener);
            }
        }

        @Override
        public void run() {
            // A one-element array lets the inner listener record the outcome; install calls it on
            // this same thread, so the value is set before the loop below reads it.
            final boolean[] success = new boolean[1];
            // A separate task object is passed to install so that install reaches only this
            // private listener. Success and failure are captured here first, while progress is
            // forwarded straight to the real listeners.
            PackageTask outcome = new PackageTask(pkg, priority, subPkg, subRoot, url, fullName, new GameSubpackageListener() {
                @Override
                public void onSuccess() {
                    success[0] = true;
                }

                @Override
                public void onFail() {
                    success[0] = false;
                }

                @Override
                public void progress(long downloaded, long total) {
                    for (GameSubpackageListener gameSubpackageListener : listeners) {
                        gameSubpackageListener.progress(downloaded, total);
                    }
                }
            });
            install(pkg, subPkg, subRoot, url, fullName, outcome);
            // The entry is removed before the listeners are called, so no listener can join
            // afterwards. A later scheduleInstall for the same full name then starts a fresh task.
            synchronized (mTasks) {
                mTasks.remove(fullName);
            }
            for (GameSubpackageListener gameSubpackageListener : listeners) {
                if (success[0]) {
                    gameSubpackageListener.onSuccess();
                } else {
                    gameSubpackageListener.onFail();
                }
            }
            // Clearing the list drops the references to listeners once each has received its
            // result.
            listeners.clear();
        }

        /**
         * Listeners get onFail only when the future was actually cancelled; cancel returns false
         * for a task that already completed, so those listeners are not told twice.
         */
        public void cancel() {
            if (future == null) {
                return;
            }

            if (!future.cancel(true)) {
                return;
            }

            for (GameSubpackageListener gameSubpackageListener : listeners) {
                gameSubpackageListener.onFail();
            }
        }
    }

    /**
     * Runs on a worker thread and reports through task.listeners. The order matters: an installed
     * subpackage returns at once, a leftover archive for the current version is installed without
     * downloading, and only then is a download started.
     */
    private void install(String pkgName, final String subName, final String subRoot, final String url, String fullName, PackageTask task) {
        LogUtils.logInfo(TAG, "install fullName: " + fullName);

        File dist = GameSubCache.getArchiveFile(mContext, fullName);

        // Full progress is reported before success so progress displays reach their end.
        if (isSubPkgReady(pkgName, subName, subRoot)) {
            for (GameSubpackageListener gameSubpackageListener : task.listeners) {
                gameSubpackageListener.progress(1, 1);
                gameSubpackageListener.onSuccess();
            }

            return;
        }

        int versionCode = CacheStorage.getInstance(mContext).getCache(pkgName).getVersionCode();
        try {
            // The archive is used only when the full name ends with an underscore and the current
            // version code; for example, a name ending in _12 matches only version 12. Otherwise
            // the flow falls through to download.
            if (dist.exists() && fullName.endsWith("_" + versionCode)) {
                try {
                    mCacheStorage.install(pkgName, subName, subRoot, dist.getAbsolutePath());
                    for (GameSubpackageListener gameSubpackageListener : task.listeners) {
                        gameSubpackageListener.onSuccess();
                    }

                } catch (CacheException ce) {
                    LogUtils.logError(TAG, "Fail to install package: " + pkgName, ce);
                    for (GameSubpackageListener gameSubpackageListener : task.listeners) {
                        gameSubpackageListener.onFail();
                    }
                } finally {
                    //noinspection ResultOfMethodCallIgnored
                    dist.delete();
                }

                return;
            }

        } catch (Exception e) {
            LogUtils.logWtf(TAG, "delete file failed");
        }

        // Blocks this worker until the download finishes or fails.
        int result = downloadPackage(fullName, url, dist.getAbsolutePath(), task.listeners);

        // Read again after the download because the game version can change while it runs; a
        // version change means the full name no longer matches, and the task reports failure.
        versionCode = CacheStorage.getInstance(mContext).getCache(pkgName).getVersionCode();

        if ((result == 0) && fullName.endsWith("_" + versionCode)) {
            LogUtils.logWarning(TAG, "Download success :" + dist.getAbsolutePath());

            try {
                mCacheStorage.install(pkgName, subName, subRoot, dist.getAbsolutePath());
                for (GameSubpackageListener gameSubpackageListener : task.listeners) {
                    gameSubpackageListener.onSuccess();
                }
                LogUtils.logWarning(TAG, "install success fullName:"+fullName);
            } catch (CacheException ce) {
                LogUtils.logError(TAG, "Fail to install package: " + pkgName, ce);
                for (GameSubpackageListener gameSubpackageListener : task.listeners) {
                    gameSubpackageListener.onFail();
                }
            } finally {
                //noinspection ResultOfMethodCallIgnored
                dist.delete();
            }

        } else {
            LogUtils.logWarning(TAG, "Download fail, versionCode :" + versionCode + " fullName: " + fullName + " result:" + result);
            for (GameSubpackageListener gameSubpackageListener : task.listeners) {
                gameSubpackageListener.onFail();
            }
        }
    }

    private int downloadPackage(String fullName, String url, String fileName, List<GameSubpackageListener> listeners) {
        // The latch turns the asynchronous download into a blocking call. The download listener
        // receives the latch and the request listeners, and its mDownloadSuccess flag is read once
        // the wait ends.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        GameSubpackageDownloadListener downloadListener = new GameSubpackageDownloadListener(fullName, fileName, countDownLatch, listeners);
        Source source = GameDistributionManager.getInstance().getInstallSource(fullName);
        // Only a batch_cache install source, looked up by the subpackage full name, marks the
        // download as batch cache.
        boolean isCache = source != null && "batch_cache".equals(source.getType());
        // The download targets a sibling path with _tempRPk appended, so a path P becomes
        // P_tempRPk, while install afterwards reads from P itself.
        File temp = new File(fileName + "_tempRPk");
        DownloadManager2.createBuilder().createTask(url).setFilePath(temp.getAbsolutePath()).setHost("download.example").setListener(downloadListener).setPriority(2).setBatchCache(isCache).setResumable(true).build().start();

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            LogUtils.logError(TAG, "Download countDownLatch exception: packageName = " + fullName, e);
        }

        if (!downloadListener.mDownloadSuccess) {
            // install treats any non-zero code as failure; only 0 counts as success.
            return 10000004;
        }

        return 0;
    }
}
