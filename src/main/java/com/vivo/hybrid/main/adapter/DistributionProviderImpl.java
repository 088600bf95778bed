/*
 * Resolves, validates and opens app packages for the runtime's distribution layer.
 * fetchDistribution first follows any package rename chain. It then reuses a server response
 * stashed in CallbackRegistry or requests a new one through fetchAppInfo, parses it into an
 * AppItem and validates and stores it through saveAppInfo. It returns an AppInfo2 listing the
 * subpackages still to download. openStream then opens the package or subpackage stream from that
 * AppInfo2 and reports the outcome through a DownloadReporter. getInfo shares the per-instance
 * appCache with fetchDistribution, and failures surface as CacheException carrying numeric codes.
 */
package com.vivo.hybrid.main.adapter;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.hybrid.distribution.AppInfo2;
import com.vivo.hybrid.distribution.AppInfoExtra;
import com.vivo.hybrid.common.CallbackRegistry;
import com.vivo.hybrid.common.DistributionParser;
import com.vivo.hybrid.common.PerformanceInfo;
import com.vivo.hybrid.common.PerformanceManager;
import com.vivo.hybrid.common.data.ApiUrls;
import com.vivo.hybrid.common.data.ConnectionPreloader;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.RetryNetDataLoader;
import com.vivo.hybrid.common.report.FailReporter;
import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.common.util.NetworkUtils;
import com.vivo.hybrid.main.LaunchHelper;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.apps.GameItem2;
import com.vivo.hybrid.main.apps.QuickGameItem;
import com.vivo.hybrid.main.dispatch.PreviewRpkUtils;
import com.vivo.hybrid.main.report.ReportHelper2;
import com.vivo.hybrid.main.report.RpkUpgradeStatsHelper;
import com.vivo.hybrid.log.Logger;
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

import org.brivirel.cache.CacheException;
import org.brivirel.cache.CacheManager2;
import org.brivirel.distribution.DistributionInfo;
import org.brivirel.distribution.DistributionItem;
import org.brivirel.distribution.DistributionManager;
import org.brivirel.distribution.DistributionMeta;
import org.brivirel.distribution.DistributionProvider;
import org.brivirel.distribution.DistributionStore;
import org.brivirel.common.net.NetTracker;
import org.brivirel.config.VersionConfig;
import org.brivirel.model.AppInstallType;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.statistics.LaunchFunnelStatisticsProvider;
import org.json.JSONException;
import org.json.JSONObject;

public class DistributionProviderImpl implements DistributionProvider {
    private Context context;
    /**
     * Holds the AppItem parsed by a successful fetchDistribution; getInfo removes the entry when
     * it reads it, so each cached item serves at most one getInfo call.
     */
    private ConcurrentHashMap<String, AppItem> appCache;

    public DistributionProviderImpl(Context context) {
        // Keeps the application context instead of the caller's, so this long-lived provider does
        // not hold on to a shorter-lived context.
        this.context = context.getApplicationContext();
        appCache = new ConcurrentHashMap<>();
        ReportHelper2.initSdkTracker(this.context, "");
        // Reporting is switched on only if the privacy agreement check passes for the given
        // context.
        ReportHelper2.setReportEnabled(HybridUtils.isPrivacyAgreedCompat(context));
    }

    @Override
    public DistributionItem getItem(String packageName) {
        // Returns null for every package name.
        return null;
    }

    @Override
    public DistributionMeta fetchDistribution(String packageName, int version) throws CacheException {
        // These three values start empty and are set only on success or on a CacheException; the
        // finally block reports them, so any other exception is reported with empty strings.
        String result = "";
        String resultCode = "";
        String cacheMessage = "";
        try {
            // startTime is wall-clock time and realStartTime is monotonic; both travel in the
            // returned AppInfo2 to the DownloadReporter, which measures download duration from
            // realStartTime.
            long startTime = System.currentTimeMillis();
            long realStartTime = SystemClock.elapsedRealtime();
            // Follows the rename chain, so a package that has moved is launched under its newest
            // name instead of being fetched.
            String newPackageName = resolveLatestPackage(packageName);
            if (!TextUtils.isEmpty(newPackageName) &&
                    !packageName.equals(newPackageName)) {
                Logger.info("DistributionProviderImpl",
                        "find new pkg, pkg " + packageName + " has new pkg updated, newPackageName = "
                                + newPackageName);
                LaunchHelper.launchWithChannel(context, packageName, newPackageName,
                        DistributionManager.getInstance().getPerformanceInfo(packageName), null);
                // The launch under the new name has already been started, so code 10000007 just
                // aborts this fetch for the old name.
                throw new CacheException(10000007, "find new package.");
            }
            // A connection type of zero or below counts as no network and fails with code 300
            // before any request is made.
            if (NetUtils.getConnectionType(context) <= 0) {
                throw new CacheException(300, "network unavailable.");
            } else {
                // A response stashed for this package (for example by getInfo) is reused instead
                // of making a second network request.
                LoadResult<String> cachedResult = CallbackRegistry.getInstance().getCallback(packageName);
                LoadResult<String> loadResult;
                AppItem appItem;
                if (cachedResult == null) {
                    PerformanceManager performanceManager = PerformanceManager.getInstance();
                    PerformanceInfo performanceRecord = performanceManager.getRecord(packageName);
                    // rpkStartTime and updateEndTime below bracket the info request, so the
                    // performance record shows how long it took.
                    performanceRecord.rpkStartTime = System.currentTimeMillis();
                    loadResult = fetchAppInfo(packageName);
                    appItem = null;
                    try {
                        JSONObject resultJson = new JSONObject(loadResult.getData());
                        // A missing appType counts as 1. Type 2 stashes the response and the
                        // integer 2 and returns an AppInfo2 with an empty URL and no subpackage
                        // lists, skipping validation and saving.
                        int appType = resultJson.optInt("appType", 1);
                        appItem = AppItem.fromJson(resultJson);
                        if (2 == appType) {
                            // 游戏
                            CallbackRegistry.getInstance().putCallback(packageName, loadResult);
                            CallbackRegistry.getInstance().putInteger(packageName, 2);
                            AppInfo2 distributionMeta = new AppInfo2(appItem.getPackageName(),
                                    appItem.getVersionCode(), "", null, null);
                            result = "1";
                            resultCode = "0";
                            return distributionMeta;
                        }
                    } catch (JSONException e) {
                        // Parse failures on a fresh response are only logged; appItem stays null
                        // and the null check below reports the load details.
                        Logger.warn("DistributionProviderImpl", " ", e);
                    } catch (Exception e) {
                        Logger.warn("DistributionProviderImpl", " ", e);
                    }
                    if (appItem != null) {
                        performanceRecord.streamMode = appItem.isStreamLoad();
                        List<AppInstallType> subRpkList = appItem.getSubRpkList();
                        performanceRecord.subpackage = subRpkList != null && subRpkList.size() > 0;
                        performanceRecord.versionCode = String.valueOf(appItem.getVersionCode());
                    }
                    performanceRecord.updateEndTime = System.currentTimeMillis();
                } else {
                    // The stashed response is removed before use, so it is consumed once. Unlike
                    // the fresh path, a JSON error here fails at once with 10000008.
                    CallbackRegistry.getInstance().removeCallback(packageName);
                    try {
                        JSONObject resultJson = new JSONObject(cachedResult.getData());
                        appItem = AppItem.fromJson(resultJson);
                        // With loadResult null, the error code below adds 0, and saveAppInfo takes
                        // the stashed response instead.
                        loadResult = null;
                    } catch (JSONException e) {
                        Logger.warn("DistributionProviderImpl", " ", e);
                        throw new CacheException(10000008, "get appItem  error.");
                    }
                }
                if (appItem == null) {
                    StringBuilder msgBuilder = new StringBuilder("fetch app info failed.maybe server url error.");
                    if (loadResult != null) {
                        msgBuilder.append(" loadResultCode:").append(loadResult.getCode())
                                .append(" loadString:").append(loadResult.getUrl()).append(" exception")
                                .append(loadResult.getError());
                    }
                    if (cachedResult != null) {
                        msgBuilder.append(" cacheResultCode:").append(cachedResult.getCode())
                                .append(" cacheLoadString:").append(cachedResult.getUrl()).append(" exception")
                                .append(cachedResult.getError());
                    }
                    String msg = msgBuilder.toString();
                    Logger.error("DistributionProviderImpl", msg);
                    // The code is 100000000 plus the load code, so a load code of 404 gives
                    // 100000404 and the stashed path gives 100000000; the message is cut to 512
                    // characters.
                    throw new CacheException(100000000 + (loadResult == null ? 0 : loadResult.getCode()),
                            msg.substring(0, Math.min(512, msg.length())));
                }

                // Cached before saveAppInfo runs, so the entry stays in place even when validation
                // below throws.
                appCache.put(packageName, appItem);

                // Validates the response again and stores the item. It can throw, for example with
                // 10000007 for a renamed package or 301 for a package taken off sale.
                saveAppInfo(packageName, cachedResult, appItem, loadResult);

                PerformanceInfo perfInfo = PerformanceManager.getInstance().getRecord(packageName);
                perfInfo.downloadStartTime = System.currentTimeMillis();

                RpkUpgradeStatsHelper.getInstance().reportPreview(packageName);

                // buildPackageMeta decides which subpackages still need downloading, and the two
                // start times ride along for openStream's reporter.
                AppInfo2 distributionMeta = buildPackageMeta(appItem).setStartTime(startTime)
                        .setEndTime(realStartTime).updateSupported(appItem);
                result = "1";
                resultCode = "0";
                return distributionMeta;
            }
        } catch (CacheException e) {
            // Code and message are captured for the funnel report in the finally block before the
            // exception is rethrown.
            resultCode = "" + e.getCode();
            cacheMessage = "" + e.getMessage();
            throw e;
        } finally {
            // Runs on every exit, including the early return for type 2 and every exception;
            // nothing is reported if no funnel provider is registered.
            LaunchFunnelStatisticsProvider statisticsProvider = (LaunchFunnelStatisticsProvider)
                    ProviderManager.getDefault().getProvider("launch_funnel_statistics");
            if (statisticsProvider != null) {
                statisticsProvider.reportFunnel("detail", packageName, result, resultCode,
                        cacheMessage, null);
            }
        }
    }

    /**
     * Follows newPackageName links recursively: if a points to b and b points to c, the result is
     * c. A name with no renamed entry comes back unchanged, and each level scans the whole app
     * list.
     */
    private String resolveLatestPackage(String packageName) {
        List<AppItem> items = AppManager.getInstance().getAppItemList();
        for (AppItem item : items) {
            if (item.getPackageName().equals(packageName) &&
                    !TextUtils.isEmpty(item.getNewPackageName())) {
                String pkg = item.getNewPackageName();
                pkg = resolveLatestPackage(pkg);
                return pkg;
            }
        }
        return packageName;
    }

    @Override
    public boolean isDownloadAllowed(String packageName, String subpackage) {
        AppItem appItem = AppManager.getInstance().getAppItem(packageName);
        if (appItem != null) {
            return !DistributionStore.getInstance().isSubpackageInstalled(context, packageName,
                    subpackage, appItem.getVersionCode());
        } else {
            return false;
        }
    }

    @Override
    public InputStream openStream(DistributionMeta distMeta, String subpackage) throws CacheException {
        // Any meta that is not an AppInfo2 yields a null stream instead of an exception.
        if (distMeta == null || !(distMeta instanceof AppInfo2)) {
            Logger.error("DistributionProviderImpl", "distributionMeta is null or not vivo instance");
            return null;
        }
        AppInfo2 vivoDistMeta = (AppInfo2) distMeta;
        // A new reporter is made for each stream and carries the timing and update flag from
        // fetchDistribution's AppInfo2.
        DownloadListener2 downloadReporter = new DownloadReporter(vivoDistMeta.getStartTime(),
                vivoDistMeta.getEndTime(), vivoDistMeta.isSupported());
        InputStream is = openRpkStream(distMeta, subpackage, downloadReporter);
        return is;
    }

    @Override
    public boolean needUpdate(String packageName) {
        AppItem item = AppManager.getInstance().getAppItem(packageName);
        boolean needUpdate = false;
        if (item != null) {
            boolean installed = item.isInstalled();
            boolean isUpdateAvailable = item.isUpdateAvailable();
            String newPackageName = item.getNewPackageName();
            boolean isCompatible = item.getVersionCode() >= VersionConfig.getInstance()
                    .getVersionCode(packageName);
            Logger.debug("DistributionProviderImpl", "needUpdate, isInstalled = " + installed + ", hasUpdate = "
                    + isUpdateAvailable + ", newPackage = " + newPackageName + ", isVersionValid = " + isCompatible);
            needUpdate = installed &&
                    (isUpdateAvailable || !TextUtils.isEmpty(newPackageName) || !isCompatible);
        }
        return needUpdate;
    }

    @Override
    public int getStatus(DistributionMeta distMeta, String packageName, String subpackage) {
        // Returns 0 for every input.
        return 0;
    }

    @Override
    public DistributionInfo getInfo(String packageName) throws CacheException {
        // remove consumes the item cached by fetchDistribution; when one is present no network
        // request is made.
        AppItem item = appCache.remove(packageName);
        AppInfoExtra distInfo = new AppInfoExtra();
        distInfo.setPackageName(packageName);
        if (item == null) {
            LoadResult<String> loadResult = fetchAppInfo(packageName);
            try {
                JSONObject resultJson = new JSONObject(loadResult.getData());
                // A missing appType counts as 1, and the value doubles as the rotation. Types
                // other than 1 and 3 stash the response for the next fetchDistribution and return
                // an enabled info holding only the package name and rotation.
                int appType = resultJson.optInt("appType", 1);
                distInfo.setRotation(appType);
                if (1 != appType && 3 != appType) {
                    // 游戏
                    CallbackRegistry.getInstance().putCallback(packageName, loadResult);
                    CallbackRegistry.getInstance().putInteger(packageName, 2);
                    distInfo.setEnabled(true);
                    return distInfo;
                }
                item = AppItem.fromJson(resultJson);
            } catch (JSONException e) {
                Logger.warn("DistributionProviderImpl", " ", e);
                // A parse failure here returns null instead of throwing, unlike the validation in
                // saveAppInfo.
                item = null;
            }
            if (item == null) {
                Logger.error("DistributionProviderImpl", "fetch App Info fail");
                return null;
            }
            // Validates and stores the freshly fetched item and throws a CacheException when the
            // server data is rejected.
            saveAppInfo(packageName, null, item, loadResult);
        }
        distInfo.setIconUrl(item.getIconUrl());
        distInfo.setInitialTitle(item.getInitialTitle());
        // GameItem2 is tested first and gets its device orientation; QuickGameItem gets rotation 3
        // and other items rotation 1, replacing the appType value set during a fetch.
        if (item instanceof GameItem2) {
            distInfo.setDevOrientation(((GameItem2) item).getOrientation());
            distInfo.setEnabled(true);
        } else if (item instanceof QuickGameItem) {
            distInfo.setRotation(3);
        } else if (item instanceof AppItem) {
            distInfo.setRotation(1);
        } else {
            Logger.error("DistributionProviderImpl", " HYBRID_PERF cannot find app type or game type");
        }

        return distInfo;
    }

    private InputStream openRpkStream(DistributionMeta distMeta, String subpackage, DownloadListener2 listener) throws CacheException {
        String packageName = distMeta.getPackageName();
        // Whether the package is already in the cache is passed to the download-start reports.
        boolean startupCached = CacheManager2.getInstance(context).getCacheEntry(
                distMeta.getPackageName()).isCached();
        // With subpackages, only the base subpackage triggers the package-level download report;
        // without subpackages, the plain download start is reported.
        if (distMeta.getSubpackages() != null && !distMeta.getSubpackages().isEmpty()) {
            if ("base".equals(subpackage)) {
                ReportHelper2.reportPackageDownload(packageName, DistributionManager.getInstance().getPerformanceInfo(packageName), startupCached, distMeta);
            }
        } else {
            ReportHelper2.reportDownloadStart(packageName, DistributionManager.getInstance().getPerformanceInfo(packageName), startupCached);
        }
        // responseCode and connection live outside the try so the failure block after it can
        // report them.
        int responseCode = 0;
        HttpURLConnection connection = null;
        try {
            URL url;
            if (!TextUtils.isEmpty(subpackage)) {
                String subpackageUrl = distMeta.getUrl(subpackage);
                if (subpackageUrl == null) {
                    // Thrown inside the try, so the CacheException handler below still tells the
                    // listener before rethrowing.
                    throw new CacheException(100000013,
                            "subpackage info not found for: pkg=" + distMeta.getPackageName()
                                    + ", subpackage=" + subpackage);
                }
                url = new URL(subpackageUrl);
            } else {
                url = new URL(distMeta.getUrl(null));
            }

            NetTracker.getInstance().record("downloadRpkStream", url.toString());
            InputStream in;
            // Uses the preloaded client when it is ready; otherwise opens an HttpURLConnection
            // with 10-second connect and read timeouts.
            if (ConnectionPreloader.isPreloaded()) {
                okhttp3.Response response = ConnectionPreloader.fetch(url.toString());
                responseCode = response.code();
                if (response.isSuccessful()) {
                    in = response.body().byteStream();
                    if (null != in) {
                        listener.onDownloadSucceed(packageName, subpackage);
                        return in;
                    }
                }
                // A failed preloaded response is closed here. Because connection stays null, the
                // failure block reports the message "Null of HttpURLConnection".
                response.close();
            } else {
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                responseCode = connection.getResponseCode();

                // Only 2xx codes are accepted. A 304, for example, falls through to the failure
                // block and becomes 10000004.
                if (responseCode < 300 && responseCode >= 200) {
                    in = connection.getInputStream();
                    if (null != in) {
                        listener.onDownloadSucceed(packageName, subpackage);
                        // The connection stays open because the caller reads the returned stream;
                        // the disconnect in the later finally block is not reached on this path.
                        return in;
                    }
                }
            }
        } catch (MalformedURLException e) {
            // Each failure kind maps to its own code and is passed to the listener before the
            // throw; only unexpected exceptions and non-2xx responses also go to
            // reportInstallError.
            Logger.warn("DistributionProviderImpl", "url connection failed.", e);
            listener.onDownloadFailed(packageName, subpackage, 10000009, e.toString());
            throw new CacheException(10000009, "malformed url.", e);
        } catch (IOException e) {
            Logger.warn("DistributionProviderImpl", "io failed.", e);
            if (connection != null) {
                connection.disconnect();
            }
            listener.onDownloadFailed(packageName, subpackage, 100000010, e.toString());
            throw new CacheException(100000010, "io exception.", e);
        } catch (CacheException e) {
            Logger.warn("DistributionProviderImpl", "download failed for cache exception", e);
            listener.onDownloadFailed(packageName, subpackage, e.getCode(), e.getMessage());
            throw e;
        } catch (Exception e) {
            Logger.warn("DistributionProviderImpl", "download rpk stream failed", e);
            if (connection != null) {
                connection.disconnect();
            }
            listener.onDownloadFailed(packageName, subpackage, 100000011, e.toString());
            CacheException ce = new CacheException(100000011, e.getMessage());
            reportInstallError(packageName, 100000011, ce);
            throw ce;
        }
        try {
            // Reached only after a non-2xx response or a null stream. This block always throws:
            // 10000004 with the server message, or 100000012 if reading that message fails, and
            // the finally block disconnects either way.
            String responseMessage = connection != null ? connection.getResponseMessage() : "Null of HttpURLConnection";
            listener.onDownloadFailed(packageName, subpackage, responseCode, responseMessage);
            CacheException ce = new CacheException(10000004, responseMessage);
            reportInstallError(packageName, 10000004, ce);
            throw ce;
        } catch (IOException e) {
            Logger.error("DistributionProviderImpl", "getResponseMessage failed!");
            listener.onDownloadFailed(packageName, subpackage, 100000012, e.toString());
            throw new CacheException(100000012, e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The stashed response takes priority over loadResult. Validation runs first, then the item is
     * stored, then availability is checked, so a rejected response never reaches putAppItem.
     */
    private void saveAppInfo(String packageName, LoadResult<String> callback, AppItem item, LoadResult<String> loadResult) throws CacheException {
        if (callback != null) {
            parseAppInfo(packageName, callback);
        } else {
            parseAppInfo(packageName, loadResult);
        }
        item = AppManager.getInstance().putAppItem(item);
        if (item == null) {
            Logger.error("DistributionProviderImpl", "appItem is null! packageName = " + packageName);
            // putAppItem returning null means storing failed, which aborts with 10000008.
            throw new CacheException(10000008, "appItem not exist!");
        } else if (callback != null) {
            checkAppAvailability(packageName, callback);
        } else {
            checkAppAvailability(packageName, loadResult);
        }
    }

    /**
     * Sends one synchronous request through a retrying loader. It adds the known item's id (or -1)
     * and version code, and package names ending in .__preview__ go to the preview URL with a
     * previewId.
     */
    private LoadResult<String> fetchAppInfo(String packageName) {
        AppItem app = AppManager.getInstance().getAppItem(packageName);
        DataLoader2<String> dataLoader = new RetryNetDataLoader<String>(context);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("", packageName);
        parameters.put("", String.valueOf(app == null ? -1L : app.getId()));
        if (app != null) {
            parameters.put("rpkVersion", String.valueOf(app.getVersionCode()));
        }
        parameters = NetworkUtils.addRequestId(parameters, "DistributionProviderImpl");
        String url = ApiUrls.downloadUrl;
        if (!TextUtils.isEmpty(packageName) && packageName.endsWith(".__preview__")) {
            parameters.put("previewId", PreviewRpkUtils.getPreviewVersion(packageName));
            url = ApiUrls.previewUrl;
        }
        return dataLoader.loadSync(url, parameters, new DistributionParser());
    }

    /**
     * A JSON error becomes a null item, which validateFetchResult turns into code 100000000 plus
     * the load result's code.
     */
    public void parseAppInfo(String packageName, LoadResult<String> result) throws CacheException {
        AppItem appItem;
        try {
            JSONObject resultJson = new JSONObject(result.getData());
            appItem = AppItem.fromJson(resultJson);
        } catch (JSONException e) {
            Logger.warn("DistributionProviderImpl", "fetchRpkInputStream error ", e);
            appItem = null;
        }
        validateFetchResult(packageName, result, appItem);
    }

    /**
     * The checks run in order: no item gives 100000000 plus the load code; an empty package name
     * or status -3 gives 10000008; a new package name relaunches and gives 10000007; a different
     * package name is reported and gives 10000001.
     */
    private void validateFetchResult(String packageName, LoadResult result, AppItem appItem) throws CacheException {
        if (appItem == null) {
            Logger.error("DistributionProviderImpl", "fetch failed, result is null! packageName = " + packageName +
                    ", result code = " + result.getCode());
            throw new CacheException(result.getCode() + 100000000, "fetch rpk download info failed.");
        }
        if (TextUtils.isEmpty(appItem.getPackageName()) || appItem.getStatus() == -3) {
            Logger.error("DistributionProviderImpl", "fetch failed, server tells package not exist! packageName = " +
                    packageName);
            throw new CacheException(10000008, "package not exist on server!" + packageName);
        }

        String newPackageName = appItem.getNewPackageName();
        if (!TextUtils.isEmpty(newPackageName)) {
            Logger.info("DistributionProviderImpl",
                    "download new pkg, pkg " + packageName + " has new pkg updated, newPackageName = " + newPackageName);
            // Stores the item before relaunching under the new name and aborting with 10000007.
            AppManager.getInstance().putAppItem(appItem);
            LaunchHelper.launchWithChannel(context, packageName, newPackageName,
                    DistributionManager.getInstance().getPerformanceInfo(packageName), null);
            throw new CacheException(10000007, "download new package.");
        }

        if (!packageName.equals(appItem.getPackageName())) {
            Logger.error("DistributionProviderImpl", "fetch failed, pkg mismatched! packageName = " + packageName
                    + ", resultPkg = " + appItem.getPackageName());
            try {
                FailReporter.reportLoadRpkFailed(context, 10000001, packageName,
                        appItem.toJson(), result, null);
            } catch (JSONException e) {
                Logger.error("DistributionProviderImpl", "app toJson error result:" + appItem);
            }

            throw new CacheException(10000001, "pkg mismatched");
        }
    }

    /**
     * Parses the response again; a JSON error here maps to 301 (package unavailable) instead of a
     * fetch error.
     */
    private void checkAppAvailability(String packageName, LoadResult<String> result) throws CacheException {
        AppItem appItem;
        try {
            JSONObject resultJson = new JSONObject(result.getData());
            appItem = AppItem.fromJson(resultJson);
        } catch (JSONException e) {
            Logger.warn("DistributionProviderImpl", "fetchRpkInputStream error ", e);
            throw new CacheException(301, "package unavailable." + " packageName:" + packageName);
        }
        checkAppAvailability(packageName, result, appItem);
    }

    /**
     * Status -2 fails with 111 and status -1 with 301 after an immediate trace report. An item
     * that passes both still needs a download URL, or it is reported and fails with 10000003.
     */
    private void checkAppAvailability(String packageName, LoadResult result, AppItem appItem) throws CacheException {
        if (appItem.getStatus() == -2) {
            Logger.error("DistributionProviderImpl", "fetch failed, server tells platform not compat! packageName = "
                    + packageName);
            throw new CacheException(111, "package incompatible.");
        } else if (appItem.getStatus() == -1) {
            Logger.error("DistributionProviderImpl", "fetch failed, pkg is sold out! packageName = " + packageName);
            ReportHelper2.reportTraceImmediate("", 1, null);
            throw new CacheException(301, "package unavailable." + "packageName:" +
                    packageName);
        }

        String downloadUrl = appItem.getDownloadUrl();
        if (TextUtils.isEmpty(downloadUrl)) {
            Logger.error("DistributionProviderImpl", "fetch failed, download url is null! packageName = " + packageName);
            try {
                FailReporter.reportLoadRpkFailed(context, 10000003, packageName,
                        appItem.toJson(), result, null);
            } catch (JSONException e) {
                Logger.error("DistributionProviderImpl", "app toJson error result:" + appItem);
            }

            throw new CacheException(10000003, "download url is null");
        }
    }

    /**
     * Attaches the stored item's JSON, or an empty string if none is stored. If serializing fails,
     * only the error is logged and no failure report is sent.
     */
    public void reportInstallError(String packageName, int errorCode, CacheException e) {
        AppItem appItem = AppManager.getInstance().getAppItem(packageName);
        String info;
        try {
            info = appItem != null ? appItem.toJson() : "";
            FailReporter.reportFailed(context, 3, errorCode, packageName, "", info, e);
        } catch (JSONException e2) {
            Logger.error("DistributionProviderImpl", "app toJson error packageName:" + packageName);
        }
    }

    private AppInfo2 buildPackageMeta(AppItem appItem) {
        List<AppInstallType> allSubpackages = appItem.getSubRpkList();
        List<AppInstallType> toDownload = new ArrayList<>();
        if (allSubpackages != null && !allSubpackages.isEmpty()) {
            Logger.debug("DistributionProviderImpl", "pkg:" + appItem.getPackageName() + " subpackages size = : " + allSubpackages.size());
            List<String> installed =
                    DistributionStore.getInstance().getInstalledSubpackages(context, appItem.getPackageName(), appItem.getVersionCode());
            if (installed != null && !installed.isEmpty()) {
                if (CacheManager2.getInstance(context).hasInstallInfo(appItem.getPackageName())) {
                    for (AppInstallType subpackage : allSubpackages) {
                        if (!installed.contains(subpackage.getName())) {
                            toDownload.add(subpackage);
                        } else {
                            Logger.debug("DistributionProviderImpl",
                                    "pkg:" + appItem.getPackageName() + " has installed subpackage : " + subpackage.getName());
                        }
                    }
                } else {
                    Logger.debug("DistributionProviderImpl", "pkg:" + appItem.getPackageName() + " no clear subpackage install info when uninstall");
                    DistributionStore.getInstance().clearSubpackages(context, appItem.getPackageName());
                    toDownload.addAll(allSubpackages);
                }
            } else {
                toDownload.addAll(allSubpackages);
            }
        }
        return new AppInfo2(appItem.getPackageName(), appItem.getVersionCode(), appItem.getDownloadUrl(),
                allSubpackages, toDownload);
    }

    /**
     * openRpkStream reports each download attempt to one of these callbacks; an empty subpackage
     * means the whole package.
     */
    public interface DownloadListener2 {
        void onDownloadSucceed(String packageName, String subpackage);

        void onDownloadFailed(String packageName, String subpackage, int finalStatus, String message);
    }


    /**
     * Whole-package results go through reportFinish with the stored success flag and status;
     * subpackage results are reported one by one and leave those fields untouched. finalStatus
     * stays 0 until a whole-package failure sets it.
     */
    private static class DownloadReporter implements DownloadListener2 {
        private long startTime;
        /**
         * Holds the monotonic time taken at the start of fetchDistribution; reportFinish subtracts
         * it from the current elapsedRealtime to get the duration.
         */
        private long realStartTime;
        private boolean isUpdate;
        private boolean downloadSuccess = false;
        private int finalStatus;

        private DownloadReporter(long startTime, long realStartTime, boolean isUpdate) {
            this.startTime = startTime;
            this.realStartTime = realStartTime;
            this.isUpdate = isUpdate;
        }

        /**
         * For example, a realStartTime of 1000 and a current elapsedRealtime of 4500 give a
         * reported duration of 3500 ms.
         */
        private void reportFinish(String packageName) {
            ReportHelper2.reportDownloadFailure(packageName,
                    DistributionManager.getInstance().getPerformanceInfo(packageName), isUpdate, downloadSuccess, finalStatus, startTime,
                    SystemClock.elapsedRealtime() - realStartTime);
            Logger.debug("ReportHelper", "mIsupdate = " + isUpdate + " mDownloadSuccess = " + downloadSuccess + " mFinalStatus = " + finalStatus +
                    " mStartTime = " + startTime + " mRealStartTime = " + realStartTime + " duration = " + (SystemClock.elapsedRealtime() - realStartTime));
        }

        @Override
        public void onDownloadSucceed(String packageName, String subpackage) {
            Logger.info("DistributionProviderImpl", "onDownloadSucceed, pkgName = " + packageName + ", subpackageName = " + subpackage);
            if (!TextUtils.isEmpty(subpackage)) {
                ReportHelper2.reportSubpackageDownload(packageName, subpackage, true, 0, "", isUpdate,
                        DistributionManager.getInstance().getPerformanceInfo(packageName));
                // Only the base subpackage stamps downloadEndTime; other subpackages do not change
                // the record.
                if ("base".equals(subpackage)) {
                    PerformanceManager performanceManager = PerformanceManager.getInstance();
                    PerformanceInfo perfInfo = performanceManager.getRecord(packageName);
                    perfInfo.downloadEndTime = System.currentTimeMillis();
                } else {
                    Logger.debug("DistributionProviderImpl", "skip other subpackage download time");
                }
            } else {
                // The flag is set before reportFinish so the report records success.
                downloadSuccess = true;
                reportFinish(packageName);
                PerformanceManager performanceManager = PerformanceManager.getInstance();
                PerformanceInfo perfInfo = performanceManager.getRecord(packageName);
                perfInfo.downloadEndTime = System.currentTimeMillis();
            }

        }

        @Override
        public void onDownloadFailed(String packageName, String subpackage, int finalStatus, String message) {
            Logger.error("DistributionProviderImpl", "onDownloadFailed, pkgName = " + packageName + ", subpackageName = " + subpackage +
                    " , finalStatus = " + finalStatus + " message = " + message);
            if (!TextUtils.isEmpty(subpackage)) {
                ReportHelper2.reportSubpackageDownload(packageName, subpackage, false, finalStatus, message, isUpdate, DistributionManager.getInstance().getPerformanceInfo(packageName));
            } else {
                // Both fields are set before reportFinish so the report carries the failure
                // status.
                downloadSuccess = false;
                this.finalStatus = finalStatus;
                reportFinish(packageName);
            }
        }
    }
}
