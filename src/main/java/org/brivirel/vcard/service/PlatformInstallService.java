/*
 * Runs an Android service that takes card install, cancel and uninstall requests as messages and
 * reports install result codes back to each requester's Messenger. Messages are handled on one
 * shared HandlerThread looper. Install requests become InstallTask objects that run on a
 * foreground or a background thread pool. A task either copies a passed file descriptor into a
 * temp .rpk archive or asks the distribution provider to fetch one, and then hands the archive to
 * CardPackageInstaller. A request that equals a queued task's request joins that task's waiting
 * tags instead of starting a new task. Failures with codes 114 or 110 are recorded per package,
 * URL and version so that repeat fetches within eight hours are skipped.
 */
package org.brivirel.vcard.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.card.hybridcard.PermissionCheckService;
import com.vivo.hybrid.common.PerformanceInfo;
import com.vivo.hybrid.common.PerformanceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.brivirel.card.api.InstallListener;
import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.card.support.InstallItem;
import org.brivirel.vcard.cache.ArchiveFiles;
import org.brivirel.vcard.cache.CacheManager2;
import org.brivirel.vcard.cache.CardCache;
import org.brivirel.vcard.cache.CardPackageInstaller;
import org.brivirel.vcard.j.a.a.PackageUtils2;
import org.brivirel.vcard.common.utils.UriFileUtils;
import org.brivirel.vcard.distribution.CardDistributionProvider;
import org.brivirel.vcard.runtime.HapEngine;
import org.brivirel.vcard.runtime.SharedObjectStore;
import org.brivirel.vcard.store.EngineStore;

public class PlatformInstallService extends PermissionCheckService {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Clamps the core size to 3 or 4: with 8 CPUs, min(7, 4) = 4 and max(3, 4) = 4; with 2 CPUs,
     * min(1, 4) = 1, which max raises to 3.
     */
    private static final int CORE_POOL_SIZE = Math.max(3, Math.min(CPU_COUNT - 1, 4));
    /**
     * With 8 CPUs this gives 17 threads, but extra threads beyond the core are only started once
     * the 50-slot foreground queue is full.
     */
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final Object LOCK = new Object();
    private static final String TAG = PlatformInstallService.class.getSimpleName();
    private static BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>(50);
    /**
     * Effectively unbounded, so background submissions are never rejected.
     */
    private static BlockingQueue<Runnable> backgroundQueue =
        new LinkedBlockingQueue<>(Integer.MAX_VALUE);

    private static ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "PackageServiceWorker #" + threadNumber.getAndIncrement());
        }
    };
    /**
     * When the queue is full and all MAX_POOL_SIZE threads are busy, the handler below drops the
     * oldest queued task to make room for the new one.
     */
    private static ExecutorService foregroundExecutor = new ThreadPoolExecutor(
        CORE_POOL_SIZE, MAX_POOL_SIZE, 30, TimeUnit.SECONDS, taskQueue, threadFactory,
        new ThreadPoolExecutor.DiscardOldestPolicy() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                if (!e.isShutdown()) {
                    // Queued items come from submit(), so they are Futures; cancelling one marks
                    // it cancelled, and notifyDiscardedTasks later reports it with 997.
                    Runnable oldest = e.getQueue().poll();
                    if (oldest instanceof Future) {
                        ((Future<?>) oldest).cancel(false);
                    }
                    e.execute(r);
                }
            }
        });
    /**
     * With zero core threads and an unbounded queue, ThreadPoolExecutor never grows past one
     * worker, so background installs run one at a time.
     */
    private static ExecutorService backgroundExecutor = new ThreadPoolExecutor(
        0, 2, 30, TimeUnit.SECONDS, backgroundQueue, threadFactory);
    private static HandlerThread handlerThread = new HandlerThread("PlatformInstallService");

    static {
        // Started at class load so that provideLooper can hand out a ready looper before any
        // message arrives.
        handlerThread.start();
    }

    private CardDistributionProvider cardProvider;
    private PowerManager.WakeLock wakeLock;
    private CopyOnWriteArrayList<InstallTask> tasks;
    private Map<String, Messenger> messengers;

    @Override
    public void onCreate() {
        super.onCreate();
        PowerManager pm =
            (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        tasks = new CopyOnWriteArrayList<>();
        messengers = new ConcurrentHashMap<>();
        // May be null if nothing was stored under that key; fetchCard then reports 997.
        cardProvider =
            (CardDistributionProvider) SharedObjectStore.getInstance().get("card_provider");
    }

    @Override
    protected void onMessage(Message message) {
        super.onMessage(message);
        // Codes 0 and 1 both start an install, 3 cancels by package, and 4 uninstalls through the
        // cache manager.
        switch (message.what) {
            case 0:
            case 1:
                // Holding LOCK keeps the lookup and add of a task from interleaving with
                // notifyInstallResult removing it on a worker thread.
                synchronized (LOCK) {
                    handleInstallMessage(message);
                }
                break;
            case 3:
                Bundle bundle = (Bundle) message.obj;
                String pkg = bundle.getString("package");
                // A matching task is cancelled with notification, so its waiters receive 999.
                cancelInstall(pkg);
                break;
            case 4:
                bundle = (Bundle) message.obj;
                pkg = bundle.getString("package");
                CacheManager2.getInstance(getApplicationContext()).uninstall(pkg);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CardLogger.debug(TAG, "onDestroy");
        // Drops any pending messages and callbacks so nothing is handled after the service is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private void handleInstallMessage(Message msg) {
        Bundle bundle = (Bundle) msg.obj;
        if (bundle == null) {
            CardLogger.debug(TAG, "bundle is null.");
            return;
        }
        String pkg = bundle.getString("package");
        boolean background = bundle.getBoolean("background", false);
        String url = bundle.getString("downloadUrl");
        int versionCode = bundle.getInt("versionCode");
        InstallItem item = new InstallItem(pkg, url, versionCode, background, null);
        item.pfd = bundle.getParcelable("pfd");
        // The stripped package name, plus the nanosecond time, plus a random int makes tag
        // collisions between requests unlikely. The tag keys both the messengers map and
        // waitingTags.
        item.tag = PackageUtils2.stripCardSuffix(pkg) + System.nanoTime() + new Random().nextInt();
        // Without replyTo, no messenger is kept, so this request gets no reply.
        if (msg.replyTo == null) {
            messengers.remove(item.tag);
        } else {
            messengers.put(item.tag, msg.replyTo);
        }
        // A duplicate request reuses the queued task; its tag is added to that task's waiting tags
        // so it also gets the result.
        InstallTask task = findTask(item);
        if (task == null) {
            CardLogger.debug(TAG, "create install task,pkg = " + pkg);
            InstallTask newTask = new InstallTask(item);
            tasks.add(newTask);
            newTask.future =
                item.background ? backgroundExecutor.submit(newTask)
                    : foregroundExecutor.submit(newTask);
        } else {
            CardLogger.debug(TAG, "task is in queue");
            task.waitingTags.add(item.tag);
            // A foreground request upgrades a pending background task only if its future can still
            // be cancelled and the task has not started. Replacing the future here also keeps
            // notifyDiscardedTasks from reporting the cancelled one.
            if (task.request.background && !item.background) {
                CardLogger.debug(TAG, "changed task from background to foreground,pkg = " + pkg);
                Future future = task.future;
                if (future != null && future.cancel(false) && !task.running.get()) {
                    task.request.background = false;
                    task.future = foregroundExecutor.submit(task);
                }
            }
        }
        notifyDiscardedTasks();
    }

    /**
     * Reports 997 for every task whose future was cancelled before it started running, such as
     * tasks dropped by the rejection policy. notifyInstallResult removes each one, which is safe
     * while iterating because CopyOnWriteArrayList iterates over a snapshot.
     */
    private void notifyDiscardedTasks() {
        for (InstallTask t : tasks) {
            Future<?> f = t.future;
            if (f != null && f.isCancelled() && !t.running.get()) {
                notifyInstallResult(t.request, 997);
            }
        }
    }

    /**
     * Only the first task for the package is cancelled, and it reports 999 to everyone waiting on
     * it.
     */
    public void cancelInstall(String pkg) {
        CardLogger.debug(TAG, "cancel install card = " + pkg);
        InstallTask task = findTaskByPackage(pkg);
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Matching relies on InstallItem.equals, not on tags; the first match is returned, or null if
     * none.
     */
    private InstallTask findTask(InstallItem item) {
        for (InstallTask installTask : tasks) {
            if (item.equals(installTask.request)) {
                return installTask;
            }
        }
        return null;
    }

    /**
     * pkg must not be null, because equals is called on it.
     */
    private InstallTask findTaskByPackage(String pkg) {
        for (InstallTask task : tasks) {
            if (pkg.equals(task.request.packageName)) {
                return task;
            }
        }
        return null;
    }

    @Override
    protected Looper provideLooper() {
        return handlerThread.getLooper();
    }

    /**
     * Copies the passed file descriptor's content into a temp archive in the cache dir and
     * installs it. Every failure path deletes the temp file where one exists and reports 997, and
     * the finally block closes the descriptor and stream even after the early return.
     */
    private void performInstall(final InstallItem item) {
        if (item.pfd == null) {
            CardLogger.debug(TAG, "Memory file is null = " + item.packageName);
            notifyInstallResult(item, 997);
            return;
        }
        InputStream in = null;
        File checkFile = null;
        try {
            in = new FileInputStream(item.pfd.getFileDescriptor());
            checkFile = createTempArchive(item.tag);
            if (checkFile != null) {
                // A failed copy deletes the partial file and falls through to the 997 report
                // below.
                if (!UriFileUtils.saveToFile(in, checkFile)) {
                    CardLogger.debug(TAG, "Save to temp file failed.");
                    checkFile.delete();
                } else {
                    installRpk(item, checkFile);
                    return;
                }
            } else {
                CardLogger.debug(TAG, "Cannot create temp file.");
            }
            notifyInstallResult(item, 997);
        } catch (Exception e) {
            CardLogger.error(TAG, "install failed", e);
            if (checkFile != null) {
                checkFile.delete();
            }
            notifyInstallResult(item, 997);
        } finally {
            try {
                item.pfd.close();
            } catch (IOException e) {
                CardLogger.error(TAG, "close failed", e);
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    CardLogger.error(TAG, "close failed", e);
                }
            }
        }
    }

    /**
     * Fetches the archive through the distribution provider unless a recent network-type failure
     * is on record. The record is a "code-timestamp" string written by installRpk. For example,
     * "110-1000000" checked at time 4600000 gives a 3600000 ms gap, under 28800000 (8 h × 3600 ×
     * 1000), so 114 is reported without fetching.
     */
    private void fetchCard(final InstallItem item) {
        // 上次联网安装因网络错误失败且未满 8 小时，则不再联网获取
        try {
            String key = item.packageName + item.downloadUrl + item.versionCode;
            HapEngine engine = HapEngine.getInstance(PackageUtils2.getLastSegment(item.packageName), PackageUtils2.stripCardSuffix(item.packageName),PackageUtils2.getPathPart(item.packageName));
            String lastErrorInfo = EngineStore.getString(engine, key);
            if (!TextUtils.isEmpty(lastErrorInfo)) {
                // Only a value with exactly two parts is used. Any other value, or a parse error
                // caught below, lets the fetch go ahead.
                String[] infos = lastErrorInfo.split("-");

                if (infos != null && infos.length == 2) {
                    int lastErrorCode = Integer.parseInt(infos[0]);
                    long lastErrorTime = Long.parseLong(infos[1]);
                    long errorInterval = 28800000L; // 8 小时
                    boolean withinErrorInterval =
                        (System.currentTimeMillis() - lastErrorTime) < errorInterval;

                    if ((lastErrorCode == 114
                        || lastErrorCode == 110)
                        && withinErrorInterval) {
                        notifyInstallResult(item, 114);
                        CardLogger.debug(PlatformInstallService.TAG,
                            "not fetch card , last time install failed." + item.toString());
                        return;
                    }
                }
            }
        } catch (Exception e) {
            CardLogger.debug(PlatformInstallService.TAG, "check error info failed", e);
        }
        // The provider writes to this tag-named path. On success the file must exist or 997 is
        // reported; on failure the provider's code is forwarded and the file is removed.
        File cacheFile = ArchiveFiles.getArchiveFile(this, item.tag);
        // distribution provider
        if (cardProvider != null) {
            cardProvider.fetch(item.packageName, cacheFile.getAbsolutePath(), item, new InstallListener() {
                @Override
                public void onInstallResult(String pkg, int resultCode) {
                    CardLogger.info(TAG, "fetch card result" + " pkg = " + pkg + ", resultCode ="
                        + resultCode);
                    if (resultCode == 0) {
                        if (cacheFile.exists()) {
                            installRpk(item, cacheFile);
                        } else {
                            CardLogger.info(TAG, "Install failed,Cannot find rpk file");
                            notifyInstallResult(item, 997);
                        }
                    } else {
                        notifyInstallResult(item, resultCode);
                        cacheFile.delete();
                    }
                }
            });
        } else {
            CardLogger.debug(TAG, "Cannot find CardDistributionProvider.");
            notifyInstallResult(item, 997);
        }
    }

    /**
     * Installs an archive into the card's cache directory, and the callback then deletes the
     * archive in every case. On success it stamps the end time and tells the cache manager,
     * passing whether a manifest already existed. On failure it resets the start time to 0. Codes
     * 114 and 110 are stored for fetchCard's eight-hour check before the requesters are notified.
     */
    private void installRpk(final InstallItem task, final File archive) {
        CardLogger.info(TAG, "installRpk" + " pkg =" + task.toString() + " archive = " + archive.getPath());
        final CardCache cardCache = (CardCache) CacheManager2.getInstance(this).getCache(task.packageName);
        // Captured before installing, because the install itself may create the manifest.
        final boolean existed = cardCache.getManifestFile().exists();
        final PerformanceInfo info = PerformanceManager.getInstance().getRecord(task.packageName);
        info.installStartTime = System.currentTimeMillis();
        CardPackageInstaller installer = new CardPackageInstaller(this, task.packageName,
            task.versionCode, archive, new InstallListener() {
            @Override
            public void onInstallResult(String pkg, int resultCode) {
                CardLogger.info(TAG, "installRpk result pkg =" + pkg + ", resultCode = " + resultCode);
                archive.delete();
                if (resultCode == 0) {
                    info.installEndTime = System.currentTimeMillis();
                    final CardCache cardCache =
                        (CardCache) CacheManager2.getInstance(PlatformInstallService.this.getApplicationContext()).getCache(pkg);
                    CacheManager2.getInstance(PlatformInstallService.this.getApplicationContext())
                        .notifyInstalled(pkg, cardCache.loadCardInfo(), existed);
                } else {
                    //安装失败，清除安装开始时间
                    info.installStartTime = 0;
                }
                // add record error info
                if (resultCode == 114
                    || resultCode == 110) {
                    CardLogger.debug(PlatformInstallService.TAG, "record install falied info,resultCode = "
                        + resultCode);
                    try {
                        String key = task.packageName + task.downloadUrl + task.versionCode;
                        String value = resultCode + "-" + System.currentTimeMillis();
                        HapEngine engine = HapEngine.getInstance(PackageUtils2.getLastSegment(task.packageName), PackageUtils2.stripCardSuffix(task.packageName),PackageUtils2.getPathPart(task.packageName));
                        EngineStore.putString(engine, key, value);
                    } catch (Exception e) {
                        CardLogger.debug(PlatformInstallService.TAG, "record info failed", e);
                    }
                }
                notifyInstallResult(task, resultCode);
            }
        });
        installer.install(cardCache.getPackageDir(), cardCache.getSignatureFile());
    }

    private File createTempArchive(String tag) {
        try {
            // Returns null on I/O failure, which performInstall turns into a 997 report.
            return File.createTempFile("temp" + tag, ".rpk", getCacheDir());
        } catch (IOException e) {
            CardLogger.error(TAG, "Fail to create temp file", e);
            return null;
        }
    }

    /**
     * Under LOCK, finds the task equal to this item, cancels and removes it, and sends one message
     * with what 0, "package" and "statusCode" to each waiting tag's messenger. Each messenger
     * entry is removed as it is used. If no task matches, nothing is sent.
     */
    private void notifyInstallResult(InstallItem item, int resultCode) {
        CardLogger.info(TAG, "notifyInstallResult:pkg = " + item.packageName + ", resultCode = "
            + resultCode);
        Messenger messenger;
        synchronized (LOCK) {
            InstallTask task = findTask(item);
            if (task != null) {
                // Only the task's own request, identified by the tag that created it, may finish
                // the task. For example, a report for a joined duplicate item with a different tag
                // returns here.
                if (!TextUtils.equals(item.tag, task.request.tag)) {
                    return;
                }
                // Passing false avoids calling back into this method with 999.
                task.cancel(false);
                tasks.remove(task);
                for (String tag : task.waitingTags) {
                    messenger = messengers.remove(tag);
                    if (messenger != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("package", item.packageName);
                        bundle.putInt("statusCode", resultCode);
                        try {
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = bundle;
                            messenger.send(msg);
                        } catch (RemoteException e) {
                            CardLogger.debug(TAG, "send result RemoteException", e);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        CardLogger.debug(TAG, "onUnbind");
        for (InstallTask task : tasks) {
            if (task != null) {
                task.cancel(false);
            }
        }
        tasks.clear();
        messengers.clear();
        return super.onUnbind(intent);
    }

    /**
     * Holds one request, the Future it was submitted as, a running flag, and the tags of every
     * request waiting on its result.
     */
    private class InstallTask implements Runnable {
        InstallItem request;
        AtomicBoolean running = new AtomicBoolean();
        Future<?> future;
        CopyOnWriteArrayList<String> waitingTags = new CopyOnWriteArrayList<>();

        public InstallTask(InstallItem request) {
            this.request = request;
            waitingTags.add(request.tag);
        }

        @Override
        public void run() {
            // The 29000 ms timeout lets the wake lock release itself.
            wakeLock.acquire(29000);
            // Only a run that flips running from false to true does any work; a second run of the
            // same task only logs.
            if (running.compareAndSet(false, true)) {
                if (!request.background) {
                    try {
                        // 提高前台显式下线程的优先级
                        Thread.currentThread().setPriority(10);
                    } catch (Exception e) {
                        CardLogger.debug(TAG, "set prioryty failed", e);
                    }
                }
                int action = -1;
                // 如果是安装的动作
                if (request.pfd != null) {
                    action = 0;
                } else {
                    action = 1;
                }
                switch (action) {
                    case 0:
                        performInstall(request);
                        break;
                    case 1:
                        fetchCard(request);
                        break;
                }
                try {
                    Thread.currentThread().setPriority(5);
                } catch (Exception e) {
                    CardLogger.info(TAG, "set prioryty failed", e);
                }
            } else {
                CardLogger.warn(TAG, "run task for: " + request.packageName + " (do nothing cause "
                    + "is running )");
            }
        }

        /**
         * Clears running, interrupts the future and drops it, so notifyDiscardedTasks no longer
         * sees this task. With notifyResult set, the task's waiters receive 999.
         */
        public void cancel(boolean notifyResult) {
            running.set(false);
            if (future != null) {
                future.cancel(true);
                future = null;
            }
            if (notifyResult) {
                notifyInstallResult(request, 999);
            }
        }
    }
}
