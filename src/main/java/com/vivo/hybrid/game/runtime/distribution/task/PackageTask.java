/*
 * Downloads and installs one game package as a Runnable, or confirms it is already installed. The
 * work starts in run, which goes through installOrUpdate: an installed app is reported at once,
 * then a locally kept update archive is tried, and then a network path. That path asks for game
 * details while it downloads the main package, and falls back to a plain SDK fetch when the two
 * disagree or fail. Every install goes through a per-task flag (semaphore), so only one install
 * runs at a time for this task. Outcomes are reported as InstallStatus codes through the
 * distribution service.
 */
package com.vivo.hybrid.game.runtime.distribution.task;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLaunchParamManager;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLauncherReportHelper;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.distribution.GameCardDistributionProvider;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionProvider;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionService;
import com.vivo.hybrid.game.runtime.distribution.install.PackageInstall;
import com.vivo.hybrid.game.runtime.distribution.model.InstallStatus;
import com.vivo.hybrid.game.runtime.distribution.subpackage.GameSubDownloadManager;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.cache.Cache;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheException;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.GameCardUtils;
import com.vivo.hybrid.game.runtime.hapjs.runtime.GameProviderManager;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.model.GameInfo;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.runtime.model.PreviewInfo;
import com.vivo.hybrid.game.runtime.platform.cache.PackageInstallerFactory;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * One task per package key; pkg identifies the task and realPkg is used for launch-option lookups
 * and install reports.
 */
public class PackageTask implements Runnable {
    private static final String TAG = "GameDistri-PackageTask";

    /**
     * Key the task was created for; for a game card this differs from realPkg.
     */
    public final String pkg;
    /**
     * Set by the first run call; nothing in this class clears it, so later run calls on the same
     * instance log and return.
     */
    public AtomicBoolean isRunning = new AtomicBoolean();
    /**
     * Stored on construction and not read in this class.
     */
    public int priority;
    /**
     * Install guard: true while an install holds it, taken through
     * acquireDelayInstallUpdateSemaphore and cleared through releaseDelayInstallUpdateSemaphore.
     */
    public AtomicBoolean semaphore = new AtomicBoolean();
    public GameDistributionProvider mDistributionProvider;
    public GameDistributionService mDistributionService;
    /**
     * Not assigned in this class; cancel reads it to stop the running work.
     */
    public Future<?> future;
    /**
     * Same object as mDistributionService, which is used as the Android Context.
     */
    public Context mContext;
    public String realPkg;

    /**
     * Picks the provider from the key: game-card keys use the "game_card_provider" provider and
     * get realPkg from GameCardUtils, and all other keys use "gamePackage" with realPkg equal to
     * pkg.
     */
    public PackageTask(String pkg, int priority, GameDistributionService distributionService) {
        this.pkg = pkg;
        this.realPkg = pkg;
        this.priority = priority;
        mDistributionService = distributionService;
        mContext = distributionService;
        if (GameCardUtils.isGameCard(pkg)) {
            GameCardDistributionProvider provider = (GameCardDistributionProvider) GameProviderManager.getDefault().getProvider("game_card_provider");
            mDistributionProvider = provider;
            realPkg = GameCardUtils.getRealPackageName(pkg);
        } else {
            mDistributionProvider = (GameDistributionProvider) GameProviderManager.getDefault().getProvider("gamePackage");
        }
    }

    @Override
    public void run() {
        // compareAndSet lets only one caller start the work, even if two threads call run
        // together.
        if (isRunning.compareAndSet(false, true)) {
            LogUtils.logWarning(TAG, "run task for: " + pkg);
            installOrUpdate(this);
        } else {
            LogUtils.logDebug(TAG, "run task for: " + pkg + " (do nothing cause is running )");
        }
    }

    /**
     * The field is copied to a local so the null check and the cancel call use the same Future.
     * Status 5 is reported only when cancel(true) returns true, so a task that already finished or
     * was already cancelled reports nothing more.
     */
    public void cancel() {
        Future<?> future = this.future;
        if (future != null && future.cancel(true)) {
            mDistributionService.saveAndNotifyLoadResult(pkg, new InstallStatus(5));
        }
    }

    /**
     * Returns true only for the caller that flips false to true; a second caller gets false while
     * the flag is held.
     */
    public boolean acquireDelayInstallUpdateSemaphore() {
        return semaphore.compareAndSet(false, true);
    }

    /**
     * Clears the flag only if it is set, so calling it twice does no harm.
     */
    public void releaseDelayInstallUpdateSemaphore() {
        semaphore.compareAndSet(true, false);
    }

    private void fetchFileBySdk(final String pkg, PackageTask packageTask) {
        // 游戏详情接口获取失败或者判定不需要请求详情时，沿用走fetch接口逻辑

        GameAppManager.getInstance().removeGameInfo(pkg);
        LogUtils.logInfo(TAG, "GameInfo fetchFileBySdk start time: " + System.currentTimeMillis());
        // The archive is keyed by pkg alone, apart from the "_mainRpk" and "updating" archives
        // used by the other paths.
        File cacheFile = Cache.getArchiveFile(mDistributionService, pkg);
        final String firstDlByOption = GameLaunchParamManager.getInstance().getFirstDlByOption(realPkg);
        // The listener passes any preview info received during the fetch on to the service; the
        // returned code decides the branch below.
        int statusCode = mDistributionProvider.fetch(pkg, firstDlByOption, cacheFile.getAbsolutePath(), new GameDistributionService.PreviewInfoListener() {
            @Override
            public void onPreviewInfo(String pkgName, PreviewInfo previewInfo) {
                mDistributionService.notifyPreviewInfo(pkgName, previewInfo);
            }
        });

        GameItem gameItem = GameAppManager.getInstance().getGameItem(pkg);
        // All four must hold to skip the install: fetch code 0, a GameItem exists, a cache entry
        // exists for its package name, and the app is ready.
        if (statusCode == 0 && gameItem != null && CacheStorage.getInstance(mDistributionService).hasCache(gameItem.getPackageName()) &&
                GameDistributionManager.getInstance().isAppReady(gameItem.getPackageName())) {
            // 判断游戏已经下载且无更新，直接结束
            mDistributionService.saveAndNotifyLoadResult(pkg, new InstallStatus(0));
            return;
        }


        File srcFile;
        // The provider's destination path is used only when it is non-empty and nothing was
        // written to the archive file; otherwise the archive file is installed.
        if (!TextUtils.isEmpty(mDistributionProvider.getDestFilePath()) && !cacheFile.exists()) {
            srcFile = new File(mDistributionProvider.getDestFilePath());
        } else {
            srcFile = cacheFile;
        }
        // A missing install source becomes an empty Source, so the report calls below can still
        // read its package name and type.
        Source source = GameDistributionManager.getInstance().getInstallSource(pkg);
        if (source == null) {
            source = new Source();
        }

        // 更新对应插件gameplugin
        if (!GameCardUtils.isGameCard(pkg) && gameItem != null && gameItem.getGamePluginInfo() != null) {
            // Plugins are scheduled only for non-card packages whose GameItem carries plugin info.
            mDistributionService.scheduleInstallGamePlugin(pkg, false);
        }
        // Code 400 selects stream install: for example, a fetch returning 400 calls
        // installByStreamOrFile with isStreamInstall true, which then opens the stream with
        // mDistributionProvider.fetch(pkg).
        if (statusCode == 0 || statusCode == 400) {
            // 下载成功，安装
            installByStreamOrFile(pkg, packageTask, srcFile, statusCode == 400, source, firstDlByOption);
        } else if (statusCode == 100000015) {
            // Records status 1 without notifying listeners and without deleting the source file.
            mDistributionService.putAppInstallStatus(pkg, new InstallStatus(1));
        } else {
            // 下载失败，删除临时文件，通知下载失败
            mDistributionService.saveAndNotifyLoadResult(pkg, InstallStatus.getStatus(pkg, statusCode));
            // Removes the partial or failed download so a later attempt starts clean.
            srcFile.delete();
        }
    }


    /**
     * 游戏详情接口请求与主包下载并行进行，两者都成功且版本信息一致时直接安装主包，
     * 否则回退到fetchFileBySdk的逻辑
     */
    private void fetchFileByGameInfo(String pkg, PackageTask packageTask) {
        LogUtils.logInfo(TAG, "fetchFileByGameInfo start time: " + System.currentTimeMillis());
        // 获取游戏详情接口返回内容，判断接口是否返回，如果返回就以返回为准，没有的话则沿用老逻辑不变动。
        GameInfo gameInfo = GameAppManager.getInstance().getGameInfo(pkg);
        // Falls back to the SDK path when the cached GameInfo is invalid, the key is a game card,
        // or the "enableGameApkInfo" config (default true) is off.
        if (GameInfo.isInvalid(gameInfo) || GameCardUtils.isGameCard(pkg)
                || !GameConfig.getInstance().getBoolean("enableGameApkInfo", true)) {
            fetchFileBySdk(pkg, packageTask);
        } else {
            LogUtils.logInfo(TAG, "fetchFileBy GameInfo...:" + gameInfo.toString());
            //某些情况 realPkg 与 pkg【请看isGameCard】 不是一个值
            final String firstDlByOption = GameLaunchParamManager.getInstance().getFirstDlByOption(realPkg);
            // Same empty-Source default as the other paths.
            Source source = GameDistributionManager.getInstance().getInstallSource(pkg);
            if (source == null) {
                source = new Source();
            }

            // The details request runs on ExecutorThread while this thread downloads. It returns 0
            // on success, or on failure when the URL type is 1; any other failure is notified here
            // and its code returned.
            Future<?> mainRpkFuture = ExecutorThread.submit(new Callable<Integer>() {
                @Override
                public Integer call() {
                    //请求游戏详情接口
                    int statusCode = mDistributionProvider.updateGameItemByDetailInfo(pkg, new GameDistributionService.PreviewInfoListener() {
                        @Override
                        public void onPreviewInfo(String pkgName, PreviewInfo previewInfo) {
                            mDistributionService.notifyPreviewInfo(pkgName, previewInfo);
                        }
                    });
                    if (statusCode == 0) {
                        //游戏详情中带有插件信息时，安装插件
                        GameItem gameItem = GameAppManager.getInstance().getGameItem(pkg);
                        if (gameItem != null && gameItem.getGamePluginInfo() != null) {
                            mDistributionService.scheduleInstallGamePlugin(pkg, false);
                        }
                    } else {
                        // With URL type 1 a details failure is not reported and the callable still
                        // returns 0.
                        if (gameInfo.getGameRpkUrlType() != 1) {
                            // 告知下载失败
                            mDistributionService.saveAndNotifyLoadResult(pkg, InstallStatus.getStatus(pkg, statusCode));
                            return statusCode;
                        }
                    }
                    return 0;
                }
            });

            try {
                // 开始拉取游戏包
                File cacheFile = Cache.getArchiveFile(mDistributionService, pkg + "_mainRpk");
                int statusCode = mDistributionProvider.fetch(pkg, firstDlByOption, cacheFile.getAbsolutePath());

                // Cleared once the download returns, whatever its code.
                GameAppManager.getInstance().removeGameInfo(pkg);

                int detailStatusCode = 0;
                // For URL type 1 the details result is not awaited; detailStatusCode stays 0 and
                // only the download code decides.
                if (gameInfo.getGameRpkUrlType() != 1) {
                    // Blocks until the details request ends; an exception thrown there goes to the
                    // catch below and then to the fallback.
                    detailStatusCode = (Integer) mainRpkFuture.get();
                    if (detailStatusCode != 0) {
                        // 详情接口失败已告知，结束任务
                        return;
                    }
                    // If the details don't match the listed version or download URL, 100 is forced
                    // here. That value skips this install and falls back to fetchFileBySdk.
                    if (detailStatusCode == 0 && !checkGameInfoByDetail(gameInfo)) {
                        // 请求游戏详情接口返回信息与游戏列表信息校验后，确认游戏版本不是最新，不安装该包，避免更新旧rpk
                        detailStatusCode = 100;
                    }
                }
                // 任务执行成功之后。拿到下载的写入缓存中的文件，进行安装。
                if (detailStatusCode == 0 && statusCode == 0) {
                    // Installs the "_mainRpk" archive as a file (not a stream), and the fallback
                    // is skipped.
                    installByStreamOrFile(pkg, packageTask, cacheFile, false, source, firstDlByOption);
                    return;
                }
            } catch (Exception e) {
                // On any exception the details request is cancelled with interrupt, and control
                // falls through to fetchFileBySdk.
                LogUtils.logError(TAG, "fetchFileByGameInfo failed.", e);
                if (mainRpkFuture != null) {
                    mainRpkFuture.cancel(true);
                }
            }
            // mainRpk下载失败或，下载完成后版本与版本列表内信息不一致，回退老逻辑走sdk下载
            fetchFileBySdk(pkg, packageTask);
        }
    }

    /**
     * 请求游戏详情接口返回信息与游戏列表信息校验，确认游戏版本与下载地址是否一致
     */
    private boolean checkGameInfoByDetail(GameInfo gameInfo) {
        // Compares the GameItem, as refreshed by the details request, with the listed GameInfo.
        // Example: item version 12 against listed code 11 gives false, so the caller forces 100
        // and falls back. A missing item also gives false.
        GameItem gameItem = GameAppManager.getInstance().getGameItem(pkg);
        return gameItem != null
                && gameItem.getVersion() == gameInfo.getGameVersionCode()
                && GameAppManager.getInstance().getRpkDownloadUrl(gameItem).equals(gameInfo.getGameDownloadUrl());
    }

    /**
     * Every install here runs while holding the task flag; if the flag is already held, status 5
     * is reported and nothing is installed.
     */
    private void installByStreamOrFile(String pkg, PackageTask packageTask, File srcFile, boolean isStreamInstall, Source source, String firstDlByOption) {
        if (packageTask.acquireDelayInstallUpdateSemaphore()) {
            try {
                if (isStreamInstall) {
                    InputStream inputStream = mDistributionProvider.fetch(pkg);

                    // On an unsupported stream the package is marked in platform MMKV as not
                    // stream-capable, the flag is released so the nested fetchFileBySdk can take
                    // it for its own install, and the method returns.
                    boolean success = PackageInstallerFactory.isSupportStream(mDistributionService, pkg, inputStream);
                    if (!success) {
                        GameMMKVStore.getPlatformMMKV(new ApplicationContext(mDistributionService, pkg), true).putBoolean("rpk_support_stream_download", false);
                        // 不支持流式安装，降级走一次老流程
                        packageTask.releaseDelayInstallUpdateSemaphore();
                        fetchFileBySdk(pkg, this);
                        return;
                    } else {
                        PackageInstall.installByStream(pkg, mDistributionService, srcFile, firstDlByOption, source, inputStream);
                    }
                } else {
                    // 安装
                    PackageInstall.installByFile(pkg, mDistributionService, srcFile, firstDlByOption, source, GameCardUtils.isGameCard(pkg));
                }
                // Reached after a stream or file install that did not throw; sub-packages are then
                // scheduled from the current GameItem.
                GameSubDownloadManager.getInstance().scheduleInstallAllSubPkg(mDistributionService, GameAppManager.getInstance().getGameItem(pkg), false, false, null);
            } catch (CacheException e) {
                LogUtils.logWarning(TAG, "Fail to install package: " + pkg, e);
                // An install CacheException is mapped to a status through its error code. In
                // stream mode the package is also marked not stream-capable and a failed download
                // is reported before the install failure report.
                mDistributionService.saveAndNotifyLoadResult(pkg, InstallStatus.getStatus(pkg, e.getErrorCode()));
                if (isStreamInstall) {
                    GameMMKVStore.getPlatformMMKV(new ApplicationContext(mDistributionService, pkg), true).putBoolean("rpk_support_stream_download", false);
                    GameLauncherReportHelper.reportDownloadResult(mDistributionService, pkg, source.getPackageName(), source.getType(), firstDlByOption, false, e.getErrorCode(), true, false);
                }
                GameLauncherReportHelper.reportInstallResult(mDistributionService, realPkg, source.getPackageName(), source.getType(), firstDlByOption,
                        false, e.getErrorCode(), isStreamInstall);
            } catch (Exception e) {
                LogUtils.logWarning(TAG, "error to install package: " + pkg, e);
                // Any other exception reports InstallStatus(2, 1) and uses error code 1 in the
                // reports.
                mDistributionService.saveAndNotifyLoadResult(pkg, new InstallStatus(2, 1));
                if (isStreamInstall) {
                    GameLauncherReportHelper.reportDownloadResult(mDistributionService, pkg, source.getPackageName(), source.getType(), firstDlByOption, false, 1, true, false);
                }
                GameLauncherReportHelper.reportInstallResult(mDistributionService, realPkg, source.getPackageName(), source.getType(), firstDlByOption, false, 1, isStreamInstall);
            } finally {
                // Whatever the outcome, the flag is released and the source file deleted, so a
                // used archive is not installed again.
                packageTask.releaseDelayInstallUpdateSemaphore();
                srcFile.delete();
            }
        } else {
            mDistributionService.saveAndNotifyLoadResult(pkg, new InstallStatus(5));
        }
    }

    interface StreamInstallCallBack {
        void onStreamNotSupport();
    }

    private void installOrUpdate(PackageTask packageTask) {
        String pkg = packageTask.pkg;
        // An app that is already ready is reported as status 0 after onPackageUpdated, with no
        // download.
        if (GameDistributionManager.getInstance().isAppReady(pkg)) {
            GameAppManager.getInstance().onPackageUpdated(pkg, null);
            mDistributionService.saveAndNotifyLoadResult(pkg, new InstallStatus(0));
            return;
        }

        try {
            // 先检查本地是否有更新包，如果有直接安装
            InstallStatus localStatus = localFileInstall(packageTask);
            if (localStatus.statusCode == 0) {
                mDistributionService.saveAndNotifyLoadResult(pkg, new InstallStatus(0));
                return;
            }

            fetchFileByGameInfo(pkg, packageTask);
        } catch (Exception e) {
            LogUtils.logWarning(TAG, "error to install package: " + pkg, e);
            // Exceptions from the local or network path end as InstallStatus(2, 1).
            mDistributionService.saveAndNotifyLoadResult(pkg, new InstallStatus(2, 1));
        }
    }

    /**
     * Installs the "updating" archive only when the version stored under
     * "game_update_file_version" matches the version from a fresh details request. Example: a
     * stored 0 (key never written) against version 12 deletes the archive and returns 305.
     */
    private InstallStatus localFileInstall(PackageTask packageTask) {
        String pkg = packageTask.pkg;
        File cacheFile = Cache.getArchiveFile(mDistributionService, pkg + "updating");
        Source source = GameDistributionManager.getInstance().getInstallSource(pkg);
        if (source == null) {
            source = new Source();
        }
        if (cacheFile.exists()) {
            try {
                LoadResult<String> loadResult = mDistributionProvider.getDetailInfo(pkg, new GameDistributionService.PreviewInfoListener() {
                    @Override
                    public void onPreviewInfo(String pkgName, PreviewInfo previewInfo) {
                        mDistributionService.notifyPreviewInfo(pkgName, previewInfo);
                    }
                });
                // The details payload is parsed into a GameItem and stored before the version
                // check, so the network path that follows sees the refreshed item.
                GameItem gameItem = GameItem.generateGameItem(new JSONObject(loadResult.getData()));
                GameAppManager.getInstance().updateGameItem(gameItem);

                if (!GameCardUtils.isGameCard(pkg) && gameItem.getGamePluginInfo() != null) {
                    mDistributionService.scheduleInstallGamePlugin(pkg, false);
                }
                int localVersion = GameMMKVStore.getPlatformMMKVByContext(mDistributionService, pkg).getInt("game_update_file_version", 0);
                LogUtils.logWarning(TAG, "localVersion:" + localVersion + " lastVersion:" + gameItem.getVersion());
                if (localVersion != gameItem.getVersion()) {
                    try {
                        cacheFile.delete();
                    } catch (Exception e) {
                        LogUtils.logWtf(TAG, "delete local file failed.");
                    }
                    LogUtils.logWarning(TAG, "localVersion:" + localVersion + " lastVersion:" + gameItem.getVersion() + " not same, need request lastRpk.");
                    // 版本号不一致，删除本地更新包，需要重新请求最新rpk
                    return InstallStatus.getStatus(pkg, 305);
                }
            } catch (Exception e) {
                LogUtils.logError(TAG, "install update rpk getDetailInfo fail!", e);
                // 都无法获取游戏详情了，直接删除更新包，并尝试重新下载一次
                try {
                    cacheFile.delete();
                } catch (Exception e1) {
                    LogUtils.logWtf(TAG, "delete local file failed.");
                }

                // Status 4 is not 0, so the caller goes on to download the package again.
                return new InstallStatus(4);
            }

            // If the flag is free the archive is installed with download option "2". On a
            // CacheException the failure is reported and a mapped status returned. The finally
            // block releases the flag and deletes the archive in either case.
            if (packageTask.acquireDelayInstallUpdateSemaphore()) {
                LogUtils.logWarning(TAG, "update rpk exists. just install.");
                try {
                    PackageInstall.installByFile(pkg, mDistributionService, cacheFile, "2", source, GameCardUtils.isGameCard(pkg));
                } catch (CacheException e) {
                    LogUtils.logWarning(TAG, "Fail to localFileInstall: pkg=" + pkg, e);
                    GameLauncherReportHelper.reportInstallResult(mDistributionService, realPkg, source.getPackageName(), source.getType(), "2",
                            false, e.getErrorCode(), false);
                    return InstallStatus.getStatus(pkg, e.getErrorCode());
                } finally {
                    packageTask.releaseDelayInstallUpdateSemaphore();
                    cacheFile.delete();
                }
                // Success is judged by isAppReady after the install; if the app is still not
                // ready, the result is status 1.
                if (GameDistributionManager.getInstance().isAppReady(pkg)) {
                    return new InstallStatus(0);
                } else {
                    return new InstallStatus(1);
                }
            } else {
                LogUtils.logWarning(TAG, "skip local archive.");
                // While the flag is held the archive is left in place and status 1 sends the
                // caller on to the network path.
                return new InstallStatus(1);
            }
        } else {
            LogUtils.logWarning(TAG, "local archive not found. skip.");
            // No local archive returns 305, which the caller treats like any non-zero code and
            // moves on to the network path.
            return InstallStatus.getStatus(pkg, 305);
        }
    }
}
