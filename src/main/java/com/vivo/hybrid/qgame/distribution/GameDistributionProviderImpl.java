/*
 * Loads a game package's detail record from a game server, falls back to a second server when
 * needed, checks it, then updates the stored game item and the preview shown to the user. Unless a
 * streaming or cache shortcut applies, it downloads the package file and blocks the caller until
 * the download ends. The four-argument fetch gets detail through getDetailInfo or takes a result
 * left in CallbackRegistry by an earlier call, such as updateGameItemByDetailInfo. It then runs
 * checkRpkLoad and checkRpkInfo, starts a DownloadManager2 task and waits on a latch that
 * RpkDownloadListener releases. Per-package MMKV flags such as the sold-out state are shared with
 * other code. The NewPackageCallback given to setCallback is used by validateRpkItem.
 */
package com.vivo.hybrid.qgame.distribution;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.common.CallbackRegistry;
import com.vivo.hybrid.common.DistributionParser;
import com.vivo.hybrid.common.data.ApiUrls;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.runtime.analytics.GameResLoadReportHelper;
import com.vivo.hybrid.game.runtime.analytics.GameRuntimeReportHelper;
import com.vivo.hybrid.game.runtime.analytics.ReportFailMessageHelper;
import com.vivo.hybrid.game.runtime.analytics.ReportHelper;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLaunchParamManager;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLauncherReportHelper;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.apps.GameVirtualPkgManager;
import com.vivo.hybrid.game.runtime.common.GameHybridPerformance;
import com.vivo.hybrid.game.runtime.common.GameHybridPerformanceManager;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionProvider;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionService;
import com.vivo.hybrid.game.runtime.distribution.ServerSettings;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheException;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.GameCardUtils;
import com.vivo.hybrid.game.runtime.brivirel.common.utils.NetUtils;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.runtime.model.GameInfo;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.runtime.model.PreviewInfo;
import com.vivo.hybrid.game.runtime.model.ZstdInfo;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.download.DownloadManager2;
import com.vivo.hybrid.game.utils.download2.DownloadListener2;
import com.vivo.hybrid.game.utils.download2.DownloadTask;
import com.vivo.hybrid.game.utils.net.AutoRetryDataLoader;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * quick game distribution provider implementation
 */
public class GameDistributionProviderImpl implements GameDistributionProvider {

    private static final String TAG = "GameDistributionProviderImpl";

    /**
     * Application context taken in the constructor. It is used for network checks, MMKV lookups,
     * reports and the async engine-version update.
     */
    private Context context;
    /**
     * Set only through setCallback and may stay null, so validateRpkItem checks it before calling.
     */
    private NewPackageCallback callback;
    private String destFilePath;
    private Handler handler;

    /**
     * Notified when the server's detail for a package names a replacement package. validateRpkItem
     * passes the requested package as oldPkg, an empty engine string and a null bundle, then fails
     * the load with 10000007.
     */
    public interface NewPackageCallback {
        /**
         * callback for new pkg event
         *
         * @param newPkg New download package name
         * @param source Install source
         */
        void onNewPackage(Context context, String oldPkg, String newPkg, String engine, Source source, Bundle bundle);
    }

    public GameDistributionProviderImpl(Context context) {
        // Keeps the application context rather than the one passed in, so the provider does not
        // hold on to an activity.
        this.context = context.getApplicationContext();
        handler = new Handler(context.getMainLooper());
    }

    /**
     * fetch rpk distribution info from server, parse into game item, and update db data
     * do  download tasks
     *
     * @param pkg game rpk pkg name
     */
    @Override
    public int fetch(String pkg, String type, String destPath, GameDistributionService.PreviewInfoListener listener) {
        // Returns an integer status: 0 when the download succeeds or a virtual package's real
        // package is already cached, 300 with no network, 400 when stream download should be used
        // instead, 10000004 when the download fails, 100000012 when there is no download url. Any
        // other non-zero value is an error code from a CacheException or a failed item update.
        // Every exit except the 400 and cached-virtual returns reports a detail result first.
        LoadResult<String> loadResult = null;
        // Wall-clock time goes into the monitor report. The elapsed-realtime reading gives the
        // download duration, which stays correct even if the clock changes during the wait.
        long downTime = System.currentTimeMillis();
        long downRealTime = SystemClock.elapsedRealtime();
        // The install source may be unknown; an empty Source lets every later report call read its
        // package name and type without a null check.
        Source source = GameDistributionManager.getInstance().getInstallSource(pkg);
        if (null == source) {
            source = new Source();
        }
        LogUtils.logInfo(TAG, "fetch start time:" + downTime);
        // Worked out once up front, because it later decides the preview id, the cache shortcut
        // and whether streaming is allowed.
        boolean isVirtualPkg = GameVirtualPkgManager.getInstance().isVirtualPkg(pkg);
        // A connection type of 0 or less counts as offline. The method returns 300 before any
        // request is made.
        if (NetUtils.getConnectionType(context) <= 0) {
            GameLauncherReportHelper.reportDetailResult(context, pkg, source.getPackageName(), source.getType(), type, false, 300);
            return 300;
        }
        GameHybridPerformance rpkPerformance = GameHybridPerformanceManager.getDefault().getPerformanceByPkgName(pkg);

        PreviewInfo previewInfo = new PreviewInfo();
        previewInfo.setId(pkg);
        // A detail result cached by an earlier call is used once instead of a new request. The
        // else branch removes it before checking, so a bad cached result is not picked up again on
        // the next fetch.
        LoadResult<String> cacheLoadResult = CallbackRegistry.getInstance().getCallback(pkg);
        GameItem appItem = null;
        if (null == cacheLoadResult) {
      /*start detail api request*/
            rpkPerformance.fsRPKDetailReqStart = System.nanoTime();
            try {
                // Throws CacheException on a server or validation failure. The catch below reports
                // the exception's code and returns it.
                loadResult = getDetailInfo(pkg, listener);
                checkRpkLoad(pkg, loadResult);
                JSONObject jsonObject = new JSONObject(loadResult.getData());
                //缓存请求结果
                CallbackRegistry.getInstance().putCallback(pkg, loadResult);
                // An absent appType defaults to 2 here, so a missing field is treated as a game.
                // updateGameItemByDetailInfo defaults to 1 instead.
                int appType = jsonObject.optInt("appType", 2);
                if (2 != appType) {//not game
                    // A non-game result is marked with 1 in the registry and sent to the listener
                    // with isGame false. It is then turned into CacheException 100000015 so the
                    // shared catch reports and returns that code. The raw result stays cached
                    // under pkg.
                    CallbackRegistry.getInstance().putInteger(pkg, Integer.valueOf(1));
                    previewInfo.setId(pkg);
                    previewInfo.setIsGame(false);
                    if (listener != null) {
                        listener.onPreviewInfo(pkg, previewInfo);
                    }
                    throw new CacheException(100000015, "previewInfo is app!");
                }
                appItem = GameItem.generateGameItem(jsonObject);
                if (jsonObject.has("levelPic") && appItem != null) {
                    String rightAgeIconUrl = jsonObject.optString("levelPic", "");
                    LogUtils.logInfo(TAG, "fetch rightAgeIcon :" + rightAgeIconUrl);
                    // The right-age icon url is stored under the item's own package name, which
                    // can differ from pkg when pkg is a virtual package.
                    MMKV platformMMKV = GameMMKVStore.getPlatformMMKVByContext(context, appItem.getPackageName());
                    platformMMKV.encode("game_right_age_icon", rightAgeIconUrl);
                }
            } catch (JSONException e) {
                LogUtils.logError(TAG, "loadGameResult is not json!", e);
                GameLauncherReportHelper.reportDetailResult(context, pkg, source.getPackageName(), source.getType(), type, false, 10000008);
                return 10000008;
            } catch (CacheException e) {
                LogUtils.logError(TAG, "getDetailInfo fail!", e);
                GameLauncherReportHelper.reportDetailResult(context, pkg, source.getPackageName(), source.getType(), type, false, e.getErrorCode());
                return e.getErrorCode();
            }
            // Detail timing is saved only for a fresh request. The cached branch records no detail
            // start or end.
            rpkPerformance.fsRPKDetailReqEnd = System.nanoTime();
            rpkPerformance.saveDetailTime();
            LogUtils.logInfo(TAG, "detail end time:" + System.currentTimeMillis());
        } else {
            LogUtils.logInfo(TAG, "cacheLoadResult  has value! ");
            try {
                // Removed before validation, so even a cached result that fails its checks is
                // consumed.
                CallbackRegistry.getInstance().removeCallback(pkg);
                checkRpkLoad(pkg, cacheLoadResult);
                appItem = GameItem.generateGameItem(new JSONObject(cacheLoadResult.getData()));
            } catch (JSONException e) {
                LogUtils.logError(TAG, " ", e);
                GameLauncherReportHelper.reportDetailResult(context, pkg, source.getPackageName(), source.getType(), type, false, 10000008);
                return 10000008;
            } catch (CacheException e) {
                GameLauncherReportHelper.reportDetailResult(context, pkg, source.getPackageName(), source.getType(), type, false, e.getErrorCode());

                return e.getErrorCode();
            }
        }
        // For type "3" the stored game item is not updated. The same type also rules out the
        // stream-download return further down.
        if (!"3".equals(type)) {
            if (GameAppManager.getInstance().updateGameItem(appItem) == null) {
                LogUtils.logWtf(TAG, "appItem is null! packageName = " + pkg);
                GameLauncherReportHelper.reportDetailResult(context, pkg, source.getPackageName(), source.getType(), type, false, 10000008);
                return 10000008;
            }
        }

        // checkRpkInfo runs on whichever result was used, cached or fresh. It enforces server
        // status and a non-empty download url, and may still let a sold-out package through,
        // depending on configuration and launch kind.
        try {
            if (null != cacheLoadResult) {
                checkRpkInfo(pkg, cacheLoadResult);
            } else {
                checkRpkInfo(pkg, loadResult);
            }
        } catch (CacheException e) {
            GameLauncherReportHelper.reportDetailResult(context, pkg, source.getPackageName(), source.getType(), type, false, e.getErrorCode());
            return e.getErrorCode();
        }

        // Reached with an item that has a download url. Otherwise control falls to the 100000012
        // path at the end.
        if (appItem != null && !TextUtils.isEmpty(appItem.getDownloadUrl())) {
            // A plugin install is scheduled only for non-card games that carry plugin info, with
            // no completion callback.
            if (!GameCardUtils.isGameCard(appItem.getPackageName()) && null != appItem.getGamePluginInfo()) {
                GameDistributionManager.getInstance().scheduleInstallGamePlugin(appItem.getPackageName(), null);
            }
            GameLauncherReportHelper.reportDetailResult(context, pkg, source.getPackageName(), source.getType(), type, true, 0);
            // For a virtual package the preview is keyed by the real package name, with the
            // virtual name kept alongside. The install source is copied to the real package so
            // later lookups under that name find it.
            if (isVirtualPkg) {
                previewInfo.setId(appItem.getPackageName());
                previewInfo.setVirtualPkg(pkg);
                GameDistributionManager.getInstance().setInstallSource(appItem.getPackageName(), source);
            }
            previewInfo.setIconUrl(appItem.getServerIconUrl());
            previewInfo.setName(appItem.getAppName());
            previewInfo.setSimpleDesc(appItem.getSimpleDesc());
            previewInfo.setVersion(appItem.getVersion());
            // Preview gets the number of sub-package entries, or 0 when the item has none.
            if (null != appItem.getSubpackageInfo()) {
                previewInfo.setSubRpkSize(appItem.getSubpackageInfo().size());
            } else {
                previewInfo.setSubRpkSize(0);
            }
      /* check is game */
            if (appItem.getServerIconUrl() != null) {
                previewInfo.setDevOrientation(appItem.getDeviceOrientation());
                previewInfo.setIsGame(true);
                if (listener != null) {
                    listener.onPreviewInfo(pkg, previewInfo);
                }
                LogUtils.logInfo(TAG, "previewInfo end time:" + System.currentTimeMillis());
            }

            // A virtual package whose real package already has a cache entry returns 0 with no
            // download.
            if (isVirtualPkg && CacheStorage.getInstance(context).hasCache(appItem.getPackageName())) {
                return 0;
            }
            // The download start time is stamped before the stream-download check, so a 400 return
            // also leaves this mark set.
            rpkPerformance.fsRPKDownloadTimeStart = System.nanoTime();
            boolean enabledDownloadDecomp = GameConfig.getInstance().getBoolean("enableStreamDownload", false);
            MMKV mmkv = GameMMKVStore.getPlatformMMKV(new ApplicationContext(context, appItem.getPackageName()), true);
            boolean isSupportStremeDownload = mmkv.decodeBool("rpk_support_stream_download", true);
            // Returns 400 only when all of these hold: not a virtual package, no plugin info, the
            // per-package flag (default true) allows it, global enableStreamDownload (default
            // false) is on, type is not "3", and the item supports streaming. With the global
            // default off, this never triggers.
            if (!isVirtualPkg && (null == appItem.getGamePluginInfo()) && isSupportStremeDownload && enabledDownloadDecomp && !"3".equals(type) && appItem.isSupportStreamDownload()) {
                return 400;
            }
            // Count of one. Each final listener callback (success, plain failure, cancel) counts
            // down once. The compressed-download retry path does not, so the wait below continues
            // until the retry finishes.
            CountDownLatch countDownLatch = new CountDownLatch(1);
            RpkDownloadListener callback = new RpkDownloadListener(countDownLatch, pkg, destPath, source, type);
            String downloadUrl = GameAppManager.getInstance().getRpkDownloadUrl(appItem);
            ZstdInfo zstdInfo = ZstdInfo.getZstdInfo(appItem.getRpkCompressInfo(), appItem.getRpkUrlType(), downloadUrl);
            boolean gameConfig = GameConfig.getInstance().getBoolean("openGameRpkZstd", false);
            LogUtils.logInfo(TAG, "fetch game is zstd url gameConfig " + gameConfig);
            // The compressed url is used only when zstd info exists, its url is non-empty and
            // openGameRpkZstd is on. For example, with the config off the url is "" even when the
            // server provides one.
            final String zstdUrl = (zstdInfo == null || TextUtils.isEmpty(zstdInfo.compressUrl) || !gameConfig) ? "" : zstdInfo.compressUrl;
            // The file is written to destPath plus "_temp" and renamed to destPath only on
            // success, so destPath never holds a partial download.
            File tempFile = new File(destPath + "_temp");
            // Resuming is enabled only for sources of type "batch_cache"; every other download
            // restarts and overwrites.
            boolean isArtificial = "batch_cache".equals(source.getType());
            DownloadManager2.createBuilder().
                    url(downloadUrl).
                    compressUrl(zstdUrl).savePath(tempFile.getAbsolutePath())
                    .domain("downloads.example").
                    listener(callback).
                    type(2).
                    resumable(isArtificial).
                    overwrite(true).build()

                    .start();
            // Type "2" is reported as a preload in both download reports.
            boolean isPreload = "2".equals(type);
            ReportHelper.reportDownload(pkg, GameDistributionManager.getInstance().getInstallSource(pkg), isPreload);
            LogUtils.logInfo(TAG, "start download and await! packageName = " + pkg + ", downloadUrl = " + appItem.getDownloadUrl());
            try {
                // Blocks the calling thread until the listener counts down. If interrupted, the
                // wait ends early and the result below is read as the listener has left it, with
                // success starting false.
                countDownLatch.await();
            } catch (InterruptedException e) {
                LogUtils.logError(TAG, "download countDownLatch exception: packageName = " + pkg, e);
            }

            // errorCode is set only by onDownloadFailed's final branch. After a missing file, a
            // failed rename or a cancel it logs and reports as 0.
            LogUtils.logWarning(TAG, "download packageName = " + pkg +
                    ", downloadSuccess = " + callback.success + ", status = " + callback.errorCode);
            ReportHelper.reportDownloadResult(pkg,
                    GameDistributionManager.getInstance().getInstallSource(pkg),
                    callback.success, callback.errorCode);
      /*monitor download statistics */
            ReportHelper.reportMonitorDownloadResult(pkg, isPreload, callback.success, callback.errorCode,
                    downTime, SystemClock.elapsedRealtime() - downRealTime);

            LogUtils.logInfo(TAG, "download end time:" + System.currentTimeMillis());
            return callback.success ? 0 : 10000004;
        }
        // Reached when the item is null or has no download url. The cached detail result is
        // dropped so the next fetch asks the server again.
        LogUtils.logWtf(TAG, "loadGameResult URL_DETAIL fail! ResultCode：download URL is null");
        CallbackRegistry.getInstance().removeCallback(pkg);
        GameLauncherReportHelper.reportDetailResult(context, pkg, source.getPackageName(), source.getType(), type, false, 100000012);
        return 100000012;
    }

    /**
     * Download the main rpk using the cached GameInfo
     */
    @Override
    public int fetch(String pkg, String fetchType, String destPath) {
        // Downloads the main package from the GameInfo already stored for pkg, skipping the detail
        // request, the network check, validation and the stream-download shortcut. Returns 500
        // when there is no GameInfo or it has no url, otherwise 0 or 10000004, like the other
        // fetch.
        GameInfo gameInfo = GameAppManager.getInstance().getGameInfo(pkg);
        if (gameInfo != null && !TextUtils.isEmpty(gameInfo.getGameDownloadUrl())) {
            LogUtils.logInfo(TAG, "fetch mainRPk by GameInfo...");
            // The first-download option serves both as the report option passed to the listener
            // and as the preload test below.
            String downOption = GameLaunchParamManager.getInstance().getFirstDlByOption(pkg);
            Source source = GameDistributionManager.getInstance().getInstallSource(pkg);
            if (null == source) {
                source = new Source();
            }

            GameHybridPerformance rpkPerformance = GameHybridPerformanceManager.getDefault().getPerformanceByPkgName(pkg);
            rpkPerformance.fsRPKDownloadTimeStart = System.nanoTime();
            CountDownLatch countDownLatch = new CountDownLatch(1);

            RpkDownloadListener callback = new RpkDownloadListener(countDownLatch, pkg, destPath, source, downOption);
            String gameDownloadUrl = gameInfo.getGameDownloadUrl();
            GameConfig gameConfig = GameConfig.getInstance();

            boolean isGameZip = gameConfig.getBoolean("openGameRpkZstd", false);
            LogUtils.logInfo(TAG, "fetch game is zstd url gameConfig " + isGameZip);
            // Same rule as in the other fetch: the compressed url is used only when GameInfo has
            // zstd info with a non-empty url and openGameRpkZstd is on.
            final String gameZipUrl = (gameInfo.getZstdInfo() == null || TextUtils.isEmpty(gameInfo.getZstdInfo().compressUrl) || !isGameZip) ? "" : gameInfo.getZstdInfo().compressUrl;
            // Uses a different temp suffix from the other fetch, so the two paths never write the
            // same temp file for one destPath. The listener still renames it to destPath.
            File tempFile = new File(destPath + "_tempRPk");
            boolean isArtificial = "batch_cache".equals(source.getType());
            DownloadManager2.createBuilder().
                    url(gameDownloadUrl).
                    compressUrl(gameZipUrl).savePath(tempFile.getAbsolutePath())
                    .domain("downloads.example").
                    listener(callback).
                    type(2).
                    resumable(isArtificial).
                    overwrite(true).build()

                    .start();
            boolean isPreload = "2".equals(downOption);
            ReportHelper.reportDownload(pkg, GameDistributionManager.getInstance().getInstallSource(pkg), isPreload);
            LogUtils.logInfo(TAG, "GameInfo....start download and await! packageName = "
                    + pkg + ", downloadUrl = " + gameDownloadUrl);
            try {
                // Blocks until RpkDownloadListener releases the latch. This path sends no monitor
                // download report after the wait.
                countDownLatch.await();
            } catch (InterruptedException e) {
                LogUtils.logError(TAG, " GameInfo download countDownLatch exception: packageName = " + pkg, e);
            }

            LogUtils.logInfo(TAG, "GameInfo....download end time:" + System.currentTimeMillis());

            return callback.success ? 0 : 10000004;
        }
        return 500;
    }

    /**
     * 重新拉取详情信息，以在预览页面能去到正确的预览信息
     */
    @Override
    public int updateGameItemByDetailInfo(String pkg, GameDistributionService.PreviewInfoListener listener) {
        // Always makes a fresh detail request and caches it with putCallback, so a later
        // four-argument fetch for pkg uses it instead of asking the server again. Returns 0 on
        // success, 100000015 for a non-game, 10000008 for a failed update or bad JSON, or a
        // CacheException code.
        LogUtils.logInfo(TAG, "updateGameItemByDetailInfo GameInfo...  packageName:" + pkg);
        // The first-download option is used as the report type for both the success report and the
        // failure reports.
        String type = GameLaunchParamManager.getInstance().getFirstDlByOption(pkg);
        Source source = GameDistributionManager.getInstance().getInstallSource(pkg);
        if (null == source) {
            source = new Source();
        }

        GameHybridPerformance rpkPerformance = GameHybridPerformanceManager.getDefault().getPerformanceByPkgName(pkg);

        rpkPerformance.fsRPKDetailReqStart = System.nanoTime();
        try {
            LoadResult<String> loadResult = getDetailInfo(pkg, listener);
            checkRpkLoad(pkg, loadResult);
            JSONObject jsonObject = new JSONObject(loadResult.getData());
            //缓存请求结果
            CallbackRegistry.getInstance().putCallback(pkg, loadResult);
            // An absent appType defaults to 1 here, so a missing field counts as not a game. This
            // return sends no report and does not notify the listener.
            int appType = jsonObject.optInt("appType", 1);
            if (2 != appType) {//not game
                return 100000015;
            }
            GameItem appItem = GameItem.generateGameItem(jsonObject);
            // Runs the server-status and download-url checks before the item update, so a sold-out
            // or incompatible package is never written.
            checkRpkInfo(pkg, loadResult);
            if (GameAppManager.getInstance().updateGameItem(appItem) == null) {
                return 10000008;
            }
            if (jsonObject.has("levelPic")) {
                String rightAgeIconUrl = jsonObject.optString("levelPic", "");
                LogUtils.logInfo(TAG, "updateGameItemByDetailInfo rightAgeIcon :" + rightAgeIconUrl);
                // Here the icon url is stored under pkg itself, not the item's package name.
                MMKV platformMMKV = GameMMKVStore.getPlatformMMKVByContext(context, pkg);
                platformMMKV.encode("game_right_age_icon", rightAgeIconUrl);
            }
            rpkPerformance.fsRPKDetailReqEnd = System.nanoTime();
            rpkPerformance.saveDetailTime();
            LogUtils.logInfo(TAG, "GameInfo detail end time:" + System.currentTimeMillis());
            GameLauncherReportHelper.reportDetailResult(context, pkg, source.getPackageName(), source.getType(), type, true, 0);

            PreviewInfo previewInfo = new PreviewInfo();
            previewInfo.setId(pkg);
            previewInfo.setIconUrl(appItem.getServerIconUrl());
            previewInfo.setName(appItem.getAppName());
            previewInfo.setSimpleDesc(appItem.getSimpleDesc());
            previewInfo.setVersion(appItem.getVersion());
      /* check is game */
            if (appItem.getServerIconUrl() != null) {
                previewInfo.setDevOrientation(appItem.getDeviceOrientation());
                previewInfo.setIsGame(true);
                // The listener is called with no null check on this path, so it must not be null
                // when the item has an icon url.
                listener.onPreviewInfo(pkg, previewInfo);
                LogUtils.logInfo(TAG, "GameInfo previewInfo end time:" + System.currentTimeMillis());
            }
            return 0;
        } catch (JSONException e) {
            LogUtils.logError(TAG, "GameInfo loadGameResult is not json!", e);
            GameLauncherReportHelper.reportDetailResult(context, pkg, source.getPackageName(), source.getType(), type, false, 10000008);
            return 10000008;
        } catch (CacheException e) {
            LogUtils.logError(TAG, "GameInfo getDetailInfo fail!", e);
            GameLauncherReportHelper.reportDetailResult(context, pkg, source.getPackageName(), source.getType(), type, false, e.getErrorCode());
            return e.getErrorCode();
        }

    }


    /**
     * hybrid 详情信息相关数据接口
     *
     * @param pkg packageName
     * @return LoadResult
     * @throws CacheException cache exception
     */
    @Override
    public LoadResult<String> getDetailInfo(final String pkg, GameDistributionService.PreviewInfoListener listener) throws CacheException {
        // Asks the game server first, unless enableGameRpkServer (default true) is off. It falls
        // back to the hybrid server when the game server fails or any step on its result throws.
        // Results from both servers pass checkRpkLoad and checkRpkInfo before being returned.
        // Errors from the fallback propagate to the caller as CacheException.
        GameAppManager.getInstance().getGameItem(pkg);

        if (!GameConfig.getInstance().getBoolean("enableGameRpkServer", true)) {
            return getHybridDetailInfo(pkg, listener);
        }
        LogUtils.logInfo(TAG, "getDetailInfo by GameServer...");

        // Request parameters are the package name and a fixed apiVersion of "1".
        DataLoader2<String> downloadUrlLoader = new AutoRetryDataLoader<>(context, 0, true);
        Map<String, String> params = new HashMap<>();
        params.put("rpkPkg", pkg);
        params.put("apiVersion", "1");
        LoadResult<String> result = downloadUrlLoader.loadSync("https://games.example/api/engine/rpk/download", params, new DistributionParser());
        if (result != null && result.getCode() == 0) {
            try {
                // For a virtual package the returned JSON is rewritten so its virtualPkg field
                // equals pkg, and the result's data is replaced. Later parsing then sees the
                // virtual name.
                if (GameVirtualPkgManager.getInstance().isVirtualPkg(pkg)) {
                    JSONObject jsonRPKResult = new JSONObject(result.getData());
                    if (!TextUtils.equals(jsonRPKResult.optString("virtualPkg", ""), pkg)) {
                        jsonRPKResult.put("virtualPkg", pkg);
                        result.setData(jsonRPKResult.toString());
                    }
                }
                // A CacheException from these checks, such as sold out or a new package, is caught
                // by the broad catch below and retried on the hybrid server. For a new package the
                // NewPackageCallback can therefore fire once for each server.
                checkRpkLoad(pkg, result);
                checkRpkInfo(pkg, result);
                // Clears the game_has_sold_out key, which is separate from the game_sold_out_state
                // key that checkServerStatus maintains.
                GameMMKVStore.getPlatformMMKVByContext(context, pkg).encode("game_has_sold_out", false);
                // Runs in the background and swallows its own errors, so it never changes this
                // method's result.
                updateUnityGame(context, pkg, result);
            } catch (Exception e1) {
                LogUtils.logError(TAG, "loadGameResult getDetailInfo GameServer failed：", e1);
                LoadResult<String> hybridResult = getHybridDetailInfo(pkg, listener);
                checkRpkLoad(pkg, hybridResult);
                checkRpkInfo(pkg, hybridResult);
                GameMMKVStore.getPlatformMMKVByContext(context, pkg).encode("game_has_sold_out", false);
                return hybridResult;
            }
            GameMMKVStore.getPlatformMMKVByContext(context, pkg).encode("game_has_sold_out", false);
            return result;
        } else {
            // A null result or non-zero code is reported as frame error 21 with any error message.
            // The hybrid result's checks then decide the outcome, and this branch does not reset
            // game_has_sold_out.
            LogUtils.logWtf(TAG, "loadGameResult getDetailInfo GameServer failed：" + (result == null ? "null" : String.valueOf(result.getCode())));
            String msg = (result == null || result.getError() == null) ? null : result.getError().getMessage();
            GameResLoadReportHelper.getInstance().reportFrameErrorDetail(21, msg);
            LoadResult<String> hybridResult = getHybridDetailInfo(pkg, listener);
            checkRpkLoad(pkg, hybridResult);
            checkRpkInfo(pkg, hybridResult);
            return hybridResult;
        }
    }

    /**
     * hybrid 详情信息相关数据接口
     *
     * @param pkg packageName
     * @return LoadResult
     * @throws CacheException cache exception
     */
    public LoadResult<String> getHybridDetailInfo(final String pkg, GameDistributionService.PreviewInfoListener listener) throws CacheException {

        // Queries the hybrid server and returns its result only when the code is 0; it runs no
        // checks itself. The game id is sent as rpkId, or -1 when no item is stored for pkg.
        GameItem gameItem = GameAppManager.getInstance().getGameItem(pkg);
        LogUtils.logInfo(TAG, "GameServer retry getHybridDetailInfo by hybridServer...");

        DataLoader2<String> downloadUrlLoader = new AutoRetryDataLoader<>(context, true);
        Map<String, String> params = new HashMap<>();
        params.put("rpkPkg", pkg);
        params.put("rpkId", String.valueOf(null == gameItem ? -1L : gameItem.getId()));
        LoadResult<String> result = downloadUrlLoader.loadSync(ApiUrls.downloadUrl, params, new DistributionParser());
        if (result != null && result.getCode() == 0) {
            return result;
        } else {
            LogUtils.logWtf(TAG, "loadGameResult URL_DETAIL fail! ResultCode：" + (result == null ? null : result.getCode()));
            //exception throw to tell cache failed
            String msg = (result == null || result.getError() == null) ? null : result.getError().getMessage();
            GameResLoadReportHelper.getInstance().reportFrameErrorDetail(22, msg);
            // A null result becomes CacheException 10000008. Otherwise the server's own code is
            // thrown, with its response data as the message.
            if (result == null) {
                throw new CacheException(10000008, "fetch rpk detail info failed.");
            }
            throw new CacheException(result.getCode(), result.getData());
        }
    }

    @Override
    public ServerSettings getServerSettings(String pkg) {
        return null;
    }

    @Override
    public String getDestFilePath() {
        return destFilePath;
    }

    @Override
    public InputStream fetch(String pkg) throws CacheException {
        // Streaming variant: it needs a stored item with both a download url and a package name
        // and returns null otherwise. The caller owns the returned stream and must close it.
        final GameItem gameItem = GameAppManager.getInstance().getGameItem(pkg);
        if (gameItem != null && !TextUtils.isEmpty(gameItem.getDownloadUrl())
                && !TextUtils.isEmpty(gameItem.getPackageName())) {
            return downloadRpkStream(gameItem);
        }
        return null;
    }


    /**
     * Posts a background task that tags the package's engine version as "unity" only when no
     * version is stored yet and the detail JSON has unityGame equal to 1, so an existing value is
     * never overwritten.
     */
    private void updateUnityGame(final Context context, final String pkg, final LoadResult<String> loadResult) {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (context == null || TextUtils.isEmpty(pkg) || loadResult == null
                            || loadResult.getData() == null) {
                        return;
                    }
                    String gameEngineVersion = GameMMKVStore.getPlatformMMKVByContext(context, pkg)
                            .decodeString("GAME_ENGINE_VERSION", "");
                    JSONObject rpkResult = new JSONObject(loadResult.getData());
                    if (TextUtils.isEmpty(gameEngineVersion) && rpkResult.optInt("unityGame", 0) == 1) {
                        LogUtils.logInfo(TAG, "updateUnityGame...");
                        GameMMKVStore.getPlatformMMKVByContext(context, pkg)
                                .encode("GAME_ENGINE_VERSION", "unity");
                    }
                    // -1 marks a missing low_total_memory value. Only then is the runtime report
                    // helper asked for used memory.
                    long lowMemory = MMKVUtils.getDefaultMMKV().decodeLong("low_total_memory", -1L);
                    if (lowMemory == -1) {
                        GameRuntimeReportHelper.getInstance().setContext(context);
                        GameRuntimeReportHelper.getInstance().getUsedMemory();
                    }
                } catch (Exception e) {
                    LogUtils.logError(TAG, "updateUnityGame failed" , e);
                }
            }
        });
    }

    /**
     * Determine whether the installed application has app need update
     *
     * @param packageName Installed application package name
     * @return Return application status name
     */
    @Override
    public boolean needUpdate(String packageName) {
        // True when the stored item has an update or names a new package. isInstalled is only
        // logged. A package with no stored item gives false.
        boolean isNeedUpdate = false;
        GameItem gameItem = GameAppManager.getInstance().getGameItem(packageName);
        if (gameItem != null) {
            boolean isInstalled = gameItem.isInstalled();
            boolean hasUpdate = gameItem.hasUpdate();
            String newPackage = gameItem.getNewPackageName();
            LogUtils.logInfo(TAG, "needUpdate, isInstalled = " + isInstalled +
                    ", hasUpdate = " + hasUpdate + ", newPackage = " + newPackage);
            isNeedUpdate = hasUpdate || !TextUtils.isEmpty(newPackage);
        }
        return isNeedUpdate;
    }

    /**
     * Download RPK using http or https
     *
     * @return Input stream of downloading data
     */
    private InputStream downloadRpkStream(GameItem gameItem) throws CacheException {
        // Opens an HTTP connection to the item's package url and returns its body stream after a
        // 2xx status, leaving the connection open for the caller to read. Each failure becomes a
        // CacheException with its own code.
        if (null == gameItem) {
            LogUtils.logWtf(TAG, "download fail, appItem is null!");
            throw new CacheException(10000008, "download fail, appItem not exist!");
        }

        String packageName = gameItem.getPackageName();
        Source source = GameDistributionManager.getInstance().getInstallSource(packageName);
        // The url comes from getRpkDownloadUrl, not the getDownloadUrl that fetch(pkg) checked, so
        // it can still be empty here. That case throws 100000012.
        String downloadUrl = GameAppManager.getInstance().getRpkDownloadUrl(gameItem);
        if (TextUtils.isEmpty(downloadUrl)) {
            LogUtils.logWtf(TAG, "downloadUrl is null!");
            throw new CacheException(100000012, "download fail, appItem not exist!");
        }

        HttpURLConnection http = null;
        try {
            LogUtils.logInfo(TAG, "downloadRpkStream downloadUrl:" + downloadUrl);
            http = (HttpURLConnection) new URL(downloadUrl).openConnection();
            int status = http.getResponseCode();
            // Any status outside 200 to 299 counts as failure. It is reported with 100000010 and
            // thrown as 10000004 carrying the HTTP response message.
            if (status >= 300 || status < 200) {
                GameLauncherReportHelper.reportDownloadResult(context, packageName, source.getPackageName(), source.getType(),
                        GameLaunchParamManager.getInstance().getFirstDlByOption(packageName), false, 100000010, true, false);
                throw new CacheException(10000004, http.getResponseMessage());
            }
            // The cached detail result is dropped once the server has answered successfully.
            CallbackRegistry.getInstance().removeCallback(packageName);
            GameHybridPerformance rpkPerformance = GameHybridPerformanceManager.getDefault().getPerformanceByPkgName(packageName);
            rpkPerformance.fsRPKDownloadTimeEnd = System.nanoTime();
            // Size is stored in KiB from the item's declared size, for example 5,242,880 bytes
            // gives 5120.
            rpkPerformance.fsRPKSize = gameItem.getSize() / 1024L;
            rpkPerformance.saveDownloadTime();
            return http.getInputStream();
        } catch (CacheException e) {
            if (http != null) {
                http.disconnect();
            }
            throw e;
        } catch (MalformedURLException e) {
            LogUtils.logError("DistributionProvider", "url connection failed.", e);
            throw new CacheException(10000009, "malformed url.");
        } catch (IOException e) {
            if (http != null) {
                http.disconnect();
            }
            LogUtils.logError("DistributionProvider", "io failed.", e);
            throw new CacheException(100000010, "io exception.");
        } catch (Exception e) {
            if (http != null) {
                http.disconnect();
            }
            LogUtils.logError("DistributionProvider", "download rpk stream failed", e);
            throw new CacheException(100000011, e.getMessage());
        }
    }

    public void setCallback(NewPackageCallback callback) {
        this.callback = callback;
    }


    /**
     * Turns the asynchronous download callbacks into the blocking result that fetch reads after
     * the latch. success and errorCode are written before countDown, and the latch makes those
     * writes visible to the waiting thread.
     */
    private class RpkDownloadListener implements DownloadListener2 {

        private boolean success = false;
        private CountDownLatch latch;
        private int errorCode;
        private String pkgName;
        private String destPath;
        private Source source;
        private String downloadOption;
        /**
         * Fraction last broadcast, starting at 0. It throttles progress broadcasts.
         */
        private float lastProgress;

        private RpkDownloadListener(CountDownLatch latch, String pkgName, String destPath, Source source, String downloadOption) {
            this.latch = latch;
            this.pkgName = pkgName;
            this.destPath = destPath;
            this.source = source;
            this.downloadOption = downloadOption;
        }

        @Override
        public void onDownloadSuccess(DownloadTask taskInfo) {
            // Records "1" or "0" for the package from taskInfo.isValid().
            GameLaunchParamManager.getInstance().setRpkCompressType(pkgName, taskInfo.isValid() ? "1" : "0");
            LogUtils.logWarning(TAG, "onDownloadSucceed, pkgName = " + pkgName);
            File file = new File(taskInfo.getPath());
            // The size is read from the temp file before the rename moves it.
            final long size = file.length();

            File destFile = new File(destPath);
            // A missing temp file fails with report code 100000010. errorCode stays 0, so fetch
            // returns 10000004.
            if (!file.exists()) {
                success = false;
                latch.countDown();
                GameLauncherReportHelper.reportDownloadResult(context, pkgName, source.getPackageName(), source.getType(),
                        downloadOption, false, 100000010, false, taskInfo.isValid());
                return;
            }

            // The rename publishes the file at destPath. The latch is released before the timing
            // and report bookkeeping, so fetch may continue while that work runs.
            if (file.renameTo(destFile)) {
                success = true;
                latch.countDown();
                CallbackRegistry.getInstance().removeCallback(pkgName);
                GameHybridPerformance rpkPerformance = GameHybridPerformanceManager.getDefault()
                        .getPerformanceByPkgName(pkgName);
                rpkPerformance.fsRPKDownloadTimeEnd = System.nanoTime();
                rpkPerformance.fsRPKSize = size / 1024;
                rpkPerformance.saveDownloadTime();
                GameLauncherReportHelper.reportDownloadResult(context, pkgName, source.getPackageName(), source.getType(),
                        downloadOption, true, 0, false, taskInfo.isValid());
            } else {
                success = false;
                latch.countDown();
                GameLauncherReportHelper.reportDownloadResult(context, pkgName, source.getPackageName(), source.getType(),
                        downloadOption, false, 100000010, false, taskInfo.isValid());
            }
        }

        @Override
        public void onDownloadFailed(DownloadTask taskInfo, int errorCode, String message) {
            // When taskInfo.isValid(), a failure is retried with the url stored in the task's name
            // at the same path, and this listener is reused. The latch is not released, so fetch
            // keeps waiting for the retry's own outcome.
            if (taskInfo.isValid()) {
                // zstd download failed: retry with the plain rpk url
                LogUtils.logWtf(TAG, "zstd rpk onDownloadFailed, pkgName = " + pkgName +
                        " , code = " + errorCode + " msg = ");
                DownloadManager2.createBuilder().
                        url(taskInfo.getName()).
                        savePath(taskInfo.getPath()).
                        domain("downloads.example").
                        listener(this).
                        type(2).
                        resumable(taskInfo.isResumable()).
                        overwrite(true).build().start();
                GameLauncherReportHelper.reportDownloadResult(context, pkgName, source.getPackageName(), source.getType(),
                        downloadOption, false, errorCode, false, taskInfo.isValid());
                return;
            }

            LogUtils.logWtf(TAG, "onDownloadFailed, pkgName = " + pkgName +
                    " , code = " + errorCode + " msg = ");
            success = false;
            // Only this branch stores the failure code that fetch logs and reports after the wait.
            this.errorCode = errorCode;
            latch.countDown();
            GameLauncherReportHelper.reportDownloadResult(context, pkgName, source.getPackageName(), source.getType(),
                    downloadOption, false, errorCode, false, taskInfo.isValid());
            HashMap<String, String> result = new HashMap<>();
            result.put("err_code", String.valueOf(errorCode));
            GameResLoadReportHelper.getInstance().reportFrameErrorDetail(1, message, result);
        }

        @Override
        public void onDownloadProgress(DownloadTask taskInfo, long current, long total) {
            // Progress is current over total, or 0 when total is 0. It is broadcast when it has
            // grown by at least 0.3 since the last broadcast or reaches 1.0. For example, 0.31 is
            // sent, 0.5 is not, 0.62 is sent and 1.0 is sent.
            float progress = (total == 0 ? 0 : current / (float) total);
            if ((progress - lastProgress) >= 0.3 || progress == 1.0f) {
                lastProgress = progress;
                GameDistributionManager.getInstance().sendDownloadProgressBroadcast(pkgName, progress);
            }
            LogUtils.logInfo(TAG, "onDownloadSizeChanged, pkgName = " + pkgName +
                    ", downloadProgress = " + (int) (progress * 100) + "%");
        }

        @Override
        public void onDownloadCancelled(DownloadTask taskInfo) {
            // A cancel fails the download with report code 100000011 while errorCode stays 0.
            LogUtils.logWtf(TAG, "onDownloadCancelled, pkgName = " + pkgName);
            success = false;
            latch.countDown();
            GameLauncherReportHelper.reportDownloadResult(context, pkgName, source.getPackageName(), source.getType(),
                    downloadOption, false, 100000011, false, taskInfo.isValid());
        }
    }


    /**
     * Bad JSON is only logged and leaves the item null. validateRpkItem then throws with the load
     * result's code.
     */
    private void checkRpkLoad(String packageName, LoadResult<String> loadResult) throws CacheException {
        GameItem gameItem = null;

        try {
            gameItem = GameItem.generateGameItem(new JSONObject(loadResult.getData()));
        } catch (JSONException e) {
            LogUtils.logError(TAG, "checkRpkLoadError " , e);
        }

        validateRpkItem(packageName, loadResult, gameItem);
    }

    /**
     * Checks run in order: no item, an empty package name or server status -3, a replacement
     * package, then a name mismatch. Because the replacement case comes first, a result naming a
     * new package is not reported as a mismatch.
     */
    private void validateRpkItem(String packageName, LoadResult<String> loadResult, GameItem gameItem) throws CacheException {
        if (null == gameItem) {
            LogUtils.logWtf(TAG, "fetch failed, result is null! packageName = " + packageName + ", result code = " + loadResult.getCode());
            throw new CacheException(loadResult.getCode(), "fetch rpk download info failed.");
        }
        if (TextUtils.isEmpty(gameItem.getPackageName()) || gameItem.getServerStatus() == -3) {
            LogUtils.logWtf(TAG, "fetch failed, server tells package not exist! packageName = " + packageName);
            throw new CacheException(10000008, "package not exist on server!");
        }
        if (!TextUtils.isEmpty(gameItem.getNewPackageName())) {
            LogUtils.logWarning(TAG, "download new pkg, pkg " + packageName + " has new pkg updated, newPackageName = " + gameItem.getNewPackageName());
            // The item carrying the new package name is stored and the callback notified before
            // the load fails with 10000007.
            GameAppManager.getInstance().updateGameItem(gameItem);
            if (null != callback) {
                callback.onNewPackage(context, packageName, gameItem.getNewPackageName(), "",
                        GameDistributionManager.getInstance().getInstallSource(packageName), null);
            }

            throw new CacheException(10000007, "download new package.");
        }
        // A different package name is accepted only when the requested name is a virtual package.
        // Otherwise the mismatch is reported and the load fails with 10000001.
        if (!packageName.equals(gameItem.getPackageName()) && !GameVirtualPkgManager.getInstance().isVirtualPkg(packageName)) {
            LogUtils.logWtf(TAG, "fetch failed, pkg mismatched! packageName = " + packageName + ", resultPkg = " + gameItem.getPackageName());
            try {
                ReportFailMessageHelper.reportLoadRpkInfoFailed(context, 10000001,
                        packageName, gameItem.toJson(), loadResult, null);

            } catch (JSONException e) {
                LogUtils.logWtf(TAG, "app toJson error result:" + gameItem);
            }
            throw new CacheException(10000001, "pkg mismatched");
        }
    }

    /**
     * Unreadable or empty detail fails with 301, tagged in the frame-error report as 31 for bad
     * JSON and 32 for a null item. A usable item goes on to the server-status check.
     */
    private void checkRpkInfo(String packageName, LoadResult<String> loadResult) throws CacheException {
        GameItem gameItem = null;

        try {
            gameItem = GameItem.generateGameItem(new JSONObject(loadResult.getData()));
        } catch (JSONException e) {
            LogUtils.logError(TAG, "checkRpkInfoError ", e);
            GameResLoadReportHelper.getInstance().reportFrameErrorDetail(31, e.getMessage());
            throw new CacheException(301, "package unavailable.");
        }

        if (null == gameItem) {
            LogUtils.logWtf(TAG, "checkRpkInfoError result is null");
            GameResLoadReportHelper.getInstance().reportFrameErrorDetail(32, null);
            throw new CacheException(301, "package unavailable.");
        }
        checkServerStatus(packageName, loadResult, gameItem);
    }


    private void checkServerStatus(String packageName, LoadResult<String> loadResult, GameItem gameItem) throws CacheException {
        int serverStatus = gameItem.getServerStatus();
        // Status 0 clears the sold-out flag and -1 sets it, both through WorkerThread.runMMKV. -2
        // fails with 111. Any other value falls through to the url check.
        switch (serverStatus) {
            case 0:
                WorkerThread.runMMKV(() -> clearSoldOutState(packageName));
                break;
            case -1:
                LogUtils.logWtf(TAG, "fetch failed, pkg is sold out! packageName = " + packageName);
                WorkerThread.runMMKV(() -> markSoldOut(packageName));
                ReportHelper.reportTraceImediateEvent("000|001|02|022", 1, null);
                Source source = GameDistributionManager.getInstance().getInstallSource(packageName);
                // A sold-out package still loads only if the source exists, soldOutSourceLoad
                // matches its type against "all", and the launch is a hybrid launch. For example,
                // a null source gives 301.
                if (source == null || !GameConfig.isValueMatched("soldOutSourceLoad", "all", source.getType()) || !GameLaunchParamManager.getInstance().isHybridLaunch(packageName)) {
                    throw new CacheException(301, "package unavailable.");
                }
                break;
            case -2:
                LogUtils.logWtf(TAG, "fetch failed, server tells platform not compat! packageName = " + packageName);
                throw new CacheException(111, "package incompatible.");
        }

        // Runs for every status that did not throw, so an empty download url fails with 10000003
        // even for a package allowed through while sold out.
        if (TextUtils.isEmpty(gameItem.getDownloadUrl())) {
            LogUtils.logWtf(TAG, "fetch failed, download url is null! packageName = " + packageName);

            try {
                ReportFailMessageHelper.reportLoadRpkInfoFailed(context, 10000003,
                        packageName, gameItem.toJson(), loadResult, null);
            } catch (JSONException e) {
                LogUtils.logWtf(TAG, "app toJson error result:" + gameItem);
            }
            throw new CacheException(10000003, "download url is null");
        }
    }

    private void markSoldOut(String packageName) {
        GameMMKVStore.getPlatformMMKVByContext(context, packageName).encode("game_sold_out_state", true);
    }

    /**
     * Reads before writing, so nothing is written when the flag is already false.
     */
    private void clearSoldOutState(String packageName) {
        MMKV mmkv = GameMMKVStore.getPlatformMMKVByContext(context, packageName);
        boolean soldOut = mmkv.decodeBool("game_sold_out_state", false);
        if (soldOut) {
            mmkv.encode("game_sold_out_state", false);
        }
    }
}
