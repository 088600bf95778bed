/*
 * Resolves, checks and downloads packages for the distribution layer. fetchDistribution gets app
 * metadata from the server, or from a result already held in CallbackRegistry, and follows renamed
 * packages. It checks and caches the item in AppManager and returns an InstalledAppInfo that lists
 * the subpackages still to download. openRpkStream then opens the download stream through
 * downloadRpk and reports each outcome through a DownloadReporter. fetchDistribution also leaves
 * the parsed item in appCache, and the next getDistributionInfo for that package removes and uses
 * it instead of asking the server again.
 */
package org.dornetor.vivo.main.provider;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.hybrid.common.CallbackRegistry;
import com.vivo.hybrid.common.DistributionParser;
import com.vivo.hybrid.common.PerformanceInfo;
import com.vivo.hybrid.common.PerformanceManager;
import com.vivo.hybrid.common.data.ApiUrls;
import com.vivo.hybrid.common.data.ConnectionPreloader;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.report.FailReporter;
import com.vivo.hybrid.common.util.NetworkUtils;
import com.vivo.ic.NetUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.dornetor.cache.AppException;
import org.brivirel.cache.CacheStorage;
import org.dornetor.distribution.AppInfoResult;
import org.dornetor.distribution.DistributionCache;
import org.brivirel.distribution.DistributionManager;
import org.brivirel.distribution.DistributionProvider;
import org.dornetor.distribution.PackageConfig;
import org.dornetor.distribution.PackageInfo;
import org.dornetor.version.VersionManager;
import org.dornetor.model.SubPackageInfo;
import org.brivirel.runtime.ProviderManager;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.statistics.EventSink;
import org.dornetor.vivo.distribution.InstalledAppInfo;
import org.dornetor.vivo.distribution.ParcelableRecord;
import org.dornetor.vivo.main.LaunchDispatcher;
import org.dornetor.vivo.main.apps.AppItem;
import org.dornetor.vivo.main.apps.AppManager;
import org.dornetor.vivo.main.apps.OrientedAppItem;
import org.dornetor.vivo.main.apps.StandardAppItem;
import org.dornetor.vivo.main.upgrade.ReportHelper2;
import org.dornetor.vivo.main.upgrade.UpgradeStatsHelper;

/**
 * Implementation of DistributionProvider.
 */
public class DistributionProviderImpl implements DistributionProvider {

    private static final String TAG = "DistributionProviderImpl_plugin";

    /**
     * Receives the result of one stream open; an empty or null subpackageName means the whole
     * package rather than one subpackage.
     */
    public interface DownloadCallback {
        void onDownloadSucceed(String pkgName, String subpackageName);
        void onDownloadFailed(String pkgName, String subpackageName, int finalStatus, String message);
    }

    /**
     * Collects statistics for one download opened by openRpkStream. startTime is a wall-clock
     * value and realStartTime an elapsedRealtime value, so only realStartTime can give a duration.
     * isUpdate marks the download as an update rather than a first install.
     */
    private static class DownloadReporter implements DownloadCallback {
        /**
         * Changed only by whole-package outcomes; subpackage callbacks leave it untouched.
         */
        private boolean downloadSucceed = false;
        private long startTime;
        private long realStartTime;
        private boolean isUpdate;
        /**
         * Stays 0 unless a whole-package failure sets it, so a success report carries 0.
         */
        private int finalStatus;

        private DownloadReporter(long startTime, long realStartTime, boolean isUpdate) {
            this.startTime = startTime;
            this.realStartTime = realStartTime;
            this.isUpdate = isUpdate;
        }

        /**
         * The duration is elapsedRealtime minus realStartTime. It is read once for the report and
         * again for the log, so the two values can differ by a few milliseconds.
         */
        private void reportStatus(String pkgName) {
            ReportHelper2.reportInstallResult(pkgName, DistributionManager.getInstance().getDistributionInfo(pkgName),
                    isUpdate, downloadSucceed, finalStatus, startTime, SystemClock.elapsedRealtime() - realStartTime);
            SdkLogger.debug("ReportHelper", "mIsupdate = " + isUpdate + " mDownloadSuccess = "
                    + downloadSucceed + " mFinalStatus = " + finalStatus + " mStartTime = " + startTime + " mRealStartTime = "
                    + realStartTime + " duration = " + (SystemClock.elapsedRealtime() - realStartTime));
        }

        @Override
        public void onDownloadSucceed(String pkgName, String subpackageName) {
            SdkLogger.info(TAG, "onDownloadSucceed, pkgName = " + pkgName + ", subpackageName = " + subpackageName);
            // A subpackage outcome is reported on its own, and reportStatus is not called. Only
            // the "base" subpackage sets the end time in the performance record, so the download
            // time refers to that subpackage.
            if (!TextUtils.isEmpty(subpackageName)) {
                ReportHelper2.reportSubPackageDownload(pkgName, subpackageName, true, 0, "", isUpdate,
                        DistributionManager.getInstance().getDistributionInfo(pkgName));
                if ("base".equals(subpackageName)) {
                    PerformanceManager.getInstance().getRecord(pkgName).downloadEndTime = System.currentTimeMillis();
                } else {
                    SdkLogger.debug(TAG, "skip other subpackage download time");
                }
            } else {
                // A whole-package success is marked before reportStatus, which reads
                // downloadSucceed.
                downloadSucceed = true;
                reportStatus(pkgName);
                PerformanceManager.getInstance().getRecord(pkgName).downloadEndTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onDownloadFailed(String pkgName, String subpackageName, int finalStatus, String message) {
            SdkLogger.error(TAG, "onDownloadFailed, pkgName = "
                    + pkgName + ", subpackageName = " + subpackageName + " , finalStatus = " + finalStatus + " message = " + message);
            // A subpackage failure only sends the subpackage event; finalStatus is kept for
            // whole-package failures.
            if (!TextUtils.isEmpty(subpackageName)) {
                ReportHelper2.reportSubPackageDownload(pkgName, subpackageName, false, finalStatus, message, isUpdate,
                        DistributionManager.getInstance().getDistributionInfo(pkgName));
            } else {
                downloadSucceed = false;
                this.finalStatus = finalStatus;
                reportStatus(pkgName);
            }
        }
    }

    /**
     * The application context is kept, so the provider does not keep a reference to the context it
     * was built with.
     */
    private Context context;
    /**
     * Maps a package name to the item fetchDistribution parsed for it. getDistributionInfo removes
     * the entry, so each stored item is read at most once.
     */
    private ConcurrentHashMap<String, AppItem> appCache;

    public DistributionProviderImpl(Context context) {
        this.context = context.getApplicationContext();
        appCache = new ConcurrentHashMap<>();
    }

    /**
     * Treats a matching item's non-empty versionName as the package's new name and recurses until
     * it reaches a name whose item has no such value. For example, if A's item names B and B's
     * item names nothing, the result is B. If no item matches, the input comes back unchanged.
     */
    private String resolveNewPackage(String packageName) {
        // follow the chain of renamed packages to the latest package name
        for (AppItem item : AppManager.getInstance().getApps()) {
            if (item.getPackageName().equals(packageName) && !TextUtils.isEmpty(item.getVersionName())) {
                packageName = resolveNewPackage(item.getVersionName());
                break;
            }
        }
        return packageName;
    }

    private InputStream downloadRpk(PackageConfig distributionMeta, String subpackageName, DownloadCallback callback)
            throws AppException {
        // A package that already has an installed record counts as an update for every report sent
        // from this download.
        boolean isUpdate = CacheStorage.getInstance(context).getRecord(distributionMeta.getPackageName()).isInstalled();

        String packageName = distributionMeta.getPackageName();
        // A package without subpackages sends one download event. A split package sends its
        // package event only with the "base" subpackage, so other subpackages send nothing here.
        if (distributionMeta.getSubpackages() == null || distributionMeta.getSubpackages().isEmpty()) {
            ReportHelper2.reportDownloadEvent(packageName,
                    DistributionManager.getInstance().getDistributionInfo(packageName), isUpdate);
        } else if ("base".equals(subpackageName)) {
            ReportHelper2.reportPackageDownload(packageName,
                    DistributionManager.getInstance().getDistributionInfo(packageName), isUpdate, distributionMeta);
        }
        // Stays -1 if no HTTP status is ever read, for example when the preloaded fetch throws
        // first.
        int finalStatus = -1;
        HttpURLConnection connection = null;
        try {
            URL url = null;
            // A named subpackage must have its own URL. A missing one throws 100000013, which the
            // AppException catch below reports to the callback before rethrowing.
            if (!TextUtils.isEmpty(subpackageName)) {
                String downloadUrl = distributionMeta.getSubpackageUrl(subpackageName);
                if (downloadUrl == null) {
                    throw new AppException(100000013, "subpackage info not found for: pkg="
                            + distributionMeta.getPackageName() + ", subpackage=" + subpackageName);
                }
                url = new URL(downloadUrl);
            } else {
                // Passing null asks the config for the whole-package URL.
                url = new URL(distributionMeta.getSubpackageUrl(null));
            }
            // If a connection has been preloaded, the request goes through the OkHttp client. A
            // failed or empty response is closed and falls through to the failure section below,
            // with connection still null.
            if (ConnectionPreloader.isPreloaded()) {
                Response response = ConnectionPreloader.fetch(url.toString());
                finalStatus = response.code();
                if (response.isSuccessful()) {
                    InputStream is = response.body().byteStream();
                    // On success the open stream is returned to the caller, who must read and
                    // close it. Returning here skips the disconnect in the later finally block, so
                    // the connection stays open while the stream is read.
                    if (is != null) {
                        callback.onDownloadSucceed(packageName, subpackageName);
                        return is;
                    }
                }
                response.close();
            } else {
                connection = (HttpURLConnection) url.openConnection();
                // Connect and read time out after 10 seconds each.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                int httpStreamStatus = connection.getResponseCode();
                finalStatus = httpStreamStatus;
                // Only 2xx codes count as success. A redirect such as 302 or an error such as 404
                // goes to the failure section with that code as finalStatus.
                if (httpStreamStatus < 300 && httpStreamStatus >= 200) {
                    InputStream is = connection.getInputStream();
                    if (is != null) {
                        callback.onDownloadSucceed(packageName, subpackageName);
                        return is;
                    }
                }
            }
        } catch (MalformedURLException e) {
            SdkLogger.error(TAG, "url connection failed.", e);
            callback.onDownloadFailed(packageName, subpackageName, 10000009, e.toString());
            throw new AppException(10000009, "malformed url.");
        } catch (IOException e) {
            SdkLogger.error(TAG, "io failed.", e);
            if (connection != null) {
                connection.disconnect();
            }
            callback.onDownloadFailed(packageName, subpackageName, 100000010, e.toString());
            throw new AppException(100000010, "io exception.");
        } catch (AppException e) {
            SdkLogger.error(TAG, "download failed for cache exception", e);
            callback.onDownloadFailed(packageName, subpackageName, e.getCode(), e.getMessage());
            throw e;
        } catch (Exception e) {
            SdkLogger.error(TAG, "download rpk stream failed", e);
            if (connection != null) {
                connection.disconnect();
            }
            callback.onDownloadFailed(packageName, subpackageName, 100000011, e.toString());
            AppException appException = new AppException(100000011, e.getMessage());
            reportFailure(packageName, 100000011, appException);
            throw appException;
        }

        // Reached only when the HTTP status was not 2xx or no stream was returned. The message is
        // the server's response text, or a fixed text on the preloaded path. Both end in
        // AppException 10000004.
        String message = "";
        try {
            if (connection != null) {
                message = connection.getResponseMessage();
            } else {
                message = "Null of HttpURLConnection";
            }
            callback.onDownloadFailed(packageName, subpackageName, finalStatus, message);
            AppException appException = new AppException(10000004, message);
            reportFailure(packageName, 10000004, appException);
            throw appException;
        } catch (IOException ex) {
            SdkLogger.error(TAG, "getResponseMessage failed!");
            callback.onDownloadFailed(packageName, subpackageName, 100000012, ex.toString());
            throw new AppException(100000012, ex.getMessage());
        } finally {
            // Disconnects after each failure in this section. The AppException thrown above still
            // propagates after this block runs.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Only InstalledAppInfo configs carry the timing fields. Their install and update times hold
     * the wall-clock and elapsed-realtime starts that fetchDistribution stored, and isValid
     * becomes the update flag. Any other config is logged and gets null.
     */
    @Override
    public InputStream openRpkStream(PackageConfig distributionMeta, String subpackageName) throws AppException {
        if (distributionMeta instanceof InstalledAppInfo) {
            InstalledAppInfo appRecord = (InstalledAppInfo) distributionMeta;
            DownloadReporter reporter = new DownloadReporter(
                    appRecord.getInstallTime(), appRecord.getUpdateTime(), appRecord.isValid());
            return downloadRpk(distributionMeta, subpackageName, reporter);
        } else {
            SdkLogger.error(TAG, "distributionMeta is null or not vivo instance");
        }
        return null;
    }

    /**
     * Returns true only for an installed app that has a pending update flag, a new package name in
     * versionName, or a version code below the latest known one. For example, installed with code
     * 5 while the latest is 7 gives true.
     */
    @Override
    public boolean needUpdate(String packageName) {
        boolean result = false;
        AppItem appItem = AppManager.getInstance().getApp(packageName);
        if (appItem != null) {
            boolean isInstalled = appItem.isInstalled();
            boolean hasUpdate = appItem.isHasUpdate();
            String newPkgName = appItem.getVersionName();
            long versionCode = appItem.getVersionCode();
            long latestVersionCode = VersionManager.getInstance().getLatestVersionCode(packageName);
            boolean isVersionValid = versionCode >= latestVersionCode;
            SdkLogger.debug(TAG, "needUpdate, isInstalled = " + isInstalled + ", hasUpdate = " + hasUpdate
                    + ", newPackage = " + newPkgName + ", isVersionValid = " + isVersionValid);
            result = isInstalled && (hasUpdate || !TextUtils.isEmpty(newPkgName) || !isVersionValid);
        }
        return result;
    }

    @Override
    public AppInfoResult getDistributionInfo(String packageName) throws AppException {
        // Removing the entry uses the item left by fetchDistribution once. A second call for the
        // same package goes to the server.
        AppItem cachedAppItem = appCache.remove(packageName);
        ParcelableRecord record = new ParcelableRecord();
        record.setPackageName(packageName);
        if (cachedAppItem == null) {
            LoadResult<String> result = fetchAppInfoFromServer(packageName);
            try {
                JSONObject json = new JSONObject(result.getData());
                // The app type defaults to 1 when absent and is stored through setCount.
                int appType = json.optInt("appType", 1);
                record.setCount(appType);
                // Types 1 and 3 are parsed into an item. Any other type keeps the raw result in
                // CallbackRegistry, marked with 2, and returns an enabled record without icon or
                // label.
                if (1 == appType || 3 == appType) {
                    cachedAppItem = AppItem.fromJson(json);
                } else {
                    CallbackRegistry.getInstance().putLoadResult(packageName, result);
                    CallbackRegistry.getInstance().putInteger(packageName, Integer.valueOf(2));
                    record.setEnabled(true);
                    return record;
                }
            } catch (JSONException e) {
                SdkLogger.error(TAG, " ", e);
            }
            // A JSON error leaves the item null, and the method returns null instead of throwing.
            if (cachedAppItem == null) {
                SdkLogger.error(TAG, "fetch App Info fail");
                return null;
            }
            // Runs the same checks and caching as fetchDistribution. It may throw, for example
            // 10000007 after launching a renamed package.
            cacheAppInfo(packageName, null, cachedAppItem, result);
        }
        record.setIconUrl(cachedAppItem.getIconUrl());
        record.setLabel(cachedAppItem.getLabel());
        // The subclass checks come before the AppItem check, so an item of either subclass is
        // labelled by its subclass. Any other non-null item gets count 1.
        if (cachedAppItem instanceof OrientedAppItem) {
            record.setDevOrientation(((OrientedAppItem) cachedAppItem).getOrientation());
            record.setEnabled(true);
        } else if (cachedAppItem instanceof StandardAppItem) {
            record.setCount(3);
        } else if (cachedAppItem instanceof AppItem) {
            record.setCount(1);
        } else {
            SdkLogger.error(TAG, " HYBRID_PERF cannot find app type or game type");
        }
        return record;
    }

    /**
     * The cache is usable only for a known app whose cached version, checked against the app's
     * version code, is not outdated.
     */
    @Override
    public boolean canUseCache(String packageName, String version) {
        AppItem app = AppManager.getInstance().getApp(packageName);
        return app != null && !DistributionCache.isOutdated(context, packageName, version, app.getVersionCode());
    }

    /**
     * Always reports 0 progress, whatever the arguments.
     */
    @Override
    public int getDownloadProgress(PackageConfig distributionMeta, String packageName, String subpackageName) {
        return 0;
    }

    @Override
    public PackageConfig fetchDistribution(String packageName) throws AppException {
        AppItem appItem = null;
        // These defaults go into the funnel event as a success, and only a caught AppException
        // changes them to a failure.
        String resultCode = "1";
        String errorCode = "0";
        String errorMessage = "";
        try {
            long startTime = System.currentTimeMillis();
            long realStartTime = SystemClock.elapsedRealtime();
            String newPackageName = resolveNewPackage(packageName);
            // Continues only when the name does not resolve to a different package. A renamed
            // package is launched under its new name and the call ends with 10000007.
            if (TextUtils.isEmpty(newPackageName) || packageName.equals(newPackageName)) {
                // A connection type of 0 or below is treated as no network and fails with 300
                // before any request.
                if (NetUtils.getConnectionType(context) <= 0) {
                    throw new AppException(300, "network unavailable.");
                }
                LoadResult<String> result = null;
                // A result held in CallbackRegistry for this package replaces the server request.
                // It is removed here, so it is used once.
                LoadResult<String> cacheResult = CallbackRegistry.getInstance().getCallback(packageName);
                if (cacheResult == null) {
                    PerformanceInfo performanceRecord = PerformanceManager.getInstance().getRecord(packageName);
                    // Timing is recorded only when the server is asked; a held result skips the
                    // performance record.
                    performanceRecord.rpkStartTime = System.currentTimeMillis();
                    result = fetchAppInfoFromServer(packageName);
                    try {
                        JSONObject json = new JSONObject(result.getData());
                        int appType = json.optInt("appType", 1);
                        // The item is parsed before the type check, so a type-2 result still needs
                        // parsable app data. Parse errors are only logged and leave appItem null,
                        // which leads to the failure below.
                        appItem = AppItem.fromJson(json);
                        // Type 2 keeps the server result in CallbackRegistry and returns a minimal
                        // InstalledAppInfo with an empty URL and no subpackages. It skips caching
                        // and the update end time.
                        if (2 == appType) {
                            CallbackRegistry.getInstance().putLoadResult(packageName, result);
                            CallbackRegistry.getInstance().putInteger(packageName, Integer.valueOf(2));
                            InstalledAppInfo appInfo = new InstalledAppInfo(appItem.getPackageName(),
                                    appItem.getVersionCode(), "", null, null);
                            return appInfo;
                        }
                    } catch (JSONException e) {
                        SdkLogger.error(TAG, " ", e);
                    } catch (Exception e) {
                        SdkLogger.error(TAG, " ", e);
                    }
                    performanceRecord.updateEndTime = System.currentTimeMillis();
                } else {
                    CallbackRegistry.getInstance().removeCallback(packageName);
                    try {
                        JSONObject jsonObject = new JSONObject(cacheResult.getData());
                        appItem = AppItem.fromJson(jsonObject);
                    } catch (JSONException e) {
                        SdkLogger.error(TAG, " ", e);
                        // A held result that is not valid JSON fails at once with 10000008, unlike
                        // a server result, which goes on to the null check.
                        throw new AppException(10000008, "get appItem  error.");
                    }
                }

                // The message names whichever of the two results exists, with code, URL and error.
                // It is cut to 512 characters, so a 700-character text keeps its first 512.
                if (appItem == null) {
                    StringBuilder errorString = new StringBuilder("fetch app info failed.maybe server url error.");
                    if (result != null) {
                        errorString.append(" loadResultCode:").append(result.getCode())
                                   .append(" loadString:").append(result.getUrl())
                                   .append(" exception").append(result.getError());
                    }
                    if (cacheResult != null) {
                        errorString.append(" cacheResultCode:").append(cacheResult.getCode())
                                   .append(" cacheLoadString:").append(cacheResult.getUrl())
                                   .append(" exception").append(cacheResult.getError());
                    }
                    SdkLogger.error(TAG, errorString.toString());
                    throw new AppException(100000000,
                            errorString.substring(0, Math.min(512, errorString.length())));
                }

                // The item is stored before cacheAppInfo runs its checks, so it stays for the next
                // getDistributionInfo even if those checks throw.
                appCache.put(packageName, appItem);
                cacheAppInfo(packageName, cacheResult, appItem, result);
                PerformanceManager.getInstance().getRecord(packageName).downloadStartTime = System.currentTimeMillis();
                UpgradeStatsHelper.getInstance().onPreviewInfo(packageName);
                // The install and update time fields carry this call's wall-clock and
                // elapsed-realtime start. openRpkStream reads them back to time the download.
                InstalledAppInfo installedAppInfo = toInstalledAppInfo(appItem)
                        .setInstallTime(startTime)
                        .setUpdateTime(realStartTime)
                        .updateValidity(appItem);
                return installedAppInfo;
            } else {
                SdkLogger.info(TAG, "find new pkg, pkg " + packageName + " has new pkg updated, newPackageName = " + newPackageName);
                LaunchDispatcher.launchAppWithPath(context, packageName, newPackageName, "",
                        DistributionManager.getInstance().getDistributionInfo(packageName), null);
                throw new AppException(10000007, "find new package.");
            }
        } catch (AppException e) {
            errorMessage = errorMessage + e.getMessage();
            errorCode = "" + e.getCode();
            resultCode = "0";
            throw e;
        } finally {
            // Runs on success and on failure, so the launch funnel gets one "detail" event per
            // call with the codes set above. It is skipped if no such provider is registered.
            EventSink eventSink = (EventSink) ProviderManager.getDefault().getProvider("launch_funnel_statistics");
            if (eventSink != null) {
                eventSink.sendEvent("detail", packageName, resultCode, errorCode,
                        errorMessage, null);
            }
        }
    }

    /**
     * Prefers the held result over the server result. It checks identity first, then caches the
     * item in AppManager, then checks download status. So an item is cached even when its status
     * later rejects the download, and a null from cacheApp fails with 10000008.
     */
    private void cacheAppInfo(String packageName, LoadResult<String> cacheResult, AppItem appItem, LoadResult<String> result) throws AppException {
        if (cacheResult != null) {
            parseFetchResult(packageName, cacheResult);
        } else {
            parseFetchResult(packageName, result);
        }
        AppItem ret = AppManager.getInstance().cacheApp(appItem);
        if (ret == null) {
            SdkLogger.error(TAG, "appItem is null! packageName = " + packageName);
            throw new AppException(10000008, "appItem not exist!");
        }
        if (cacheResult != null) {
            parseDownloadResult(packageName, cacheResult);
        } else {
            parseDownloadResult(packageName, result);
        }
    }

    /**
     * Sends the package name, the known id or -1, and the version code only when the app is
     * already known. A request id is added, and the call is synchronous on the calling thread.
     */
    private LoadResult<String> fetchAppInfoFromServer(String packageName) {
        AppItem item = AppManager.getInstance().getApp(packageName);
        DataLoader2 dataLoader2 = new NetDataLoader<>(context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("rpkPkg", packageName);
        params.put("rpkId", String.valueOf(item == null ? -1L : item.getId()));
        if (item != null) {
            params.put("rpkVersion", String.valueOf(item.getVersionCode()));
        }
        Map<String, String> paramMap = NetworkUtils.addRequestId(params, TAG);
        return dataLoader2.loadSync(ApiUrls.downloadUrl, paramMap, new DistributionParser());
    }

    /**
     * A JSON error is logged and leaves the item null. validateAppInfo then turns that into a
     * failure code taken from the load result.
     */
    public void parseFetchResult(String packageName, LoadResult<String> result) throws AppException {
        AppItem appItem = null;
        try {
            appItem = AppItem.fromJson(new JSONObject(result.getData()));
        } catch (JSONException e) {
            SdkLogger.error(TAG, "fetchRpkInputStream error ", e);
        }
        validateAppInfo(packageName, result, appItem);
    }

    /**
     * The checks run in order: no item, unknown package, renamed package, mismatched name; the
     * first match throws. A null item gives 100000000 plus the absolute result code, so code -2
     * becomes 100000002. A package that passes all four returns normally.
     */
    private void validateAppInfo(String packageName, LoadResult result, AppItem appItem) throws AppException {
        if (appItem == null) {
            SdkLogger.error(TAG, "fetch failed, result is null! packageName = " + packageName + ", result code = " + result.getCode());
            throw new AppException(Math.abs(result.getCode()) + 100000000, "fetch rpk download info failed.");
        } else if (TextUtils.isEmpty(appItem.getPackageName()) || appItem.getStatus() == -3) {
            SdkLogger.error(TAG, "fetch failed, server tells package not exist! packageName = " + packageName);
            throw new AppException(10000008, "package not exist on server!");
        } else if (!TextUtils.isEmpty(appItem.getVersionName())) {
            SdkLogger.info(TAG, "download new pkg, pkg " + packageName + " has new pkg updated, newPackageName = " + appItem.getVersionName());
            AppManager.getInstance().cacheApp(appItem);
            LaunchDispatcher.launchAppWithPath(this.context, packageName, appItem.getVersionName(), "",
                    DistributionManager.getInstance().getDistributionInfo(packageName), null);
            throw new AppException(10000007, "download new package.");
        } else if (!packageName.equals(appItem.getPackageName())) {
            SdkLogger.error(TAG, "fetch failed, pkg mismatched! packageName = " + packageName + ", resultPkg = " + appItem.getPackageName());
            try {
                FailReporter.reportLoadRpkFailed(this.context, 10000001,
                        packageName, appItem.toJsonString(), result, null);
            } catch (JSONException e) {
                SdkLogger.error(TAG, "app toJson error result:" + appItem);
            }
            throw new AppException(10000001, "pkg mismatched");
        }
    }

    /**
     * Unlike parseFetchResult, a JSON error here fails at once as package unavailable, 301.
     */
    private void parseDownloadResult(String packageName, LoadResult<String> result) throws AppException {
        AppItem appItem = null;

        try {
            appItem = AppItem.fromJson(new JSONObject(result.getData()));
        } catch (JSONException e) {
            SdkLogger.error(TAG, "fetchRpkInputStream error ", e);
            throw new AppException(301, "package unavailable.");
        }

        validateDownloadStatus(packageName, result, appItem);
    }

    /**
     * Status is checked before the URL. -2 gives 111 (incompatible) and -1 sends a trace event and
     * gives 301 (sold out). Only other statuses go on to the URL check, where an empty URL is
     * reported and gives 10000003.
     */
    private void validateDownloadStatus(String packageName, LoadResult result, AppItem appItem) throws AppException {
        int downloadStatus = appItem.getStatus();
        // server tells platform not compat
        if (downloadStatus == -2) {
            SdkLogger.error(TAG, "fetch failed, server tells platform not compat! packageName = " + packageName);
            throw new AppException(111, "package incompatible.");
        } else if (downloadStatus == -1) { // server tells package is sold out
            SdkLogger.error(TAG, "fetch failed, pkg is sold out! packageName = " + packageName);
            ReportHelper2.reportTraceImmediateEvent("000|001|02|022", 1, null);
            throw new AppException(301, "package unavailable.");
        } else if (TextUtils.isEmpty(appItem.getDownloadUrl())) {
            SdkLogger.error(TAG, "fetch failed, download url is null! packageName = " + packageName);
            try {
                FailReporter.reportLoadRpkFailed(this.context, 10000003,
                        packageName, appItem.toJsonString(), result, null);
            } catch (JSONException e) {
                SdkLogger.error(TAG, "app toJson error result:" + appItem);
            }
            throw new AppException(10000003, "download url is null");
        }
    }

    /**
     * Sends the failure with the cached item's JSON, or an empty string when the package is
     * unknown. A serialization error is logged and no report is sent.
     */
    public void reportFailure(String packageName, int code, AppException e) {
        AppItem item = AppManager.getInstance().getApp(packageName);
        try {
            String appItemJsonStr = "";
            if (item != null) {
                appItemJsonStr = item.toJsonString();
            }
            FailReporter.reportFailed(context, 3,
                    code, packageName, "", appItemJsonStr, e);
        } catch (JSONException ex) {
            SdkLogger.error(TAG, "app toJson error packageName:" + packageName);
        }
    }

    /**
     * Works out which subpackages still need a download. No subpackages gives an empty list, and
     * no installed record gives all of them. Installed names without stored install info are
     * treated as stale: they are cleared and all subpackages are queued. Otherwise only missing
     * names are queued, so base, a, b with base installed gives a and b.
     */
    private InstalledAppInfo toInstalledAppInfo(AppItem appItem) {
        List<SubPackageInfo> subpackages = appItem.getSubRpkList();
        List<SubPackageInfo> needDownloadSubpackages = new ArrayList<>();
        if (subpackages != null && !subpackages.isEmpty()) {
            SdkLogger.debug(TAG, "pkg:" + appItem.getPackageName() + " subpackages size = : " + subpackages.size());
            List<String> installed = DistributionCache.getInstalledSubpackages(context,
                    appItem.getPackageName(), appItem.getVersionCode());
            if (installed != null && !installed.isEmpty()) {
                if (!CacheStorage.getInstance(context).hasSubpackageInstallInfo(appItem.getPackageName())) {
                    SdkLogger.debug(TAG, "pkg:" + appItem.getPackageName() + " no clear subpackage install info when uninstall");
                    DistributionCache.clearSubpackageInfo(context, appItem.getPackageName());
                    needDownloadSubpackages.addAll(subpackages);
                } else {
                    for (SubPackageInfo info : subpackages) {
                        if (!installed.contains(info.getName())) {
                            needDownloadSubpackages.add(info);
                        } else {
                            SdkLogger.debug(TAG, "pkg:" + appItem.getPackageName() + " has installed subpackage : " + info.getName());
                        }
                    }
                }
            } else {
                needDownloadSubpackages.addAll(subpackages);
            }
        }
        return new InstalledAppInfo(appItem.getPackageName(), appItem.getVersionCode(),
                appItem.getDownloadUrl(), subpackages, needDownloadSubpackages);
    }

    /**
     * Always returns null, whatever package is asked for.
     */
    @Override
    public PackageInfo getPackageInfo(String pkgName) {
        return null;
    }
}
