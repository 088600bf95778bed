/*
 * Builds statistics parameter maps and hands them to VivoDataReport, choosing trace, single or
 * monitor events and immediate or delayed delivery by event id. Most report methods start from a
 * map holding app_package and add the source package and type when a SourceInfo is present. Launch
 * performance uses two pieces of shared state: launchTimes, filled by putLaunchTime, and
 * PerformanceInfo records stored by recordLaunchStart. handleEvent later routes incoming events to
 * reportChimeraLaunchTime or reportFsRenderParams, which compute durations against that state. All
 * members are static.
 */
package org.dornetor.vivo.main.upgrade;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.analytics.VivoDataReport;
import com.vivo.analytics.single.SingleEvent;
import com.vivo.analytics.trace.TraceEvent;
import com.vivo.hybrid.common.PerformanceInfo;
import com.vivo.hybrid.common.PerformanceManager;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.JsonMapUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.common.executors.BackgroundExecutor;
import org.brivirel.distribution.DistributionInfo;
import org.brivirel.model.AppInfo;
import org.brivirel.model.AppInstallType;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.statistics.SourceInfo;
import org.dornetor.vivo.HybridApplication;
import com.vivo.hybrid.QuickappAliveService;
import org.dornetor.vivo.cache.card.CardSignatureUtils;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;

public class ReportHelper2 {
    private static final String DELIVERY_TAG = "ReportHelper";
    /**
     * Keyed by package name. ConcurrentHashMap lets putLaunchTime and reportFsRenderParams run on
     * different threads without extra locking, and it rejects null keys and values.
     */
    private static Map<String, Long> launchTimes = new ConcurrentHashMap<>();

    /**
     * Returns the previously stored start time for the package, or null if there was none.
     */
    public static Long putLaunchTime(String pkg, long time) {
        return launchTimes.put(pkg, time);
    }

    /**
     * Sends trace event 001|000|00|022 with type 2 immediately. pluginEvaIntent maps to background
     * 1 or 2, and changeToResult is stored verbatim under install_result_code.
     */
    public static void reportLaunch(String appPackage,
                                    String rpkVersion, SourceInfo source, int appType, boolean pluginEvaIntent, String changeToResult, String eventSessionID) {
        // 如果pkg为null，则不报该事件
        if (TextUtils.isEmpty(appPackage)) {
            return;
        }
        Map<String, String> params = baseParams(appPackage);
        // rpk引擎版本号
        params.put("rpk_version", rpkVersion);
        // 应用类型
        params.put("type", String.valueOf(0));
        // 引擎类型
        params.put("engine_type", "5");
        // 数据类型：source_pkg 来源包名，source_type 来源类型，app_type 应用类型，extras 扩展参数
        if (source != null) {
            String sourcePkg = source.getPackageName();
            String sourceType = source.getType();
            params.put("source_pkg", sourcePkg);
            params.put("source_type", sourceType);
            params.put("app_type", String.valueOf(appType));
            // Source extras are merged after source_pkg, source_type and app_type, so an extra
            // with one of those names replaces the value just set.
            params.putAll(source.getExtras());
            SdkLogger.debug(DELIVERY_TAG, "reportLaunch, pkg = " + appPackage + ", callingPkg = " + sourcePkg + ", type = " + sourceType);
        } else {
            SdkLogger.error(DELIVERY_TAG, "reportLaunch, source is null, pkg = " + appPackage);
        }
        // These keys are written after the extras, so they win over any extra with the same name.
        params.put("background", pluginEvaIntent ? "1" : "2");
        params.put("install_result_code", changeToResult);
        params.put("key_launch_time", String.valueOf(System.currentTimeMillis()));
        params.put("ip", AppManager.getLocalIp());
        params.put("sessionID", eventSessionID);
        SdkLogger.debug("ReportHelper", " reportLaunch params:" + JsonMapUtils.mapToJson(params));
        reportTraceImmediateEvent("001|000|00|022", 2, params);
    }


    /**
     * 应用退出前台事件上报
     */
    public static void reportOutOfFrontEvent(String appPackage, SourceInfo source, long stayTime, int viewPages, int rpkVersion, int sResult, int frontExitWay) {
        // 如果包名为null的情况下，不需要上报事件
        if (TextUtils.isEmpty(appPackage)) {
            SdkLogger.error(DELIVERY_TAG, "reportOutOfFrontEvent null pkg");
            return;
        }
        // Unlike reportLaunch, no app_type is added. The numeric arguments are written as decimal
        // strings, and the map is sent at once as single event 00006|022.
        Map<String, String> params = baseParams(appPackage);
        //数据来源赋值
        if (source != null) {
            params.put("source_pkg", source.getPackageName());
            params.put("source_type", source.getType());
            params.putAll(source.getExtras());
        }
        //引擎类型
        params.put("engine_type", "5");
        //访问时长
        params.put("visit_duration", String.valueOf(stayTime));
        //访问页面数
        params.put("visit_pages", String.valueOf(viewPages));
        params.put("rpk_version", String.valueOf(rpkVersion));
        params.put("lastOpenTimeUpdateFrom", String.valueOf(sResult));
        params.put("exit_way", String.valueOf(frontExitWay));
        SdkLogger.debug(DELIVERY_TAG, " reportOutOfFrontEvent params:" + JsonMapUtils.mapToJson(params));
        reportSingleImmediateEvent("00006|022", params);
    }


    /**
     * 上报应用下载事件
     */
    public static void reportDownloadEvent(String appPackage, SourceInfo source, boolean typefrom) {
        // 如果pkg为null，则不报该事件
        if (TextUtils.isEmpty(appPackage)) {
            return;
        }
        Map<String, String> params = baseParams(appPackage);
        // 数据类型：source_pkg 来源包名，source_type 来源类型
        if (source != null) {
            String sourcePkg = source.getPackageName();
            String sourceType = source.getType();
            params.put("source_pkg", sourcePkg);
            params.put("source_type", sourceType);
        }
        // dl_type，下载类型
        params.put("dl_type", String.valueOf(typefrom ? 1 : 0));

        // dl_type is 1 when typefrom is true and 0 otherwise. The map is sent as an immediate
        // trace event of type 2.
        reportTraceImmediateEvent("003|001|01|022", 2, params);
    }

    /**
     * trace方式的消息延迟上报
     *
     * @param eventNo 事件编号
     * @param type    事件类型
     * @param params  参数表
     */
    public static void reportTraceDelayEvent(String eventNo, int type, Map<String, String> params) {
        // 如果事件id为空，则不能上报
        if (TextUtils.isEmpty(eventNo)) {
            return;
        }
        SdkLogger.debug(DELIVERY_TAG, " reportTraceDelayEvent:" + eventNo + " params:" + JsonMapUtils.mapToJson(params));
        // Only the event id is checked; params are passed to the TraceEvent as given.
        TraceEvent event = new TraceEvent(eventNo, type, params);
        VivoDataReport.getInstance().onTraceDelayEvent(event);
    }

    /**
     * 数数事件即时上报
     *
     * @param eventNo 事件id
     * @param type    trace类型
     * @param params  参数表
     */
    public static void reportTraceImmediateEvent(String eventNo, int type, Map<String, String> params) {
        // 如果事件id为空，则不能上报
        if (TextUtils.isEmpty(eventNo)) {
            return;
        }
        SdkLogger.debug(DELIVERY_TAG, " reportTraceImediateEvent:" + eventNo + " params:" + JsonMapUtils.mapToJson(params));
        // Same as the delayed trace path except for the immediate SDK call.
        TraceEvent event = new TraceEvent(eventNo, type, params);
        VivoDataReport.getInstance().onTraceImediateEvent(event);
    }

    /**
     * 数数事件延迟上报
     *
     * @param eventNo 事件id
     * @param params  参数表
     */
    public static void reportSingleDelayEvent(String eventNo, Map<String, String> params) {
        // 如果事件id为空，则不能上报
        if (TextUtils.isEmpty(eventNo)) {
            return;
        }
        SdkLogger.debug(DELIVERY_TAG, " reportSingleDelayEvent:" + eventNo + " params:" + JsonMapUtils.mapToJson(params));
        // A single event's value is the current epoch milliseconds as a string, and its duration
        // field is empty.
        SingleEvent event = new SingleEvent(eventNo, Long.toString(System.currentTimeMillis()), "", params);
        VivoDataReport.getInstance().onSingleDelayEvent(event);
    }

    /**
     * 数数事件即时上报
     *
     * @param eventNo 事件id
     * @param params  参数表
     */
    public static void reportSingleImmediateEvent(String eventNo, Map<String, String> params) {
        // 如果事件id为空，则不能上报
        if (TextUtils.isEmpty(eventNo)) {
            return;
        }
        SingleEvent event = new SingleEvent(eventNo, Long.toString(System.currentTimeMillis()), "", params);
        // Of the send helpers, only this one wraps logging and sending in a try. A failure from
        // serializing params or from the SDK is logged at debug level instead of reaching the
        // caller.
        try {
            SdkLogger.debug(DELIVERY_TAG, " reportSingleImmediateEvent:" + eventNo + " params:" + JsonMapUtils.mapToJson(params));
            VivoDataReport.getInstance().onSingleImmediateEvent(event);
        } catch (Exception e) {
            SdkLogger.debug(DELIVERY_TAG, "reportSingleImmediateEvent:", e);
        }
    }

    /**
     * 上报安装结果
     */
    public static void reportInstallResult(String appPackage, SourceInfo source, boolean isSignPkg, boolean isFailed, int failType, long duration, long time) {
        if (TextUtils.isEmpty(appPackage)) {
            return;
        }
        // The name-bearing base map also holds app_pkg_name when AppManager knows a non-empty
        // title.
        Map<String, String> params = baseParamsWithName(appPackage);
        // is_suc is 1 on success and 0 on failure, and fail_type is sent either way.
        params.put("is_suc", String.valueOf(!isFailed ? 1 : 0));
        params.put("fail_type", String.valueOf(failType));
        params.put("dl_type", String.valueOf(isSignPkg ? 1 : 0));
        if (source != null) {
            String sourcePkg = source.getPackageName();
            String sourceType = source.getType();
            params.put("source_pkg", sourcePkg);
            params.put("source_type", sourceType);
        }
        // duration becomes the event value and time becomes its duration field, matching the
        // argument order of reportMonitorImmediateEvent.
        reportMonitorImmediateEvent("00008|016", String.valueOf(duration), String.valueOf(time), params );
    }

    /**
     * 开发数据监控相关，及时上报
     *
     * @param eventNo  事件id
     * @param value    key_time_value
     * @param duration 持续时间
     * @param params   参数表
     */
    public static void reportMonitorImmediateEvent(String eventNo, String value, String duration, Map<String, String> params) {
        // Unlike the trace and single senders, this one performs no event id check.
        SdkLogger.debug(DELIVERY_TAG, " reportMonitorImmediateEvent:" + eventNo + " params:" + JsonMapUtils.mapToJson(params));
        SingleEvent event = new SingleEvent(eventNo, value, duration, params);
        VivoDataReport.getInstance().onMonitorImmediateEvent(event);
    }

    /**
     * 上报基础参数
     *
     * @param appPackage appPackage for report
     * @return base params
     */
    private static Map<String, String> baseParams(String appPackage) {
        // Returns a new mutable HashMap on each call, so callers can add keys without affecting
        // other reports.
        Map<String, String> params = new HashMap<>();
        // appPackage 对应的参数名
        params.put("app_package", appPackage);
        return params;
    }

    private static Map<String, String> baseParamsWithName(String appPackage) {
        // 添加appPackage
        Map<String, String> params = new HashMap<>();
        params.put("app_package", appPackage);

        // 添加应用名称
        AppItem item = AppManager.getInstance().getAppItem(appPackage);
        // The title is added only when non-empty. With no AppItem, the map holds just app_package.
        if (item != null && !TextUtils.isEmpty(item.getTitle())) {
            params.put("app_pkg_name", item.getTitle());
        }
        return params;
    }

    private static Map<String, String> baseParamsWithVersion(String appPackage) {
        // 添加appPackage
        Map<String, String> params = new HashMap<>();
        params.put("app_package", appPackage);

        // 添加应用名称以及version
        AppItem item = AppManager.getInstance().getAppItem(appPackage);
        // version is added only together with a non-empty title, so an item with an empty title
        // contributes neither key.
        if (item != null && !TextUtils.isEmpty(item.getTitle())) {
            params.put("app_pkg_name", item.getTitle());
            params.put("version", String.valueOf(item.getVersionCode()));
        }
        return params;
    }

    /**
     * 记录应用启动的性能信息，供后续性能上报使用
     */
    public static void recordLaunchStart(final Context context, AppInfo appInfo, SourceInfo sourceInfo,
                                         final String packageName, String dlType, long lastPageTime, boolean secondOpen) {
        // Stores a PerformanceInfo snapshot under packageName. reportChimeraLaunchTime and
        // reportFsRenderParams later look it up by the same key.
        PerformanceInfo info = new PerformanceInfo();
        info.secondOpen = secondOpen;
        info.lastPageTime = lastPageTime;
        if(appInfo != null) {
            info.appName = appInfo.getName();
        }
        // The gap from PerformanceInfo.launchSeq to now. A launchSeq 1000 ms ago gives 1000, which
        // reportChimeraLaunchTime sends only while the value is under 10000.
        info.mainProcessInitTime = System.currentTimeMillis() - PerformanceInfo.launchSeq;
        info.packageName = packageName;
        info.sourceType = sourceInfo != null ? sourceInfo.getType() : "";
        info.loadState = QuickappAliveService.PrecreateManager.getStatus();
        // pageShowTime is the baseline that later first-screen timestamps are subtracted from.
        info.pageShowTime = System.currentTimeMillis();
        info.hybridVersion = HybridApplication.getHybridPlatformInfo(context).getPkgVersionName();
        // When dlType is null or empty, firstLaunchFrom keeps its default.
        if (!TextUtils.isEmpty(dlType)) {
            info.firstLaunchFrom = dlType;
        }

        // Each precache hit flag is consumed once: the package is removed from the stored set, so
        // a later launch is not counted again. The flag is set in the background on the same info
        // object that putRecord stores, so a reader that runs before this task sees the earlier
        // value.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Set<String> set = AppPrefs.getPreCacheHitFlags(context);
                if (set != null && set.contains(packageName)) {
                    set.remove(packageName);
                    AppPrefs.setPreCacheHitFlags(context, set);
                    info.precacheHit = true;
                }
            }
        };
        BackgroundExecutor.getInstance().execute(r);

        PerformanceManager.getInstance().putRecord(packageName, info);
    }

    /**
     * 根据event id处理相关上报事件
     */
    public static boolean handleEvent(String no, Map<String, String> params) {
        // Returns true only for the two ids it consumes, and false for every other id.
        if ("00130|022".equals(no)) {
            reportFsRenderParams(params);
            return true;
        } else if ("00046|022".equals(no)) {
            reportChimeraLaunchTime(params);
            return true;
        }
        return false;
    }

    private static void reportChimeraLaunchTime(Map<String, String> params) {
        String pkg = params.get("pkg");
        // Nothing is sent when pkg is missing or recordLaunchStart stored no record for it.
        if (pkg == null) {
            return;
        }
        //获取性能数据
        PerformanceInfo info = PerformanceManager.getInstance().getRecord(pkg);
        if (info == null) {
            return;
        }
        Map<String, String> eventParams = new HashMap<>();
        // Both timestamps must be present and numeric; Long.parseLong throws NumberFormatException
        // otherwise.
        long fsWebResourcePrepared = Long.parseLong(params.get("param_fs_web_res_prepared"));
        long fsWebMounted = Long.parseLong(params.get("param_fs_web_mounted"));
        // A positive update span marks a first launch. With rpkStartTime 100 and updateEndTime
        // 400, rpk_update_req_time is 300. With downloadStartTime 400, downloadEndTime 900 and
        // installEndTime 1200, the download time is 500 and the install time is 300.
        long totalRpkTime = info.updateEndTime - info.rpkStartTime;
        // With pageShowTime 1000, resources prepared at 1800 and mount at 2500, the two values are
        // 800 and 1500.
        eventParams.put("t0_web_env_prepare_time", String.valueOf(fsWebResourcePrepared - info.pageShowTime));
        eventParams.put("page_time", String.valueOf(fsWebMounted - info.pageShowTime));
        eventParams.put("source_package", info.packageName);
        eventParams.put("source_type", info.sourceType);
        //首次启动时上报rpk更新、下载和安装耗时
        if (totalRpkTime > 0) {
            eventParams.put("is_first_launch", "1");
            eventParams.put("rpk_update_req_time", String.valueOf(totalRpkTime));
            long downloadTime = info.downloadEndTime - info.downloadStartTime;
            eventParams.put("rpk_download_time", String.valueOf(downloadTime));
            eventParams.put("rpk_install_time", String.valueOf(info.installEndTime - info.downloadEndTime));
        }
        //主进程初始化时间
        if (!PerformanceInfo.reportEnabled && info.mainProcessInitTime < 10000L) {
            PerformanceInfo.reportEnabled = true;
            eventParams.put("main_process_init_time", String.valueOf(info.mainProcessInitTime));
        }
        // Removing the raw timestamps before merging leaves only the computed durations. This
        // mutates the caller's map, and the caller's remaining keys override computed keys of the
        // same name.
        params.remove("param_fs_web_res_prepared");
        params.remove("param_fs_web_mounted");
        eventParams.putAll(params);
        SdkLogger.debug(DELIVERY_TAG, "HYBRID_PERF chimera launch time:" + eventParams);
        reportSingleImmediateEvent("00046|022", eventParams);
    }

    /**
     * 00130|022 上报首屏渲染耗时相关参数
     */
    public static void reportFsRenderParams(Map<String, String> fsRenderParams) {
        String pkg = fsRenderParams.get("pkg");
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        // A recorded launch is required, though the record itself is not read here.
        if (PerformanceManager.getInstance().getRecord(pkg) == null) {
            return;
        }
        //获取应用类型，"2" 为web应用
        String defaultType = AppManager.getInstance().getAppType(pkg);
        // web应用不在此处上报
        if (!"2".equals(defaultType)) {
            try {
                if (fsRenderParams.containsKey("process_created")) {
                    // app_process_init is process_created minus the stored start time. Created at
                    // 5300 with start 5000 gives 300; with no stored start, the raw timestamp
                    // itself is sent.
                    long pkgStartTime = launchTimes.containsKey(pkg) ? launchTimes.get(pkg) : 0;
                    fsRenderParams.put("app_process_init", String.valueOf(Long.parseLong(fsRenderParams.get("process_created")) - pkgStartTime));
                    fsRenderParams.remove("process_created");
                }
                SdkLogger.info(DELIVERY_TAG, "HybridPerformance : " + fsRenderParams.toString());
            } catch (Exception e) {
                // A non-numeric process_created throws before the put and remove, so it is logged
                // and the event still goes out with process_created left in place.
                SdkLogger.error(DELIVERY_TAG, "fsRenderParams", e);
            }
            // Set after the try so every non-web report carries engine_type, even when the
            // computation failed.
            fsRenderParams.put("engine_type", "5");
            reportSingleImmediateEvent("00130|022", fsRenderParams);
        } else {
            SdkLogger.info(DELIVERY_TAG, "web app launch time cost is not here.");
        }
    }

    /**
     * 00020|022 来源应用事件上报
     *
     * @param sourcePkg  sourcePkg
     * @param sourceType 来源渠道
     * @param appPackage 目标包名
     */
    public static void reportSourceApp(String sourcePkg, String sourceType, String appPackage) {
        // 如果包名为null，则不需要上报
        if (TextUtils.isEmpty(appPackage)) {
            return;
        }
        // Built directly rather than from baseParams. A null source package or type is stored as
        // null, which HashMap accepts.
        Map<String, String> params = new HashMap<>();
        params.put("source_pkg", sourcePkg);
        params.put("source_type", sourceType);
        params.put("app_package", appPackage);
        reportSingleImmediateEvent("00020|022", params);
    }

    /**
     * 开发数据监控相关，延迟上报
     *
     * @param sdkLabel sdk标签
     * @param eventNo  事件id
     * @param params   参数表
     */
    public static void reportMonitorDelayEvent(String sdkLabel, String eventNo, Map<String, String> params) {
        // Sent through the SDK-labelled delay channel with the current time as the value; there is
        // no event id check.
        SingleEvent event = new SingleEvent(eventNo, Long.toString(System.currentTimeMillis()), "", params);
        VivoDataReport.getInstance().onMonitorDelayEventBySDK(sdkLabel, event);
    }


    private static String packageConfigToString(DistributionInfo config) {
        if (config == null || config.getPackages() == null || config.getPackages().size() == 0) {
            return "";
        }
        // Joins name#resource pairs with | and writes None for an empty resource. For example,
        // type a with resource r and type b with none give a#r|b#None.
        StringBuilder result = new StringBuilder();
        Iterator<AppInstallType> items = config.getInstallTypes().iterator();
        while (items.hasNext()) {
            AppInstallType item = items.next();
            result.append(item.getName());
            result.append("#");
            if (TextUtils.isEmpty(item.getResource())) {
                result.append("None");
            } else {
                result.append(item.getResource());
            }
            // The separator is placed only between items, so the string has no trailing |.
            if (items.hasNext()) {
                result.append("|");
            }
        }
        return result.toString();
    }

    /**
     * 根据包配置上报包的下载状态
     *
     * @param appPackage app
     * @param sourceInfo 来源
     * @param dltype     下载类型
     * @param config     包配置文件
     */
    public static void reportPackageDownload(String appPackage, SourceInfo sourceInfo, boolean dltype, DistributionInfo config) {
        Map<String, String> params = baseParamsWithVersion(appPackage);
        if (sourceInfo != null) {
            params.put("source_pkg", sourceInfo.getPackageName());
            params.put("source_type", sourceInfo.getType());
        }
        params.put("dl_type", String.valueOf(dltype ? 1 : 0));
        if (config != null) {
            // When a config is given, its version overwrites any item version set by
            // baseParamsWithVersion.
            params.put("version", String.valueOf(config.getVersion()));
            params.put("package_config", packageConfigToString(config));
        }
        // Sent as a delayed monitor event under SDK label 16.
        reportMonitorDelayEvent("16", "00009|016", params);
    }

    /**
     * 上报子包下载情况
     */
    public static void reportSubPackageDownload(String appPackage, String subPackage, boolean result, int code, String msg, boolean dlType, SourceInfo sourceInfo) {

        Map<String, String> params = baseParamsWithVersion(appPackage);
        params.put("app_subpackage", subPackage);
        params.put("is_suc", String.valueOf(!result ? 1 : 0));
        params.put("dl_type", String.valueOf(dlType ? 1 : 0));
        // fail_type and fail_msg are added only when result is false.
        if (!result) {
            params.put("fail_type", String.valueOf(code));
            params.put("fail_msg", msg);
        }
        if (sourceInfo != null) {
            params.put("source_pkg", sourceInfo.getPackageName());
            params.put("source_type", sourceInfo.getType());
        }
        reportMonitorDelayEvent("16", "00010|016", params);
    }

    /**
     * 即时上报 00074|022 事件
     */
    public static void reportImmediateEvent(Map<String, String> params) {
        String eventId = "00074|022";
        // The id is a constant, so only null or empty params prevent the send. The map goes out as
        // an immediate trace event of type 1.
        if (TextUtils.isEmpty(eventId) || params == null || params.isEmpty()) {
            return;
        }
        TraceEvent event = new TraceEvent(eventId, 1, params);
        VivoDataReport.getInstance().onTraceImediateEvent(event);
    }

    /**
     * 上报应用启动的相关信息；
     *
     * @param appPackage 应用的包名
     */
    public static void reportLaunchResult(String appPackage, int v5Status, String rpkVersion, SourceInfo sourceInfo, boolean cold, boolean signvalue, boolean timeover) {
        // 如果包名为null，则不需要上报
        if (TextUtils.isEmpty(appPackage)) {
            return;
        }
        Map<String, String> params = baseParams(appPackage);
        // v5状态
        params.put("v5_install_status", String.valueOf(v5Status));
        // rpk引擎版本号
        params.put("rpk_version", rpkVersion);
        // 应用类型
        if (CardSignatureUtils.isCardPackage(appPackage)) {
            params.put("type", String.valueOf(1));
        } else {
            params.put("type", String.valueOf(0));
        }
        // 数据类型：source_pkg 来源包名，source_type 来源类型
        if (sourceInfo != null) {
            String sourcePkg = sourceInfo.getPackageName();
            String sourceType = sourceInfo.getType();
            params.put("source_pkg", sourcePkg);
            params.put("source_type", sourceType);
            // Source extras overwrite keys set above, but background and time, written later,
            // overwrite any extra with those names.
            params.putAll(sourceInfo.getExtras());
            SdkLogger.debug(DELIVERY_TAG, "reportLaunch, pkg = " + appPackage + ", callingPkg = " + sourcePkg + ", type = " + sourceType);
        } else {
            SdkLogger.error(DELIVERY_TAG, "reportLaunch, source is null, pkg = " + appPackage);
        }
        // signvalue and timeover both map to 1 for true and 2 for false.
        params.put("background", signvalue ? "1" : "2");
        params.put("time", timeover ? "1" : "2");
        // A cold launch uses event 00101|022, and any other launch uses 00100|022.
        reportSingleImmediateEvent((cold ? "00101|022" : "00100|022"), params);
    }
}
