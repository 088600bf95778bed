/*
 * Installs a game package into the shared CacheStorage, either from a downloaded file or from an
 * input stream, then publishes an InstallStatus through the distribution service and reports the
 * result. Both entry points time the install into the package's GameHybridPerformance record, map
 * the incoming name to its real package name where needed, and afterwards check whether a declared
 * game plugin is ready. Status 0 is sent only when the cache exists, its AppInfo is non-null and
 * the plugin is absent or ready; every other outcome after a normal install sends status 8. A
 * CacheException from installing propagates, so in that case no status or report is sent.
 */
package com.vivo.hybrid.game.runtime.distribution.install;

import com.vivo.hybrid.game.jsruntime.plugin.GamePluginManager;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLauncherReportHelper;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.common.GameHybridPerformance;
import com.vivo.hybrid.game.runtime.common.GameHybridPerformanceManager;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionService;
import com.vivo.hybrid.game.runtime.distribution.model.InstallStatus;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheException;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.cache.FilePackageInstaller;
import com.vivo.hybrid.game.runtime.hapjs.cache.GameCardInstaller;
import com.vivo.hybrid.game.runtime.hapjs.cache.PackageInstaller;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.GameCardUtils;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.platform.cache.PackageInstallerFactory;
import com.vivo.hybrid.game.runtime.platform.cache.StreamPackageInstaller;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.io.InputStream;

/**
 * Holds only static entry points; each call works on the CacheStorage singleton obtained from the
 * service.
 */
public class PackageInstall {

    private static final String TAG = "GameDistri-PackageInstall";

    /**
     * isLightCard selects the card installer, which installs under pkg as given, while the normal
     * path installs under the real name mapped from pkg; status and reports always use the
     * original pkg.
     */
    public static void installByFile(String pkg, GameDistributionService service, File file, String launchFrom,
                                     Source source, boolean isLightCard)
        throws CacheException {
        CacheStorage cacheStorage = CacheStorage.getInstance(service);
        LogUtils.logInfo(TAG, "cacheStorage install start time: " + System.currentTimeMillis());

        GameHybridPerformance performance = GameHybridPerformanceManager.getDefault().getPerformanceByPkgName(pkg);
        // The nanosecond stamps here and after the status is sent bracket both the install and the
        // plugin check before saveInstallTime is called.
        performance.fsRPKInstallTimeStart = System.nanoTime();

        // 轻卡解包安装
        if (isLightCard) {
            GameCardUtils.getRealPackageName(pkg);
            GameCardInstaller packageInstaller = new GameCardInstaller(service, pkg, file);
            // Light cards go through a GameCardInstaller and report status 0 as soon as install
            // returns, with no plugin check.
            cacheStorage.install(pkg, packageInstaller);
            service.saveAndNotifyLoadResult(pkg, new InstallStatus(0));
        } else {
            String realPackage = GameAppManager.getInstance().getRealNameByVirtualPkg(pkg);
            String fileName = file.getAbsolutePath();
            // The install is made under realPackage, so the cache entry read next must be looked
            // up by realPackage, not pkg.
            cacheStorage.install(realPackage, fileName);
            //安装之后判断是否包含游戏插件及对应版本包是否ok
            AppInfo mAppInfo = cacheStorage.getCache(realPackage).getAppInfo();
            LogUtils.logInfo(TAG, "cacheStorage install end time: " + System.currentTimeMillis());
            // Trace: cache present, AppInfo non-null and no plugin info gives 0; plugin info
            // present gives 0 only if GamePluginManager reports it ready for realPackage, else 8;
            // a missing cache or null AppInfo gives 8.
            if (cacheStorage.hasCache(realPackage) && mAppInfo != null && mAppInfo.getGamePluginInfo() == null) {
                service.saveAndNotifyLoadResult(pkg, new InstallStatus(0));
            }else if(cacheStorage.hasCache(realPackage) && mAppInfo != null && mAppInfo.getGamePluginInfo() != null){
                if(GamePluginManager.getInstance().isGamePluginReady(realPackage,mAppInfo)){
                    service.saveAndNotifyLoadResult(pkg, new InstallStatus(0));
                    // The plugin launch type is recorded only on the ready-plugin branch.
                    performance.saveRpkLaunchType("plugin_rpk_type");
                }else{
                    service.saveAndNotifyLoadResult(pkg, new InstallStatus(8));
                }
            }else {
                service.saveAndNotifyLoadResult(pkg, new InstallStatus(8));
            }
        }

        performance.fsRPKInstallTimeEnd = System.nanoTime();
        performance.saveInstallTime();

        // The install is reported as successful with code 0 whichever status was sent above.
        GameLauncherReportHelper.reportInstallResult(service, pkg,
            source.getPackageName(), source.getType(), launchFrom, true, 0,
            false);
    }

    /**
     * Installs from the stream when one is given, otherwise from the file; progress broadcasts go
     * out at 0.1 before installing, 0.8 once the stream installer reports its manifest installed,
     * and 1.0 after the status is sent.
     */
    public static void installByStream(String pkg, GameDistributionService service, File file, String launchFrom,
                                       Source source, InputStream is) throws CacheException {
        CacheStorage cacheStorage = CacheStorage.getInstance(service);
        LogUtils.logInfo(TAG, "installByStream install start time: " + System.currentTimeMillis());

        GameHybridPerformance performance = GameHybridPerformanceManager.getDefault().getPerformanceByPkgName(pkg);
        performance.fsRPKInstallTimeStart = System.nanoTime();
        String realPackage = GameAppManager.getInstance().getRealNameByVirtualPkg(pkg);

        GameDistributionManager.getInstance().sendDownloadProgressBroadcast(pkg, 0.1f);

        // stream直接新增一个安装器，无缝从文件安装转stream安装, is为null时转文件安装
        if (is != null) {
            // The factory chooses the installer type; the listener implements the
            // StreamPackageInstaller callback that drives the 0.8 progress step.
            PackageInstaller packageInstaller = PackageInstallerFactory.createInstaller(service, realPackage, is,
                new StreamPackageInstaller.RpkStreamInstallListener() {
                    @Override
                    public void onInstallManifestSuccess() {
                        LogUtils.logInfo(TAG, "StreamPackageInstaller onInstallManifestSuccess!");
                        GameDistributionManager.getInstance().sendDownloadProgressBroadcast(pkg, 0.8f);
                    }
                });

            if (packageInstaller instanceof StreamPackageInstaller) {
                LogUtils.logWarning(TAG, "stream is intaslling! pkg: " + pkg);
                ((StreamPackageInstaller) packageInstaller).prepare();
                cacheStorage.install(realPackage, packageInstaller);

                performance.saveRpkLaunchType("stream_type");
            } else if (packageInstaller instanceof FilePackageInstaller) {
                cacheStorage.install(realPackage, packageInstaller);
            } else {
                // Any other installer type ends the call with error code 2 before any status or
                // progress beyond 0.1 is sent.
                throw new CacheException(2, "unavailable installer");
            }
        } else {
            String fileName = file.getAbsolutePath();
            cacheStorage.install(realPackage, fileName);
        }

        // Same status rules as installByFile, except that the plugin launch type is saved before
        // notifying.
        AppInfo mAppInfo = cacheStorage.getCache(realPackage).getAppInfo();
        LogUtils.logInfo(TAG, "installByStream install end time: " + System.currentTimeMillis());
        if (cacheStorage.hasCache(realPackage) && mAppInfo != null && mAppInfo.getGamePluginInfo() == null) {
            service.saveAndNotifyLoadResult(pkg, new InstallStatus(0));
        } else if (cacheStorage.hasCache(realPackage) && mAppInfo != null && mAppInfo.getGamePluginInfo() != null) {
            if (GamePluginManager.getInstance().isGamePluginReady(realPackage, mAppInfo)) {
                performance.saveRpkLaunchType("plugin_rpk_type");
                service.saveAndNotifyLoadResult(pkg, new InstallStatus(0));
            } else {
                service.saveAndNotifyLoadResult(pkg, new InstallStatus(8));
            }
        } else {
            service.saveAndNotifyLoadResult(pkg, new InstallStatus(8));
        }

        performance.fsRPKInstallTimeEnd = System.nanoTime();
        performance.saveInstallTime();

        GameDistributionManager.getInstance().sendDownloadProgressBroadcast(pkg, 1.0f);

        // 流式安装时下载和安装结果在此一并上报
        GameLauncherReportHelper.reportDownloadResult(service, pkg,
            source.getPackageName(), source.getType(), launchFrom, true, 0, true,
            false);
        // Unlike installByFile, the final flag passed to reportInstallResult is true here.
        GameLauncherReportHelper.reportInstallResult(service, pkg,
            source.getPackageName(), source.getType(), launchFrom, true, 0, true);
    }
}
