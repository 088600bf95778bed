/*
 * Runs one step of a game package update, chosen by updateMsg: 5 checks whether an update exists,
 * 6 downloads the update archive, and 7 installs that archive. Each step first records a starting
 * status with putUpdateStatus and then reports its outcome with notifyUpdateStatus, passing the
 * step's message value as the last argument. The download and install steps use the same archive
 * file, named from the package plus "updating", so step 6 must have left a file for step 7 to
 * install. The semaphore flag keeps two installs through the same task from overlapping, and every
 * install attempt that starts deletes the archive when it ends.
 */
package com.vivo.hybrid.game.runtime.distribution.task;

import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLauncherReportHelper;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.apps.GameUpdateManager;
import com.vivo.hybrid.game.runtime.apps.GameVirtualPkgManager;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionProvider;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionService;
import com.vivo.hybrid.game.runtime.distribution.install.PackageInstall;
import com.vivo.hybrid.game.runtime.distribution.model.InstallStatus;
import com.vivo.hybrid.game.runtime.distribution.model.UpdateStatus;
import com.vivo.hybrid.game.runtime.distribution.subpackage.GameSubDownloadManager;
import com.vivo.hybrid.game.runtime.hapjs.cache.Cache;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheException;
import com.vivo.hybrid.game.runtime.hapjs.runtime.GameProviderManager;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.runtime.model.PreviewInfo;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class PackageUpdateTask implements Runnable {
    private static final String TAG = "GameDistri-PackageUpdateTask";

    public final String pkg;
    public final int updateMsg;
    public int priority;

    /**
     * Set once by run and never cleared in this class, so a given task instance does its work at
     * most once.
     */
    public AtomicBoolean isRunning = new AtomicBoolean();
    public AtomicBoolean semaphore = new AtomicBoolean();

    /**
     * Stays null until whoever schedules the task stores the returned future here; until then
     * cancel has no effect.
     */
    public Future<?> future;

    public GameDistributionService mDistributionService;
    public GameDistributionProvider mDistributionProvider;
    /**
     * Written from the preview callback during fetchFileByUpdate; 0 means no version was reported.
     */
    public int mVersion;

    public PackageUpdateTask(String pkg, int updateMsg, int priority, GameDistributionService service) {
        this.pkg = pkg;
        this.updateMsg = updateMsg;
        this.priority = priority;
        this.mDistributionService = service;
        this.mDistributionProvider = (GameDistributionProvider) GameProviderManager.getDefault().getProvider("gamePackage");
    }

    @Override
    public void run() {
        // The compare-and-set lets only the first caller through, even if two threads call run at
        // the same time.
        if (isRunning.compareAndSet(false, true)) {
            LogUtils.logWarning(TAG, "run Update task for: " + pkg + " ( updateMsg: " + updateMsg + " )");

            // The three checks are independent, so an updateMsg other than 5, 6 or 7 logs and then
            // does nothing.
            if (this.updateMsg == 5) {
                checkUpdate(this);
            }
            
            if (this.updateMsg == 6) {
                applyUpdate(this);
            }

            if (this.updateMsg == 7) {
                applyUpdateInstall(this);
            }

        } else {
            LogUtils.logDebug(TAG, "run Update task for: " + pkg + " (do nothing cause is running )");
        }
    }

    public void cancel() {
        if (future != null) {
            // Passing true interrupts the worker thread if the task is already running.
            future.cancel(true);
        }
    }

    public boolean acquireDelayInstallUpdateSemaphore() {
        // Returns true only for the caller that flips the flag from false to true; a second caller
        // gets false until release.
        return semaphore.compareAndSet(false, true);
    }

    public void releaseDelayInstallUpdateSemaphore() {
        // Only clears a flag that is set, so calling release without a successful acquire changes
        // nothing.
        semaphore.compareAndSet(true, false);
    }

    public void updateVirtualPkg(String originPkg) {
        try {
            LoadResult<String> loadResult = this.mDistributionProvider.getDetailInfo(originPkg, new GameDistributionService.PreviewInfoListener() {
                @Override
                public void onPreviewInfo(String pkg, PreviewInfo previewInfo) {
                }
            });

            // The detail response is parsed as JSON into a fresh GameItem, which replaces the
            // cached item before status 23 is sent.
            GameItem remoteItem =  GameItem.generateGameItem(new JSONObject(loadResult.getData()));
            GameAppManager.getInstance().updateGameItem(remoteItem);

            this.mDistributionService.notifyUpdateStatus(originPkg, new UpdateStatus(originPkg, 23), 5);

        } catch (Exception e) {
        }

    }

    public void checkUpdate(PackageUpdateTask task) {
        String statusPkg = this.pkg;
        try {
            String originPkg = task.pkg;
            // From here on, statuses and lookups use the real name. The catch path reports under
            // the real name once it is resolved, else under the name as given.
            String pkg = GameAppManager.getInstance().getRealNameByVirtualPkg(originPkg);
            statusPkg = pkg;
            // For a virtual package, the cached item is refreshed from the server before the real
            // package is checked.
            if(GameVirtualPkgManager.getInstance().isVirtualPkg(originPkg)){
                updateVirtualPkg(originPkg);
            }

            this.mDistributionService.putUpdateStatus(pkg, new UpdateStatus(pkg, 21));
            GameItem item = GameAppManager.getInstance().getGameItem(pkg);
            if (item == null) {
                LogUtils.logInfo(TAG, "checkUpdate gameItem is null");
                // With no cached item, the package is fetched in mode "4" into the shared update
                // archive.
                File file = Cache.getArchiveFile(this.mDistributionService, pkg + "updating");

                this.mDistributionProvider.fetch(pkg, "4", file.getAbsolutePath(), new GameDistributionService.PreviewInfoListener() {
                    @Override
                    public void onPreviewInfo(String pkg, PreviewInfo previewInfo) {
                        LogUtils.logInfo(TAG, "fetchFileByUpdate onPreviewInfo");
                    }
                });

                // Status 24 is sent after the fetch call returns, without looking at what the
                // fetch returned.
                this.mDistributionService.notifyUpdateStatus(pkg, new UpdateStatus(pkg, 24), 5);

            } else if (item.hasUpdate()) {
                this.mDistributionService.notifyUpdateStatus(pkg, new UpdateStatus(pkg, 22), 5);

            } else {
                // With neither a pending update nor a missing item, the final status comes from
                // the update manager's callback, forwarded unchanged under message 5.
                GameUpdateManager.getInstance().checkGameUpdateSingle(pkg,
                        new GameUpdateManager.UpdateStatusCallback() {
                            @Override
                            public void onGetUpdateStatus(int status) {
                                PackageUpdateTask.this.mDistributionService.notifyUpdateStatus(pkg, new UpdateStatus(pkg, status), 5);
                            }
                        });
            }

        } catch (Exception e) {
            LogUtils.logError(TAG, "checkUpdate fail", e);
            // statusPkg still holds the name as given if getRealNameByVirtualPkg itself threw.
            this.mDistributionService.notifyUpdateStatus(statusPkg, new UpdateStatus(statusPkg, 24), 5);
        }
    }

    public void applyUpdate(PackageUpdateTask task) {
        String pkg = task.pkg;

        this.mDistributionService.putUpdateStatus(pkg, new UpdateStatus(pkg, 22, 31));
        try {
            // fetchFileByUpdate sends its own success or failure status; this catch only covers
            // exceptions thrown out of it.
            fetchFileByUpdate(pkg, task);
        } catch (Exception e) {
            LogUtils.logError(TAG, "error to applyUpdate package: " + pkg, e);
            this.mDistributionService.notifyUpdateStatus(pkg, new UpdateStatus(pkg, 22, 33), 6);
        }
    }

    public void applyUpdateInstall(PackageUpdateTask task) {
        String pkg = task.pkg;

        this.mDistributionService.putUpdateStatus(pkg, new UpdateStatus(pkg, 22, 32, 41));
        InstallStatus status = localFileInstall(task);
        // The install result is saved and sent before the update status, so listeners get the load
        // result first.
        this.mDistributionService.saveAndNotifyLoadResult(pkg, status);

        // Only statusCode 0 counts as success; any other code, including the 1 returned when
        // another install holds the semaphore, is reported as 43.
        if (status.statusCode == 0) {
            this.mDistributionService.notifyUpdateStatus(pkg, new UpdateStatus(pkg, 22, 32, 42), 7);
        } else {
            this.mDistributionService.notifyUpdateStatus(pkg, new UpdateStatus(pkg, 22, 32, 43), 7);
        }
    }

    private void fetchFileByUpdate(String pkg, PackageUpdateTask task) {
        LogUtils.logInfo(TAG, "fetchFileByUpdate start time: " + System.currentTimeMillis());
        File file = Cache.getArchiveFile(this.mDistributionService, pkg + "updating");

        // Reset before each fetch so a version left over from an earlier fetch is never saved for
        // this archive.
        mVersion = 0;
        int loadResult = this.mDistributionProvider.fetch(pkg, "3", file.getAbsolutePath(), new GameDistributionService.PreviewInfoListener() {
            @Override
            public void onPreviewInfo(String pkg, PreviewInfo previewInfo) {
                LogUtils.logInfo(TAG, "fetchFileByUpdate onPreviewInfo");
                mVersion = previewInfo.getVersion();
            }
        });

        // Success needs both a 0 result and the archive on disk; if either is missing, status (22,
        // 33) is sent.
        if (loadResult == 0) {
            if (file.exists()) {
                // The version is stored in the per-package MMKV store only when the preview
                // callback supplied a nonzero value.
                if (mVersion != 0) {
                    LogUtils.logWarning(TAG, "save update rpk version:" + mVersion);
                    GameMMKVStore.getPlatformMMKVByContext(this.mDistributionService, pkg).putInt("game_update_file_version", mVersion);
                }
                this.mDistributionService.notifyUpdateStatus(pkg, new UpdateStatus(pkg, 22, 32), 6);
                return;
            }
        }
        this.mDistributionService.notifyUpdateStatus(pkg, new UpdateStatus(pkg, 22, 33), 6);
    }

    /**
     * Installs the archive left by fetchFileByUpdate and turns the outcome into an InstallStatus:
     * 0 on success, 1 when the semaphore is already held, 305 when there is no archive, or the
     * CacheException's error code.
     */
    private InstallStatus localFileInstall(PackageUpdateTask task) {
        String pkg = task.pkg;
        File file = Cache.getArchiveFile(this.mDistributionService, pkg + "updating");

        Source src = GameDistributionManager.getInstance().getInstallSource(pkg);
        // A blank Source stands in when no install source was recorded, so the report call below
        // can still read its fields.
        if (src == null) {
            src = new Source();
        }

        if (file.exists()) {
            if (task.acquireDelayInstallUpdateSemaphore()) {
                LogUtils.logWarning(TAG, "archive exists. just install.");
                try {
                    PackageInstall.installByFile(pkg, this.mDistributionService, file,
                            "3", src, false);
                    // Subpackages are scheduled only after the main install returns, using the
                    // item as it is looked up after the install.
                    GameSubDownloadManager.getInstance().scheduleInstallAllSubPkg(this.mDistributionService, GameAppManager.getInstance().getGameItem(pkg), true, false, null);
                    return new InstallStatus(0);
                } catch (CacheException e) {
                    LogUtils.logWarning(TAG, "Fail to localFileInstall: pkg=" + pkg, e);
                    // Only CacheException is caught and reported; any other exception passes to
                    // the caller once the finally block has run.
                    GameLauncherReportHelper.reportInstallResult(this.mDistributionService, pkg, src.getPackageName(), src.getType(), "3",false, e.getErrorCode(), false);
                    return InstallStatus.getStatus(pkg, e.getErrorCode());
                } finally {
                    // Runs on success and on failure alike: the semaphore is released and the
                    // archive deleted, so a later install needs a new download.
                    task.releaseDelayInstallUpdateSemaphore();
                    file.delete();
                }
            } else {
                LogUtils.logWarning(TAG, "skip local archive.");
                // Another install holds the semaphore, so the archive is left for that install to
                // use and delete.
                return new InstallStatus(1);
            }
        } else {
            LogUtils.logWarning(TAG, "local archive not found. skip.");
            return InstallStatus.getStatus(pkg, 305);
        }
    }
}
