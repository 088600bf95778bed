/*
 * Collects the timestamps and attributes of an app launch and turns them into string maps for
 * reporting. Callers set the public fields as stages finish. buildReportMap, buildRpkReportMap,
 * buildFsReportMap and toReportParams each derive durations as end minus start, and nested timings
 * go in as the toString of an inner map under "performance". buildReportMap and buildRpkReportMap
 * also write the durations they derive back into fields, so those fields hold stale values until a
 * build runs. Instances come from getInstance as a shared one, or are constructed separately, as
 * PerformanceManager does per package.
 */
package com.vivo.hybrid.common;

import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class PerformanceInfo {
    /**
     * Keys under which the build methods store values; the public ones let other code look up
     * entries in those maps.
     */
    public static String pageTimeKey = "page_time";
    private static String launcherTimeKey = "launcher_time";
    private static String appPrepareTimeKey = "app_prepare_time";
    private static String rpkUpdateReqTimeKey = "rpk_update_req_time";
    private static String rpkDownloadTimeKey = "rpk_download_time";
    private static String rpkInstallTimeKey = "rpk_install_time";
    private static String isCardModeKey = "is_card_mode";
    private static String isFirstLaunchKey = "is_first_launch";
    private static String firstLaunchFromKey = "first_launch_from";
    private static String isStreamModeKey = "is_stream_mode";
    private static String isSubpackageKey = "is_subpackage";
    private static String performanceKey = "performance";
    private static String sourcePackageKey = "source_package";
    private static String sourceTypeKey = "source_type";
    private static String sourceChannelKey = "source_channel";
    private static String quickAppStChannelKey = "quick_app_st_channel";
    private static String versionCodeKey = "version_code";
    private static String hybridVersionKey = "hybrid_version";
    private static String isPrecacheHitKey = "is_precache_hit";
    public static long startTimestamp;
    public static boolean reportEnabled;

    public static String pageTimeAdKey = "page_time_ad";
    public static String skeletonPageTimeKey = "skeleton_page_time";
    public static String isSkeletonKey = "is_skeleton";
    public static String msgCreateApplicationTimeKey = "msg_create_application_time";
    public static String renderTimeKey = "render_time";

    /**
     * Serves as a raw timestamp in buildFsReportMap and as the end point of the skeleton duration
     * in toReportParams, where 0 means no skeleton and that key is left out.
     */
    public long skeletonShowTime;

    // Set by MainApplication when the main process starts; the main-process init time of a
    // launch is measured from it, and reported once per process.
    public static long launchSeq;
    public static boolean mainProcessInitReported;
    public static final String PARAM_FS_PAGE_TAG_BEGIN = "fsPageTagBegin";
    public static final String PARAM_FS_PAGE_TAG_END = "fsPageTagEnd";

    /**
     * Fields read by toReportParams, where each stage duration is end minus start of a pair below;
     * for example, downloadStart 5000 and downloadEnd 5300 give rpk_download_time 300.
     */
    public String packageName = "";
    public boolean secondOpen;
    public long pageRenderTime;
    public boolean isShow;
    public String appVersion = "";
    public String v5InstallStatus = "0";
    public long mainProcessInitTime;
    public String sourcePkg = "";
    public String stChannel = "";
    public String preEnable = "";
    public long launchTime;
    public String platformVersion = "";
    public String installSource = "";
    public boolean hasPendingRequest;
    public long updateReqStart;
    public long updateReqEnd;
    public long downloadStart;
    public long downloadEnd;
    public long installStart;
    public long installEnd;
    public long pageTagBegin;
    public long pageTagEnd;
    public long pageTimeEnd;
    public long splashAdIncreased;

    /**
     * Shared instance handed out by getInstance; it is separate from instances that callers
     * construct themselves.
     */
    private static PerformanceInfo instance;

    /**
     * Raw timestamps read by buildReportMap and buildRpkReportMap; the duration fields after them
     * are overwritten by those methods.
     */
    public long startTime;
    public long pageStartTime;
    public long skeletonEndTime;
    public long pageEndTime;
    public long updateEndTime;
    public long downloadEndTime;
    public long installEndTime;
    public long appReadyTime;
    public long pageShowTime;
    public long rpkUpdateReqTime;
    public long rpkDownloadTime;
    public long rpkInstallTime;
    /**
     * needReport returns true only while all three of these flags are false.
     */
    public boolean isReport = false;
    public boolean navigationShown = false;
    public boolean appPaused = false;
    public long lastPageTime = 0;
    public long navigationTime;
    public long pageTime;
    public long pageAdTime;
    private long skeletonTime;
    public long prepareTime;
    public long launcherTime;
    public long rpkStartTime;
    public boolean cardMode = false;
    public boolean streamMode = false;
    public boolean subpackage = false;
    public boolean firstLaunch = false;
    public String firstLaunchFrom;
    public boolean skeletonShown = false;
    public boolean precacheHit = false;

    public String appName = "";
    public String sourcePackage = "";
    public String sourceType = "";
    public String sourceChannel = "";
    public String hybridVersion = "";
    public String versionCode = "";
    public String quickAppStChannel = "";
    public String sdkVersion = "0";
    public String loadState = "uninitialized";
    public long downloadStartTime;
    public long installStartTime;

    public long createApplicationTime;
    public long renderTime;

    public long createEnd;
    public long createStart;

    private long createPageTime;
    public long rpkSize;

    public static PerformanceInfo getInstance(){
        if (instance != null) {
            return instance;
        }
        instance = new PerformanceInfo();
        return instance;
    }

    public HashMap<String, String> buildReportMap() {
        // For example, startTime 1000, pageEndTime 3500 and navigationTime 300 give pageTime 2200
        // and pageAdTime 2500, so pageAdTime includes the navigation time that pageTime leaves
        // out.
        pageTime = pageEndTime - startTime - navigationTime;

        pageAdTime = pageEndTime - startTime;

        skeletonTime = skeletonEndTime - startTime;
        rpkDownloadTime = downloadEndTime - downloadStartTime;
        // Install time here is measured from downloadEndTime, whereas buildRpkReportMap measures
        // it from installStartTime.
        rpkInstallTime = installEndTime - downloadEndTime;
        rpkUpdateReqTime = updateEndTime - rpkStartTime;
        // Spans from rpkStartTime to installEndTime, covering the update request, download and
        // install together.
        prepareTime = installEndTime - rpkStartTime;
        launcherTime = pageShowTime - startTime;

        // A positive download duration marks a first launch; a caller-set true is never reset
        // here.
        if (rpkDownloadTime > 0) {
            firstLaunch = true;
        }

        Map<String, String> performanceMap = new HashMap<>();
        HashMap<String, String> map = new HashMap<>();

        // Stage timings and the stream and subpackage flags are reported only for first launches.
        if (firstLaunch) {
            performanceMap.put(appPrepareTimeKey, prepareTime +"");
            performanceMap.put(rpkUpdateReqTimeKey, rpkUpdateReqTime +"");
            performanceMap.put(rpkDownloadTimeKey, rpkDownloadTime +"");
            performanceMap.put(rpkInstallTimeKey, rpkInstallTime +"");

            map.put(isStreamModeKey, streamMode ? "1" : "0");
            map.put(isSubpackageKey, subpackage ? "1" : "0");
        }

        performanceMap.put(launcherTimeKey, launcherTime+"");
        performanceMap.put(pageTimeKey, pageTime +"");
        performanceMap.put(msgCreateApplicationTimeKey, createApplicationTime +"");
        performanceMap.put(renderTimeKey, renderTime +"");

        map.put(pageTimeAdKey, pageAdTime + "");
        map.put(pageTimeKey, pageTime +"");
        map.put(renderTimeKey, renderTime+"");
        // With skeletonEndTime left at 0 and startTime set, skeletonTime is negative, so such
        // launches report is_skeleton 0 and no skeleton time.
        if (skeletonTime > 0) {
            map.put(skeletonPageTimeKey, skeletonTime+"");
            map.put(isSkeletonKey, "1");
        }else{
            map.put(isSkeletonKey, "0");
        }
        map.put(sourcePackageKey, sourcePackage);
        map.put(sourceTypeKey, sourceType);
        map.put(sourceChannelKey,sourceChannel);
        map.put(quickAppStChannelKey, quickAppStChannel);
        // The nested map is stored as its toString, of the form {page_time=2200, ...}, not as
        // JSON.
        map.put(performanceKey, performanceMap.toString());
        // The value is "1" or "0", since the concatenation applies only to "0".
        map.put(isCardModeKey, cardMode ? "1" : "0" + "");
        map.put(isFirstLaunchKey, firstLaunch ? "1" : "0" + "");
        if (firstLaunch && !TextUtils.isEmpty(firstLaunchFrom)) {
            map.put(firstLaunchFromKey, firstLaunchFrom);
        }
        // First launches always report 0 for precache hit; otherwise the precacheHit flag decides.
        if (!firstLaunch) {
            map.put(isPrecacheHitKey, precacheHit ? "1" : "0");
        } else {
            map.put(isPrecacheHitKey, "0");
        }

        map.put(versionCodeKey, versionCode);
        map.put(hybridVersionKey, hybridVersion);
        Logger.info("HybridPerformance", map.toString());

        return map;
    }

    /**
     * render_time is now minus pageStartTime, and fsPageTimeEnd is the current time in
     * milliseconds; the clock is read separately for each.
     */
    public HashMap<String, String> buildFsReportMap() {
        Map<String, String> map = new HashMap<>();
        map.put(msgCreateApplicationTimeKey, createApplicationTime + "");
        map.put(renderTimeKey, (System.currentTimeMillis() - pageStartTime)+"");

        // first-screen timing fields
        map.put("fsPageTimeEnd", System.currentTimeMillis() + "");
        map.put("fsSkeletonShow", skeletonShowTime + "");
        return (HashMap<String, String>) map;
    }

    public HashMap<String, String> buildRpkReportMap() {
        // Unlike buildReportMap, page time here ends at pageShowTime without subtracting
        // navigationTime, and install time starts at installStartTime.
        pageTime = pageShowTime - startTime;
        rpkDownloadTime = downloadEndTime - downloadStartTime;
        rpkInstallTime = installEndTime - installStartTime;

        createPageTime = createEnd - createStart;

        Map<String, String> performance = new HashMap<>();
        Map<String, String> map = new HashMap<>();

        // Download time, install time and size appear only when both durations are positive, while
        // is_first_launch below depends on the download duration alone.
        if (rpkDownloadTime > 0 && rpkInstallTime > 0) {
            performance.put(rpkDownloadTimeKey, rpkDownloadTime + "");
            performance.put(rpkInstallTimeKey, rpkInstallTime + "");
            performance.put("rpk_size", rpkSize + "");
        }

        performance.put(pageTimeKey, pageTime + "");
        performance.put("create_page_time", createPageTime + "");
        performance.put(renderTimeKey, renderTime+"");

        performance.put(isFirstLaunchKey, rpkDownloadTime > 0 ? "1" : "0" + "");

        // Only the performance entry is returned, and the other values sit inside its toString.
        map.put(performanceKey, performance.toString());
        return (HashMap<String, String>) map;
    }

    /**
     * Reporting is due only if no report has been made, navigation was not shown and the app was
     * not paused.
     */
    public boolean needReport() {
        boolean needReport = !isReport
                && !navigationShown
                && !appPaused;

        Logger.debug("HybridPerformance", String
                .format("needReport isReport:%b,mUEIPNavigationShown:%b, isAppPaused:%b", isReport,
                 navigationShown, appPaused));
        return needReport;
    }

    /**
     * Launch performance params of a record made by ReportHelper2.reportInstall: page time from
     * launch to the first screen's end, and on first launch the rpk request, download and install
     * stages.
     */
    public Map<String, String> toReportParams() {
        Map<String, String> map = new HashMap<>();
        // For example, launchTime 1000 and pageTimeEnd 2600 give page_time 1600; fields left at 0
        // give zero or negative durations.
        map.put(pageTimeKey, String.valueOf(pageTimeEnd - launchTime));
        map.put("page_tag_time", String.valueOf(pageTagEnd - pageTagBegin));
        if (skeletonShowTime > 0) {
            map.put(skeletonPageTimeKey, String.valueOf(skeletonShowTime - launchTime));
        }
        map.put("splash_ad_increased", String.valueOf(splashAdIncreased));
        long rpkUpdateReq = updateReqEnd - updateReqStart;
        // A positive update-request duration marks a first launch, and only then are the three rpk
        // stage times added.
        if (rpkUpdateReq > 0) {
            map.put(isFirstLaunchKey, "1");
            map.put(rpkUpdateReqTimeKey, String.valueOf(rpkUpdateReq));
            map.put(rpkDownloadTimeKey, String.valueOf(downloadEnd - downloadStart));
            map.put(rpkInstallTimeKey, String.valueOf(installEnd - installStart));
        } else {
            map.put(isFirstLaunchKey, "0");
        }
        map.put("app_name", appName);
        map.put("app_version", appVersion);
        // Source package and channel come from sourcePkg and stChannel here, not from the
        // sourcePackage and quickAppStChannel fields that buildReportMap uses.
        map.put(sourcePackageKey, sourcePkg);
        map.put(sourceTypeKey, sourceType);
        map.put(sourceChannelKey, sourceChannel);
        map.put(quickAppStChannelKey, stChannel);
        map.put(hybridVersionKey, platformVersion);
        map.put("v5_install_status", v5InstallStatus);
        map.put("rpk_install_source", installSource);
        map.put("is_show", isShow ? "1" : "0");
        map.put("has_pending_request", hasPendingRequest ? "1" : "0");
        return map;
    }
}
