/*
 * Fetches a game package for a card launch and returns an int status. Detail info comes either
 * from CallbackRegistry, where an earlier fetch cached it, or from the network, with the game
 * server tried first and the hybrid server as fallback. The detail is validated in two stages:
 * checkRpkLoadError checks that the package exists, whether it was renamed and that its name
 * matches, and checkRpkInfoError checks server status and the download URL. Preview info then goes
 * to the listener, and the package downloads to a temporary file while the caller blocks on a
 * latch. RpkDownloadCallback releases that latch and renames the file into place.
 */
package com.vivo.hybrid.qgame.distribution;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.hybrid.common.CallbackRegistry;
import com.vivo.hybrid.common.DistributionParser;
import com.vivo.hybrid.common.data.ApiUrls;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.game.card.GameCardManager;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.runtime.analytics.ReportFailMessageHelper;
import com.vivo.hybrid.game.runtime.analytics.ReportHelper;
import com.vivo.hybrid.game.runtime.analytics.launch.GameLauncherReportHelper;
import com.vivo.hybrid.game.runtime.common.GameHybridPerformance;
import com.vivo.hybrid.game.runtime.common.GameHybridPerformanceManager;
import com.vivo.hybrid.game.runtime.distribution.GameCardDistributionProvider;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionService;
import com.vivo.hybrid.game.runtime.distribution.ServerSettings;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheException;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.GameCardUtils;
import com.vivo.hybrid.game.runtime.brivirel.common.utils.NetUtils;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.runtime.model.PreviewInfo;
import com.vivo.hybrid.game.utils.download.DownloadManager2;
import com.vivo.hybrid.game.utils.download2.DownloadListener2;
import com.vivo.hybrid.game.utils.download2.DownloadTask;
import com.vivo.hybrid.game.utils.net.AutoRetryDataLoader;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Status codes are returned, not thrown: 0 means success, 300 means no network, and any other
 * value comes from the detail stage or is 10000004 for a failed download; the listener overload of
 * fetch blocks its thread until the download ends.
 */
public class GameCardDistributionProviderImpl implements GameCardDistributionProvider {
    private static final String TAG = "GameCardDistributionProviderImpl";

    /**
     * Read only in validateLoadResult; when null, a package switch reaches the caller only through
     * the 10000007 code that method throws.
     */
    private PackageUpdateCallback updateCallback; // 用于通知调用者，包名已经更换
    /**
     * Application context shared by network checks, loaders and reports; it stays null if the
     * constructor's lookup throws.
     */
    private Context context;
    /**
     * Overwritten by every call to the listener overload of fetch and returned by getDestFilePath,
     * so it reflects only the latest call.
     */
    private String destFilePath;
    private Handler mainHandler;


    /**
     * Turns the asynchronous download into the blocking result of fetch: success, failure and
     * cancellation each count the latch down once, and fetch reads downloadSuccess and errorCode
     * after await returns; countDown happens-before await returning, so those writes are visible.
     */
    private class RpkDownloadCallback implements DownloadListener2 {
        private String packageName;
        private String destFilePath;
        private CountDownLatch downloadLatch;
        private boolean downloadSuccess = false;
        /**
         * Progress fraction of the last broadcast, starting at 0, used to throttle
         * onDownloadProgress.
         */
        private float lastProgress;
        private Source source;
        /**
         * Stays 0 unless onDownloadFailed runs, so success, a missing file and cancellation all
         * leave it at 0.
         */
        private int errorCode;
        private String reportSource;

        private RpkDownloadCallback(CountDownLatch latch, String packageName, String destFilePath, Source source, String reportSource) {
            this.downloadLatch = latch;
            this.packageName = packageName;
            this.destFilePath = destFilePath;
            this.source = source;
            this.reportSource = reportSource;
        }

        /**
         * Moves the finished temporary file to destFilePath; only a successful rename counts as
         * success, and a missing file or failed rename is reported with the same fixed failure
         * code.
         */
        @Override
        public void onDownloadSuccess(DownloadTask task) {
            LogUtils.logWarning(TAG, "onDownloadSucceed, pkgName = " + packageName);
            File rpkTempFile = new File(task.getPath());
            // Size is read before the rename, while the temporary path is still valid; File.length
            // gives 0 for a missing file.
            long fsRPKSize = rpkTempFile.length();
            File rpkFile = new File(destFilePath);
            if (!rpkTempFile.exists()) {
                downloadSuccess = false;
                downloadLatch.countDown();
                GameLauncherReportHelper.reportDownloadResult(context, packageName, source.getPackageName(), source.getType(),
                        reportSource, false, 100000010, false, false);
                return;
            }
            // Rename and downloadSuccess are set before countDown, so the file is already in place
            // when fetch resumes.
            if (rpkTempFile.renameTo(rpkFile)) {
                downloadSuccess = true;
                downloadLatch.countDown();
                // Clearing the cached detail means the next fetch for this package asks the server
                // again instead of reusing the stored result.
                CallbackRegistry.getInstance().removeCallback(packageName);
                GameHybridPerformance performance = GameHybridPerformanceManager.getDefault().getPerformanceByPkgName(packageName);
                performance.fsRPKDownloadTimeEnd = System.nanoTime();
                // Stored in KiB by integer division, e.g. 2,500,000 bytes gives 2441.
                performance.fsRPKSize = fsRPKSize / 1024;
                performance.saveDownloadTime();
                GameLauncherReportHelper.reportDownloadResult(context, packageName, source.getPackageName(), source.getType(),
                        reportSource, true, 0, false, false);
            } else {
                downloadSuccess = false;
                downloadLatch.countDown();
                GameLauncherReportHelper.reportDownloadResult(context, packageName, source.getPackageName(), source.getType(),
                        reportSource, false, 100000010, false, false);
            }
        }

        @Override
        public void onDownloadFailed(DownloadTask task, int status, String msg) {
            LogUtils.logWtf(TAG, "onDownloadFailed, pkgName = " + packageName + " , code = " + status + " msg = ");
            downloadSuccess = false;
            errorCode = status;
            downloadLatch.countDown();
            GameLauncherReportHelper.reportDownloadResult(context, packageName, source.getPackageName(), source.getType(),
                    reportSource, false, status, false, false);
        }

        @Override
        public void onDownloadProgress(DownloadTask task, long downloadedSize, long totalBytes) {
            // When the total is unknown (0), progress is reported as 0 to avoid dividing by zero.
            float downloadProgress = totalBytes == 0 ? 0 : (float) downloadedSize / totalBytes;
            // Broadcasts only when progress advanced at least 0.3 since the last broadcast or
            // reached 1, e.g. 0.1 is skipped, 0.35 is sent, 0.6 is skipped, 0.66 is sent (0.31
            // past 0.35), 1.0 is sent.
            if (downloadProgress - lastProgress >= 0.3 || downloadProgress == 1) {
                lastProgress = downloadProgress;
                GameDistributionManager.getInstance().sendDownloadProgressBroadcast(packageName, lastProgress);
            }
            LogUtils.logInfo(TAG, "onDownloadSizeChanged, pkgName = " + packageName
                    + ", downloadProgress = " + (int) (downloadProgress * 100) + "%");
        }

        /**
         * Cancellation counts as failure with its own fixed report code, but errorCode stays 0.
         */
        @Override
        public void onDownloadCancelled(DownloadTask task) {
            LogUtils.logWtf(TAG, "onDownloadCancelled, pkgName = " + packageName);
            downloadSuccess = false;
            downloadLatch.countDown();
            GameLauncherReportHelper.reportDownloadResult(context, packageName, source.getPackageName(), source.getType(),
                    reportSource, false, 100000011, false, false);
        }
    }

    /**
     * Told the old and new package names when the server reports a replacement package.
     */
    public interface PackageUpdateCallback {
        void onNewPackageUpdated(Context context, String pkg, String newPkg, String releaseType,
                                 Source source, Bundle extra);
    }

    /**
     * Failures are only logged, leaving context and mainHandler null.
     */
    public GameCardDistributionProviderImpl(final Context context) {
        try {
            this.context = context.getApplicationContext();
            mainHandler = new Handler(context.getMainLooper());
        } catch (Exception e) {
            LogUtils.logError(TAG, "init error ", e);
        }
    }

    /**
     * Runs on the caller's thread from detail lookup to the end of the download, so it can block
     * for the whole transfer.
     */
    @Override
    public int fetch(String fullPackage, String reportSource, String destFilePath,
                     GameDistributionService.PreviewInfoListener listener) {
        LogUtils.logInfo(TAG, "fetchRpkInputStream fullPackage: " + fullPackage);
        this.destFilePath = destFilePath;
        long startTime = System.currentTimeMillis();
        long startElapsedRealtime = SystemClock.elapsedRealtime();
        // Lookups and performance records use the real package name, while the install source is
        // looked up by the full string.
        String packageName = GameCardUtils.getRealPackageName(fullPackage);
        LoadResult<String> getDetailResult = null;
        LoadResult<String> loadGameResult = null;
        Source source = GameDistributionManager.getInstance().getInstallSource(fullPackage);
        // A blank Source keeps every later report call free of null checks.
        if (source == null) {
            source = new Source();
        }

        LogUtils.logInfo(TAG, "fetch start time:" + startTime);
        GameItem appItem = GameCardManager.getInstance().getAppItem(packageName);

        int netState = NetUtils.getConnectionType(context);
        // Without a connection it returns 300 before any request, cache change or report.
        if (netState <= 0) {
            return 300;
        }
        GameHybridPerformance headPerformance = GameHybridPerformanceManager.getDefault().getPerformanceByPkgName(packageName);
        GameItem appItem1;

        PreviewInfo previewInfo = new PreviewInfo();
        previewInfo.setId(packageName);

        // A detail result cached by an earlier fetch skips the network request and its timing
        // record.
        loadGameResult = CallbackRegistry.getInstance().getCallback(packageName);
        if (loadGameResult == null) {
            headPerformance.fsRPKDetailReqStart = System.nanoTime();
            try {
                getDetailResult = getDetailInfo(packageName, listener);
                // The first validation stage runs before caching, so a rejected result is never
                // stored.
                checkRpkLoadError(packageName, getDetailResult);
                JSONObject fullGameJson = new JSONObject(getDetailResult.getData());
                CallbackRegistry.getInstance().putCallback(packageName, getDetailResult);
                // appType defaults to 1; only 2 proceeds as a game. Otherwise the result is
                // already cached, the registry marks the package with 1, the listener gets a
                // non-game preview, and the thrown exception is caught below, which reports and
                // returns 100000015.
                if (2 == (fullGameJson.optInt("appType", 1))) {
                    appItem1 = GameItem.generateGameItem(fullGameJson);
                } else {
                    CallbackRegistry.getInstance().putInteger(packageName, 1);

                    previewInfo.setId(packageName);
                    previewInfo.setIsGame(false);
                    if (listener != null) {
                        listener.onPreviewInfo(packageName, previewInfo);
                    }

                    throw new CacheException(100000015, "previewInfo is app!");
                }
            } catch (JSONException e) {
                LogUtils.logError(TAG, "loadGameResult is not json!", e);
                GameLauncherReportHelper.reportDetailResult(context, packageName, source.getPackageName(), source.getType(),
                        reportSource, false, 10000008);
                return 10000008;
            } catch (CacheException e) {
                LogUtils.logError(TAG, "getDetailInfo fail!", e);
                GameLauncherReportHelper.reportDetailResult(context, packageName, source.getPackageName(), source.getType(),
                        reportSource, false, e.getErrorCode());
                return e.getErrorCode();
            }
            // Detail timing is saved only on this network path, never for cached results.
            headPerformance.fsRPKDetailReqEnd = System.nanoTime();
            headPerformance.saveDetailTime();
            LogUtils.logInfo(TAG, "detail end time:" + System.currentTimeMillis());
        } else {
            LogUtils.logInfo(TAG, "cacheLoadResult  has value! ");
            // The cached path re-runs the first validation stage but skips the appType check,
            // since only results that reached caching are stored.
            try {
                checkRpkLoadError(packageName, loadGameResult);
                JSONObject fullGameJson = new JSONObject(loadGameResult.getData());
                appItem1 = GameItem.generateGameItem(fullGameJson);
            } catch (JSONException e) {
                LogUtils.logError(TAG, " ", e);
                GameLauncherReportHelper.reportDetailResult(context, packageName, source.getPackageName(),
                        source.getType(), reportSource, false, 10000008);
                return 10000008;
            } catch (CacheException e) {
                GameLauncherReportHelper.reportDetailResult(context, packageName, source.getPackageName(),
                        source.getType(), reportSource, false, e.getErrorCode());
                return e.getErrorCode();
            }
        }

        // updateGameItem stores the parsed item and returns the item used later for the update
        // check; null aborts with 10000008.
        appItem = GameCardManager.getInstance().updateGameItem(appItem1);
        if (appItem == null) {
            LogUtils.logWtf(TAG, "appItem is null! packageName = " + packageName);
            GameLauncherReportHelper.reportDetailResult(context, packageName, source.getPackageName(), source.getType(),
                    reportSource, false, 10000008);
            return 10000008;
        }

        // The second validation stage runs on whichever result was used, cached or fresh.
        try {
            if (loadGameResult != null) {
                checkRpkInfoError(packageName, loadGameResult);
            } else {
                checkRpkInfoError(packageName, getDetailResult);
            }
        } catch (CacheException e) {
            GameLauncherReportHelper.reportDetailResult(context, packageName, source.getPackageName(), source.getType(),
                    reportSource, false, e.getErrorCode());
            return e.getErrorCode();
        }

        // An empty download URL also drops the cached detail, so the next call requests it again.
        if (appItem1 == null || TextUtils.isEmpty(appItem1.getDownloadUrl())) {
            LogUtils.logWtf(TAG, "loadGameResult URL_DETAIL fail! ResultCode：download URL is null");
            CallbackRegistry.getInstance().removeCallback(packageName);
            GameLauncherReportHelper.reportDetailResult(context, packageName, source.getPackageName(), source.getType(),
                    reportSource, false, 100000012);
            return 100000012;
        }

        // Success is reported only after both validation stages and the URL check pass.
        GameLauncherReportHelper.reportDetailResult(context, packageName, source.getPackageName(), source.getType(),
                reportSource, true, 0);

        previewInfo.setIconUrl(appItem1.getServerIconUrl());
        previewInfo.setName(appItem1.getAppName());
        previewInfo.setSimpleDesc(appItem1.getSimpleDesc());
        // The game preview goes to the listener only when the server returned an icon URL.
        if (appItem1 instanceof GameItem) {
            if (appItem1.getServerIconUrl() != null) {
                previewInfo.setDevOrientation(appItem1.getDeviceOrientation());
                previewInfo.setIsGame(true);
                if (listener != null) {
                    listener.onPreviewInfo(packageName, previewInfo);
                }
                LogUtils.logInfo(TAG, "previewInfo end time:" + System.currentTimeMillis());
            }
        }
        headPerformance.fsRPKDownloadTimeStart = System.nanoTime();


        String downloadUrl = appItem1.getDownloadUrl();
        CountDownLatch countDownLatch = new CountDownLatch(1);
        RpkDownloadCallback downloadCallback = new RpkDownloadCallback(countDownLatch, packageName,
                destFilePath, source, reportSource);

        // 先下载到临时文件，成功后再重命名为目标文件
        File rpkTempFile = new File(destFilePath + "_temp");
        // A leftover temporary file is removed before the download starts; a failed delete is only
        // logged.
        try {
            if (rpkTempFile.exists()) {
                rpkTempFile.delete();
            }
        } catch (Exception e) {
            LogUtils.logWtf(TAG, "delete file failed");
        }
        // Only the batch_cache source type downloads in resumable mode.
        boolean downloadResumable = TextUtils.equals("batch_cache", source.getType());
        DownloadManager2.createBuilder().setUrl(downloadUrl).setPath(rpkTempFile.getAbsolutePath())
                .setListener(downloadCallback).setResumable(downloadResumable).build().start();

        // Marks the download as an update when the stored item is installed and has an update.
        boolean isUpdate = appItem != null && appItem.isInstalled() && appItem.hasUpdate();
        ReportHelper.reportDownload(packageName, GameDistributionManager.getInstance().getInstallSource(packageName), isUpdate);
        LogUtils.logInfo(TAG, "start download and await! packageName = " + packageName + ", downloadUrl = " + appItem1.getDownloadUrl());
        try {
            // Waits for one of the callback's terminal events; on interruption the wait ends early
            // and the result is read from the callback fields as they stand.
            countDownLatch.await();
        } catch (InterruptedException e) {
            LogUtils.logError(TAG, "download countDownLatch exception: packageName = " + packageName, e);
        }
        LogUtils.logWarning(TAG, "download packageName = " + packageName + ", downloadSuccess = " + downloadCallback.downloadSuccess + ", status = " + downloadCallback.errorCode);
        ReportHelper.reportDownloadResult(packageName, GameDistributionManager.getInstance().getInstallSource(packageName), downloadCallback.downloadSuccess, downloadCallback.errorCode);
        long endElapsedRealtime = SystemClock.elapsedRealtime();
        // Duration uses elapsedRealtime, so wall-clock changes during the download do not skew it.
        ReportHelper.reportMonitorDownloadResult(packageName, isUpdate, downloadCallback.downloadSuccess, downloadCallback.errorCode,
                startTime, endElapsedRealtime - startElapsedRealtime);
        LogUtils.logInfo(TAG, "download end time:" + System.currentTimeMillis());
        // Any download failure, whatever its status, collapses to 10000004; the detailed status
        // only goes to the reports.
        return downloadCallback.downloadSuccess ? 0 : 10000004;
    }

    /**
     * Returns 0 without fetching; only the listener overload does the work.
     */
    @Override
    public int fetch(String fullPackage, String reportSource, String destFilePath) {
        return 0;
    }

    /**
     * Returns null without fetching.
     */
    @Override
    public InputStream fetch(String fullPackage) throws CacheException {
        return null;
    }

    /**
     * Tries the game server first when the enableGameRpkServer flag is on (default true); a
     * missing result or non-zero code falls back to getHybridDetailInfo, which throws when that
     * fails too.
     */
    @Override
    public LoadResult<String> getDetailInfo(String packageName, final GameDistributionService.PreviewInfoListener listener) throws CacheException {
        GameItem appItem = GameCardManager.getInstance().getAppItem(packageName);
        if (GameConfig.getInstance().getBoolean("enableGameRpkServer", true)) {
            // 优先获取游戏服务器下载地址
            String mServerUrl = "https://quickgame.example/api/engine/rpk/download"; // 主动下载分支游戏服务器
            DataLoader2 dataLoader = new AutoRetryDataLoader<String>(context, true);
            Map<String, String> params = new HashMap<>();
            params.put("rpkPkg", packageName);
            // An item not yet known locally sends rpkId -1.
            params.put("rpkId", String.valueOf(appItem == null ? -1 : appItem.getId()));

            // loadSync blocks until the loader returns, retries included.
            LoadResult<String> loadResult = dataLoader.loadSync(mServerUrl, params, new DistributionParser());
            if (loadResult != null && loadResult.getCode() == 0) {
                return loadResult;
            } else {
                LogUtils.logWtf(TAG, "loadGameResult getDetailInfo game server failed："
                        + (loadResult == null ? null : loadResult.getCode()));
                return getHybridDetailInfo(packageName, listener);
            }
        } else {
            return getHybridDetailInfo(packageName, listener);
        }
    }

    /**
     * Returns only a code-0 result; a null result throws 10000008, and any other result throws its
     * own code with its data as the message.
     */
    public LoadResult<String> getHybridDetailInfo(String packageName, final GameDistributionService.PreviewInfoListener listener) throws CacheException {
        GameItem appItem = GameCardManager.getInstance().getAppItem(packageName);
        LogUtils.logInfo(TAG, "getHybridDetailInfo hybridServer...");
        DataLoader2 dataLoader = new AutoRetryDataLoader<String>(context, true);
        String mUrl = ApiUrls.downloadUrl; //主动下载分支服务器
        Map<String, String> params = new HashMap<>();
        params.put("rpkPkg", packageName);
        params.put("rpkId", String.valueOf(appItem == null ? -1 : appItem.getId()));
        LoadResult<String> result = dataLoader.loadSync(mUrl, params, new DistributionParser());

        if (result != null && result.getCode() == 0) {
            return result;
        } else {
            LogUtils.logWtf(TAG, "loadGameResult URL_DETAIL fail! ResultCode：" + (result == null ? null : result.getCode()));
            if (result == null) {
                throw new CacheException(10000008, "fetch rpk detail info failed.");
            }
            throw new CacheException(result.getCode(), result.getData());
        }
    }

    @Override
    public String getDestFilePath() {
        return destFilePath;
    }

    /**
     * True when the stored item has an update or a replacement package name; isInstalled is only
     * logged, and an unknown package gives false.
     */
    @Override
    public boolean needUpdate(String packageName) {
        GameItem appItem = GameCardManager.getInstance().getAppItem(packageName);
        boolean needUpdate = false;
        if (appItem != null) {
            boolean isInstalled = appItem.isInstalled();
            boolean hasUpdate = appItem.hasUpdate();
            String newPackageName = appItem.getNewPackageName();
            LogUtils.logInfo(TAG, "needUpdate, isInstalled = " + isInstalled
                    + ", hasUpdate = " + hasUpdate + ", newPackage = " + newPackageName);
            needUpdate = hasUpdate || !TextUtils.isEmpty(newPackageName);
        }
        return needUpdate;
    }

    /**
     * Returns null.
     */
    @Override
    public ServerSettings getServerSettings(String packageName) {
        return null;
    }

    /**
     * 获取RPK信息CheckRPK信息
     * @param packageName 快应用的包名
     * @param loadResult LoadResult 对象，其 data 包含 JSON 格式的应用信息
     * @throws CacheException 如果检测到任何无效的内容，则抛出 CacheException 异常
     */
    private void checkRpkLoadError(String packageName, LoadResult<String> loadResult) throws CacheException {
        // A JSON parse failure leaves result null, so validateLoadResult throws with the load
        // result's own code instead of a parse error.
        GameItem result = null;
        try {
            JSONObject fullGameJson = new JSONObject(loadResult.getData());
            result = GameItem.generateGameItem(fullGameJson);

        } catch (JSONException e) {
            LogUtils.logError(TAG, "checkRpkLoadError ", e);
        }
        validateLoadResult(packageName, loadResult, result);
    }

    /**
     * Checks run in a fixed order: a null item throws the load code; an empty package or status -3
     * throws 10000008; a replacement package stores the item, notifies, and throws 10000007; only
     * then does a name mismatch report and throw 10000001, so a renamed package never reaches the
     * mismatch check.
     */
    private void validateLoadResult(String packageName, LoadResult<String> loadResult, GameItem appItem) throws CacheException {
        if (appItem == null) {
            LogUtils.logWtf(TAG, "fetch failed, result is null! packageName = " + packageName
                    + ", result code = " + loadResult.getCode());
            throw new CacheException(loadResult.getCode(), "fetch rpk download info failed.");
        }
        String resultPkg = appItem.getPackageName();
        String newPackage = appItem.getNewPackageName();

        if (TextUtils.isEmpty(resultPkg) || appItem.getServerStatus() == -3) {
            LogUtils.logWtf(TAG, "fetch failed, server tells package not exist! packageName = " + packageName);
            throw new CacheException(10000008, "package not exist on server!");
        }
        if (!TextUtils.isEmpty(newPackage)) {
            LogUtils.logWarning(TAG, "download new pkg, pkg " + packageName
                    + " has new pkg updated, newPackageName = " + newPackage);
            // Storing the item before throwing keeps its replacement name available to needUpdate
            // afterwards.
            GameCardManager.getInstance().updateGameItem(appItem);
            if (updateCallback != null) {
                updateCallback.onNewPackageUpdated(context, packageName, newPackage,
                        "", GameDistributionManager.getInstance().getInstallSource(packageName), null);
            }
            throw new CacheException(10000007, "download new package.");
        }

        if (!packageName.equals(resultPkg)) {
            LogUtils.logWtf(TAG, "fetch failed, pkg mismatched! packageName = " + packageName
                    + ", resultPkg = " + resultPkg);
            try {
                ReportFailMessageHelper.reportLoadRpkInfoFailed(context, 10000001, packageName, appItem.toJson(), loadResult, null);
            } catch (JSONException e) {
                LogUtils.logWtf(TAG, "app toJson error result:" + appItem);
            }

            throw new CacheException(10000001, "pkg mismatched");
        }
    }

    /**
     * 检测RPK信息
     * @param packageName 快应用的包名
     * @param loadResult LoadResult 对象，其 data 包含 JSON 格式的应用信息
     * @throws CacheException 如果检测到任何无效的内容，则抛出 CacheException 异常
     */
    private void checkRpkInfoError(String packageName, LoadResult<String> loadResult) throws CacheException {
        // Unlike the load check, a parse failure or null item here throws 301 directly.
        GameItem appItem = null;
        try {
            JSONObject fullGameJson = new JSONObject(loadResult.getData());
            appItem = GameItem.generateGameItem(fullGameJson);
        } catch (JSONException e) {
            LogUtils.logError(TAG, "checkRpkInfoError ", e);
            throw new CacheException(301, "package unavailable.");
        }
        if (appItem == null) {
            LogUtils.logWtf(TAG, "checkRpkInfoError result is null");
            throw new CacheException(301, "package unavailable.");
        }
        validateRpkInfo(packageName, loadResult, appItem);
    }

    /**
     * Order is platform incompatibility (-2, code 111), then sold out (-1, code 301, plus a trace
     * event), then an empty download URL (reported, code 10000003).
     */
    private void validateRpkInfo(String packageName, LoadResult<String> loadResult, GameItem appItem) throws CacheException {
        int serverStatus = appItem.getServerStatus();
        if (serverStatus == -2) {
            LogUtils.logWtf(TAG, "fetch failed, server tells platform not compat! packageName = " + packageName);
            throw new CacheException(111, "package incompatible.");
        }
        if (serverStatus == -1) {
            LogUtils.logWtf(TAG, "fetch failed, pkg is sold out! packageName = " + packageName);
            ReportHelper.reportTraceImediateEvent("000|001|02|022", 1, null);
            throw new CacheException(301, "package unavailable.");
        }
        if (TextUtils.isEmpty(appItem.getDownloadUrl())) {
            LogUtils.logWtf(TAG, "fetch failed, download url is null! packageName = " + packageName);
            try {
                ReportFailMessageHelper.reportLoadRpkInfoFailed(context, 10000003, packageName, appItem.toJson(), loadResult, null);
            } catch (JSONException e) {
                LogUtils.logWtf(TAG, "app toJson error result:" + appItem);
            }

            throw new CacheException(10000003, "download url is null");
        }
    }

    /**
     * Returns 0 without loading anything.
     */
    @Override
    public int updateGameItemByDetailInfo(String packageName, GameDistributionService.PreviewInfoListener listener) {
        return 0;
    }
}
