/*
 * Bound Android service that takes install, cancel, plugin-install and update requests from
 * clients as Messenger messages. It runs download and update work as PackageTask and
 * PackageUpdateTask jobs on a prioritized thread pool and reports progress back to each client's
 * reply Messenger. Incoming messages arrive on mHandler, and the three notify methods route their
 * sending back onto that handler's looper, so the client registry and task removals happen on one
 * thread. Per-app install, update and preview state is kept in concurrent maps, so a client that
 * registers later gets the latest preview info and install status replayed.
 */
package com.vivo.hybrid.game.runtime.distribution;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.hybrid.common.CallbackRegistry;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.game.jsruntime.plugin.GamePluginManager;
import com.vivo.hybrid.game.jsruntime.turbo.GameMultiTurboManager;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLaunchParamManager;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLauncherReportHelper;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.distribution.model.InstallStatus;
import com.vivo.hybrid.game.runtime.distribution.model.UpdateStatus;
import com.vivo.hybrid.game.runtime.distribution.task.PackageTask;
import com.vivo.hybrid.game.runtime.distribution.task.PackageUpdateTask;
import com.vivo.hybrid.game.runtime.distribution.thread.PriorityExecutor;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.GameCardUtils;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.runtime.model.PreviewInfo;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class GameDistributionService extends Service {
    private static final String TAG = "GameDistributionService";

    /**
     * Ordered by PriorityBlockingQueue, where 100 is only the initial capacity, so the queue grows
     * without bound. Its current size also sets the priority of each newly submitted task.
     */
    private final BlockingQueue<Runnable> mWorkQueue = new PriorityBlockingQueue<>(100);
    private ReentrantLock mCardlock = new ReentrantLock();
    private final BlockingQueue<Runnable> mBackgroundWorkQueue =
                new LinkedBlockingQueue<>(Integer.MAX_VALUE);
    /**
     * Names pool threads with a running counter starting at 1, e.g. the third thread created is
     * "PackageServiceWorker #3".
     */
    private final ThreadFactory mThreadFactory = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "PackageServiceWorker #" + count.getAndIncrement());
        }
    };
    /**
     * Pool of 10 core and up to 100 threads whose idle extras are reclaimed after 30 seconds;
     * install and update tasks go through submit with their priority, and the returned Future is
     * stored on the task.
     */
    private final PriorityExecutor mExecutorService = new PriorityExecutor(10, 100,
            30 * 1000, TimeUnit.MILLISECONDS, mWorkQueue, mThreadFactory,
            new ThreadPoolExecutor.DiscardOldestPolicy());
    /**
     * One in-flight install task per app key: scheduleInstall reuses an existing entry instead of
     * starting a second download, and notifyLoadResult removes it once a finishing status code is
     * sent.
     */
    private final Map<String, PackageTask> mTasks = new ConcurrentHashMap<>();
    /**
     * One update task per app key, shared by checkUpdate, applyUpdate and applyUpdateInstall, so a
     * request while one is registered is ignored; removed by notifyUpdateStatus when finished, or
     * by scheduleInstall when an install takes over.
     */
    private final Map<String, PackageUpdateTask> mUpdateTasks = new ConcurrentHashMap<>();

    /**
     * Client reply channels keyed by package name. This is a plain HashMap, so it must only be
     * touched on mHandler's thread: from handleMessage or from runnables passed through
     * runOnUiThread.
     */
    private final Map<String, Messenger> mClientMessengers = new HashMap<>();
    /**
     * Last known install status per app, read back by getInstallStatus when a client registers.
     */
    private final Map<String, InstallStatus> mAppInstallStatus = new ConcurrentHashMap<>();
    /**
     * Non-null preview info is cached here so it can be replayed to a client that registers after
     * it was produced.
     */
    private final Map<String, PreviewInfo> mPreviewInfos = new ConcurrentHashMap<>();
    private final Map<String, UpdateStatus> mGameUpdateStatus = new ConcurrentHashMap<>();


    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the service. Every message must carry a Bundle in obj with an "app" key; the what
     * code selects the request, and codes outside 1 to 7 are ignored.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = (Bundle) msg.obj;
            final String app = bundle.getString("app");
            if (msg.what == 1) {
                // A register message without replyTo unregisters the client instead.
                if (msg.replyTo == null) { // unbind
                    mClientMessengers.remove(app);
                } else {
                    mClientMessengers.put(app, msg.replyTo);

                    // On registration, replay any cached preview info and then the current install
                    // status, so a client that binds mid-download still learns where the install
                    // stands.
                    PreviewInfo previewInfo = mPreviewInfos.get(app);
                    if (previewInfo != null) {
                        notifyPreviewInfo(app, previewInfo);
                    }

                    InstallStatus status = getInstallStatus(app);
                    notifyLoadResult(app, status);
                }
            } else if (msg.what == 2) {
                scheduleInstall(app, bundle);
            } else if (msg.what == 3) {
                // Drops the client before cancelling, so later notifications for this app are not
                // delivered to it.
                mClientMessengers.remove(app);
                cancelInstall(app);
            } else if (msg.what == 4) {
                // Plugin installs requested by clients always ask for verification.
                scheduleInstallGamePlugin(app, true);
            } else if (msg.what == 5) {
                checkUpdate(app);
            } else if (msg.what == 6) {
                applyUpdate(app);
            } else if (msg.what == 7) {
                applyUpdateInstall(app);
            }
        }
    };
    /**
     * Its binder is what onBind hands out; clients send requests through it into mHandler.
     */
    private final Messenger mMessenger = new Messenger(mHandler);
    /**
     * Refreshed on every checkUpdate call; update checks are skipped while privacy is not agreed.
     */
    private boolean mIsHybridPrivacyAgreed;

    @Override
    public void onCreate() {
        LogUtils.logInfo(TAG, "Service start");
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    /**
     * Records launch options and reports the launch, then either joins the app's running
     * PackageTask or creates one. An existing update task is cancelled when its delay-install
     * semaphore is acquired; otherwise the update is left running, its map entry is dropped, the
     * launch is reported with "2" and no install task is started.
     */
    private void scheduleInstall(String app, Bundle bundle) {
        LogUtils.logInfo(TAG, "scheduleInstall start time: " + System.currentTimeMillis());
        // Each launch extra falls back to "-1" when absent from the request bundle.
        String launchType = bundle.getString("EXTRA_LAUNCH_TYPE", "-1");
        String launchScene = bundle.getString("EXTRA_LAUNCH_SCENE", "-1");
        String launchPreload =
                bundle.getString("EXTRA_LAUNCH_IS_PRELOAD", "-1");
        String launchMode = bundle.getString("EXTRA_LAUNCH_MODE", "-1");

        Source source = GameDistributionManager.getInstance().getInstallSource(app);
        // Game card keys are mapped to their real package for launch options and reporting, while
        // the task and status maps stay keyed by the original app string.
        String realPackage = app;
        if (GameCardUtils.isGameCard(realPackage)) {
            realPackage = GameCardUtils.getRealPackageName(realPackage);
        }

        GameLaunchParamManager.getInstance().setLaunchOption(getApplicationContext(),
                realPackage, launchType, launchScene, launchPreload, launchMode);

        PackageUpdateTask updateTask = mUpdateTasks.get(app);
        if (updateTask != null) {
            if (updateTask.acquireDelayInstallUpdateSemaphore()) {
                updateTask.cancel();
                mUpdateTasks.remove(app);
            } else {
                mUpdateTasks.remove(app);
                GameLauncherReportHelper.reportGameFunnelServiceLaunch(this, realPackage, source,
                        launchType, launchScene, launchPreload, "2", launchMode);
                return;
            }
        }

        PackageTask task = mTasks.get(app);
        // Report marker: "0" when this call starts the download, "1" when joining one already in
        // progress.
        boolean isNewDownload = task == null;
        if (isNewDownload) {
            mAppInstallStatus.put(app, new InstallStatus(1));
            // Priority is the queue length plus one, e.g. with 3 tasks waiting the new task gets
            // priority 4.
            task = new PackageTask(app, mWorkQueue.size() + 1, this);
            mTasks.put(app, task);
            task.future = mExecutorService.submit(task, task.priority);
        }

        GameLauncherReportHelper.reportGameFunnelServiceLaunch(this, realPackage, source,
                launchType, launchScene, launchPreload, isNewDownload ? "0" : "1", launchMode);

        GameMultiTurboManager.getDefault().startLongTurbo(25000);
    }

    /**
     * Only acts when a task is registered: it is removed from the map, status code 5 is stored and
     * the task is cancelled; no status is sent to any client.
     */
    private void cancelInstall(String app) {
        PackageTask task = mTasks.remove(app);
        if (task != null) {
            mAppInstallStatus.put(app, new InstallStatus(5));
            task.cancel();
        }
    }

    /**
     * Resolves a virtual package to its real name and returns at once if the plugin is already
     * ready. Otherwise stores status 8 when verification is needed or 1 when not, looks up the
     * game item (falling back to the JSON in CallbackRegistry) and starts the plugin install. Any
     * exception on the way is logged and swallowed, leaving whatever status was already stored.
     */
    public void scheduleInstallGamePlugin(String app, boolean needVerify) {
        try {
            String realApp = GameAppManager.getInstance().getRealNameByVirtualPkg(app);
            AppInfo appInfo = CacheStorage.getInstance(GameDistributionService.this)
                    .getCache(realApp).getAppInfo();
            if (appInfo != null && appInfo.getGamePluginInfo() != null) {
                if (GamePluginManager.getInstance().isGamePluginReady(realApp, appInfo)) {
                    return;
                }
            }

            GameItem gameItem = GameAppManager.getInstance().getGameItemFromGameModel(realApp);
            if (needVerify) {
                mAppInstallStatus.put(realApp, new InstallStatus(8));
            } else {
                mAppInstallStatus.put(realApp, new InstallStatus(1));
            }

            if (gameItem == null) {
                LoadResult<String> result =
                        CallbackRegistry.getInstance().getCallback(realApp);
                if (result != null && result.getData() != null) {
                    gameItem = GameItem.generateGameItem(new JSONObject(result.getData()));
                }
            }
            GamePluginManager.getInstance().installGamePlugin(realApp, gameItem, needVerify, new GamePluginManager.InstallCallback() {
                @Override
                public void onSuccess() {
                    LogUtils.logWarning(TAG, "InstallGamePlugin success!");
                    // Success is reported only if the whole app is ready, since
                    // saveAndNotifyLoadResult would drop a status 0 for an app that is not ready
                    // anyway.
                    if (GameDistributionManager.getInstance().isAppReady(realApp)) {
                        saveAndNotifyLoadResult(realApp, new InstallStatus(0));
                    }
                }

                @Override
                public void onFail() {
                    // Failure is stored and sent as status 2 with error code 113.
                    saveAndNotifyLoadResult(realApp, new InstallStatus(2, 113));
                }
            });
        } catch (Exception e) {
            LogUtils.logError(TAG, "scheduleInstallGamePlugin failed", e);
        }
    }

    /**
     * Starts an update task of type 5 unless one is already registered for the app, first storing
     * update status 21.
     */
    private void checkUpdate(String app) {
        LogUtils.logInfo(TAG, "checkUpdate");
        try {
            mIsHybridPrivacyAgreed = HybridUtils.isPrivacyAgreedCompat(this);
            if (!mIsHybridPrivacyAgreed) {
                return;
            }
            PackageUpdateTask updateTask = mUpdateTasks.get(app);
            if (updateTask == null) {
                mGameUpdateStatus.put(app, new UpdateStatus(app, 21));
                updateTask = new PackageUpdateTask(app, 5, mWorkQueue.size() + 1, this);
                mUpdateTasks.put(app, updateTask);
                updateTask.future = mExecutorService.submit(updateTask, updateTask.priority);
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "checkUpdate failed", e);
        }
    }

    /**
     * Starts a type 6 update task unless one is registered; unlike checkUpdate, it does not check
     * privacy agreement.
     */
    private void applyUpdate(String app) {
        LogUtils.logInfo(TAG, "applyUpdate");
        PackageUpdateTask updateTask = mUpdateTasks.get(app);
        if (updateTask == null) {
            mGameUpdateStatus.put(app, new UpdateStatus(app, 22, 31));
            updateTask = new PackageUpdateTask(app, 6, mWorkQueue.size() + 1, this);
            mUpdateTasks.put(app, updateTask);
            updateTask.future = mExecutorService.submit(updateTask, updateTask.priority);
        }
    }

    /**
     * Starts a type 7 update task only when none is registered and the game item exists with rpk
     * url type 1; otherwise nothing happens and no status is stored.
     */
    private void applyUpdateInstall(String app) {
        PackageUpdateTask updateTask = mUpdateTasks.get(app);
        GameItem gameItem = GameAppManager.getInstance().getGameItem(app);
        if (updateTask == null && gameItem != null && gameItem.getRpkUrlType() == 1) {
            mGameUpdateStatus.put(app, new UpdateStatus(app, 22, 32, 41));
            updateTask = new PackageUpdateTask(app, 7, mWorkQueue.size() + 1, this);
            mUpdateTasks.put(app, updateTask);
            updateTask.future = mExecutorService.submit(updateTask, updateTask.priority);
        }
    }

    /**
     * Stores the update status without notifying clients; notifyUpdateStatus stores and also sends
     * it.
     */
    public void putUpdateStatus(String app, UpdateStatus status) {
        mGameUpdateStatus.put(app, status);
    }

    /**
     * Stores the install status without notifying clients or checking readiness, unlike
     * saveAndNotifyLoadResult.
     */
    public void putAppInstallStatus(String app, InstallStatus status) {
        mAppInstallStatus.put(app, status);
    }

    /**
     * A ready app reports status 0 whatever is stored. Otherwise a stored status is returned only
     * if it validates; a missing or invalid one is removed and status 1 is reported in its place.
     */
    private InstallStatus getInstallStatus(String app) {
        InstallStatus status = mAppInstallStatus.get(app);
        LogUtils.logInfo(TAG, "getInstallStatus status:" + status);
        if (GameDistributionManager.getInstance().isAppReady(app)) {
            return new InstallStatus(0);
        }
        if (status != null && status.validate()) {
            return status;
        } else {
            mAppInstallStatus.remove(app);
            return new InstallStatus(1);
        }
    }

    /**
     * Caches the info when non-null and sends it as what 2 in the message data; a null info is
     * still sent but not cached. Only a client registered under exactly this package receives it.
     */
    public void notifyPreviewInfo(String pkg, PreviewInfo previewInfo) {
        LogUtils.logInfo(TAG, "notifyPreviewInfo: pkg=" + pkg + ", previewInfo=" + previewInfo);
        if (previewInfo != null) {
            mPreviewInfos.put(pkg, previewInfo);
        }

        final Bundle bundle = new Bundle();
        bundle.putString("app", pkg);
        bundle.putParcelable("previewInfo", previewInfo);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Messenger messenger = mClientMessengers.get(pkg);
                if (messenger != null) {
                    try {
                        Message message = Message.obtain();
                        message.what = 2;
                        message.setData(bundle);
                        messenger.send(message);
                    } catch (RemoteException e) {
                        LogUtils.logVerbose(TAG, "send previewInfo", e);
                    }
                }
            }
        });
    }

    public interface PreviewInfoListener {
        void onPreviewInfo(String pkg, PreviewInfo previewInfo);
    }

    /**
     * Status 0 for an app that is not yet ready is dropped entirely, neither sent nor stored. Any
     * other status is sent first and then stored as the app's latest state.
     */
    public void saveAndNotifyLoadResult(String pkg, final InstallStatus status) {
        if (status.statusCode == 0 &&
                !GameDistributionManager.getInstance().isAppReady(pkg)) {
            LogUtils.logWarning(TAG, "saveAndNotifyLoadResult  CODE_INSTALL_OK not ready");
            return;
        } else {
            notifyLoadResult(pkg, status);
            mAppInstallStatus.put(pkg, status);
        }
    }

    /**
     * Sends the status as what 1 with the Bundle in obj, unlike the preview and update
     * notifications, which use setData; clients must read each one accordingly.
     */
    private void notifyLoadResult(String pkg, final InstallStatus status) {
        LogUtils.logInfo(TAG, "notifyLoadResult: pkg=" + pkg + ", status: " + status);

        final Bundle bundle = new Bundle();
        bundle.putString("app", pkg);
        bundle.putInt("statusCode", status.statusCode);
        bundle.putInt("errorCode", status.errorCode);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Messenger messenger = mClientMessengers.get(pkg);

                // fall back to the client bound under the real or virtual package name
                GameItem gameItem = GameAppManager.getInstance().getGameItem(pkg);
                if (messenger == null && gameItem != null && !TextUtils.isEmpty(gameItem.getVirtualPackageName())){
                    // If pkg is the virtual name, the client under the real name is tried;
                    // otherwise the one under the virtual name.
                    if (TextUtils.equals(pkg ,gameItem.getVirtualPackageName())) {
                        messenger = mClientMessengers.get(gameItem.getPackageName());
                    } else {
                        messenger = mClientMessengers.get(gameItem.getVirtualPackageName());
                    }
                }
                if (messenger != null) {
                    try {
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = bundle;
                        messenger.send(message);
                    } catch (RemoteException e) {
                        LogUtils.logVerbose(TAG, "send result", e);
                    }
                }
                // Runs on the handler thread after sending, so the removal is ordered with
                // incoming requests; once removed, the next install request for the app creates a
                // fresh task.
                if (isPackageTaskFinished(status.statusCode)) {
                    mTasks.remove(pkg);
                }
            }
        });
    }

    /**
     * Ignores a null status. Otherwise stores it, sends it as what 3 with the caller's update
     * type, and drops the update task once the status counts as finished.
     */
    public void notifyUpdateStatus(String pkg, final UpdateStatus status, final int msgUpdateType) {
        LogUtils.logInfo(TAG, "notifyUpdateStatus: pkg=" + pkg + ", UpdateStatus=" + status);
        if (status == null) {
            return;
        }
        mGameUpdateStatus.put(pkg, status);
        final Bundle bundle = new Bundle();
        bundle.putString("app", pkg);
        bundle.putInt("msgUpdateCode", msgUpdateType);
        bundle.putParcelable("updateStatus", status);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Messenger messenger = mClientMessengers.get(pkg);
                if (messenger != null) {
                    try {
                        Message message = Message.obtain();
                        message.what = 3;
                        message.setData(bundle);
                        messenger.send(message);
                    } catch (RemoteException e) {
                        LogUtils.logVerbose(TAG, "send UpdateStatus", e);
                    }
                }

                if (isPackageUpdateTaskFinished(status)) {
                    mUpdateTasks.remove(pkg);
                }
            }
        });
    }

    /**
     * Finished only when none of the three fields holds the value checked here; e.g. a status
     * whose hasUpdate is 21 keeps the task registered.
     */
    private boolean isPackageUpdateTaskFinished(UpdateStatus status) {
        return status.getHasUpdate() != 21
                && status.getApplyUpdate() != 31
                && status.getApplyUpdateInstall() != 41;
    }

    /**
     * Runs inline when already on mHandler's looper, otherwise posts; this keeps the client
     * messenger HashMap and task removals on a single thread.
     */
    private void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() != mHandler.getLooper()) {
            mHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Codes 1, 6 and 7 keep the install task registered; any other code, e.g. the 2 sent on plugin
     * install failure, ends it.
     */
    private boolean isPackageTaskFinished(int statusCode) {
        return statusCode != 1
                && statusCode != 6
                && statusCode != 7;
    }
}
