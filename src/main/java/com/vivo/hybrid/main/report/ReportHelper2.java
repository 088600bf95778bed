/*
 * Builds analytics parameter maps for quick-app moments (launch, exit, download, install, page,
 * popup, router) and hands them to the data-report singleton as single, trace or monitor events,
 * sent at once or delayed. The tracker setup methods build an identifier config from privacy
 * consent, tablet status and OS level, then apply it to the global tracker and to each SDK tracker
 * package kept in trackedPackages, so refreshTrackerConfig can apply it again later. Most report
 * methods start from a map seeded with app_package, copy AppSource fields when a source is given,
 * and end in one of the dispatch helpers. reportInstall stores a PerformanceInfo per package in
 * PerformanceManager; reportInstallFailure, reportLaunchPerformance and reportChimeraLaunchTime
 * read that record, so it must be stored before those run.
 */
package com.vivo.hybrid.main.report;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.analytics.VivoDataReport;
import com.vivo.analytics.VivoSDKTracker;
import com.vivo.analytics.VivoTracker;
import com.vivo.analytics.config.AppIdConfig;
import com.vivo.analytics.config.GlobalConfig;
import com.vivo.analytics.single.SingleEvent;
import com.vivo.analytics.trace.TraceEvent;
import com.vivo.hook.HookSupport;
import com.vivo.hybrid.HybridApplication;
import com.vivo.hybrid.QuickappAliveService;
import com.vivo.hybrid.common.PerformanceInfo;
import com.vivo.hybrid.common.PerformanceManager;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.main.apk.info.ApkInfoBean;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.log.Logger;
import org.brivirel.common.executors.BackgroundExecutor;
import org.brivirel.distribution.DistributionInfo;
import org.brivirel.source.AppSource;
import org.brivirel.features.game.utils.AppTypeChecker;
import org.brivirel.model.AppInfo;
import org.brivirel.model.AppInstallType;
import org.brivirel.runtime.Runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ReportHelper2 {
    public static final String CLICK_TYPE = "click_type";
    private static final String DESKTOP_WIDGET_SRC = "desktop_widget";
    public static final String DL_TYPE = "dl_type";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String EVENT_TYPE = "event_type";
    public static final String EXIT_WAY = "exit_way";
    public static final String FAIL_MSG = "fail_msg";
    public static final String FAIL_TYPE = "fail_type";
    public static final String FIRST_REPORT = "is_first_report";
    public static final String LAUNCH_PATH = "launch_path";
    private static final String RPK_VERSION = "rpk_version";
    public static final String SESSION_ID = "sessionID";
    private static final String SOURCE_VERSION = "source_version";
    public static final String SPLASHAD_INCREASED = "fsSplashAdIncreased";
    public static final String VISIT_DURATION = "visit_duration";
    private static final String VISIT_PAGES = "visit_pages";
    public static final String V_5_INSTALL_STATUS = "v5_install_status";
    /**
     * Package names passed to initSdkTracker, in call order; a package initialised twice appears
     * twice, and refreshTrackerConfig pushes the config to every entry. Trackers set up through
     * initSdkTrackerWithId are never added here.
     */
    private static ArrayList<String> trackedPackages = new ArrayList<>();

    /**
     * The config is built before the tracker is initialised but applied only after init, since
     * init comes first on the tracker.
     */
    public static void initVivoTracker(Context context) {
        AppIdConfig buildAppIdConfig = buildAppIdConfig(context);
        VivoTracker.init(context);
        VivoTracker.setAppIdConfig(buildAppIdConfig);
    }

    /**
     * Recording the package here is what lets refreshTrackerConfig reach this SDK tracker later.
     */
    public static void initSdkTracker(Context context, String appPkgName) {
        AppIdConfig buildAppIdConfig = buildAppIdConfig(context);
        VivoSDKTracker.init(context, appPkgName, "12000701");
        VivoSDKTracker.setAppIdConfig(appPkgName, buildAppIdConfig);
        trackedPackages.add(appPkgName);
    }

    /**
     * The appid "22" is skipped entirely, with no init and no config. Other ids are not recorded
     * in trackedPackages, so refreshTrackerConfig will not update them.
     */
    public static void initSdkTrackerWithId(Context context, String appid, String key) {
        if (!"22".equals(appid)) {
            AppIdConfig buildAppIdConfig = buildAppIdConfig(context);
            VivoSDKTracker.init(context, appid, key);
            VivoSDKTracker.setAppIdConfig(appid, buildAppIdConfig);
        }
    }

    /**
     * Turns reporting back on before rebuilding the config, so a consent change seen by
     * buildAppIdConfig reaches the global tracker and each recorded SDK tracker. For example, a
     * config built without consent uses identifiers 0; after consent it moves to one of the other
     * two branches.
     */
    public static void refreshTrackerConfig(Context context) {
        setReportEnabled(true);
        AppIdConfig buildAppIdConfig = buildAppIdConfig(context);
        VivoTracker.setAppIdConfig(buildAppIdConfig);
        if (trackedPackages != null) {
            Iterator<String> it = trackedPackages.iterator();
            while (it.hasNext()) {
                VivoSDKTracker.setAppIdConfig(it.next(), buildAppIdConfig);
            }
        }
    }

    /**
     * Consent is checked first, so a tablet without consent still gets the identifiers-0 config.
     * Example: a phone on Android 9 with consent fails the consent test but passes SDK_INT < Q, so
     * it takes the middle branch; the same phone on Android 10 falls through to the last one.
     */
    public static AppIdConfig buildAppIdConfig(Context context) {
        if (!HybridUtils.isPrivacyAgreedCompat(context)) {
            return new AppIdConfig.Builder().setIdentifiers(0).build();
        }
        if (SystemPropertiesUtils.isTablet() || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return new AppIdConfig.Builder().setIdentifiers(561).build();
        }
        return new AppIdConfig.Builder().setIdentifiers(48).build();
    }

    /**
     * Builds a fresh global config holding only the report-enable flag and replaces the tracker's
     * global config with it.
     */
    public static void setReportEnabled(boolean reportEable) {
        GlobalConfig config = new GlobalConfig.Builder().setReportEnable(reportEable).build();
        VivoTracker.setGlobalConfig(config);
    }

    /**
     * A null or empty event id is dropped without reporting; otherwise it is sent as an immediate
     * single event stamped with the current time.
     */
    public static void reportEvent(String eventId, Map<String, String> data) {
        if (!TextUtils.isEmpty(eventId)) {
            reportSingleImmediate(eventId, data);
        }
    }

    /**
     * A quick app's own event, sent at once under the event id as given, which may be empty: the
     * params carry what tells it apart.
     */
    public static void reportCustomEvent(String eventId, Map<String, String> data) {
        SingleEvent singleEvent = new SingleEvent(eventId, Long.toString(System.currentTimeMillis()), "", data);
        // Any exception from the report call is logged and swallowed, so a failing report never
        // reaches the quick app that raised the event.
        try {
            VivoDataReport.getInstance().onSingleImmediateEvent(singleEvent);
        } catch (Exception e) {
            Logger.e("", "", e);
        }
    }

    /**
     * Does nothing unless pkg, destPkg and popup are all non-empty. The map is keyed by destPkg,
     * while pkg becomes the trace event id, sent at level 1.
     */
    public static void reportPopupDialogEvent(String pkg, String destPkg, String popup, Boolean latestReleasePop, AppSource appSource, String deskStyle, String sessionId) {
        if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(destPkg) && !TextUtils.isEmpty(popup)) {
            Map<String, String> params = buildBaseParams(destPkg);
            params.put("pop_up", popup);
            // A null flag leaves the entry out rather than writing "null".
            if (latestReleasePop != null) {
                params.put("", latestReleasePop.toString());
            }
            if (appSource != null) {
                String callingPkg = appSource.getPackageName();
                String type = appSource.getType();
                params.put("source_pkg", callingPkg);
                params.put("source_type", type);
                // source_version is taken from the source extras, so it is null when the extras
                // lack that key.
                params.put("source_version", appSource.getExtras().get("source_version"));
            } else {
                Logger.e("ReportHelper", "reportPromtDlgEvent, source is null, pkg = " + destPkg);
            }
            params.put("engine_type", AppManager.getInstance().getAppType(destPkg));
            if (!TextUtils.isEmpty(deskStyle)) {
                params.put("desk_style", deskStyle);
            }
            if ("".equals(pkg) || "".equals(pkg)) {
                if (sessionId == null) {
                    sessionId = "";
                }
                params.put("sessionID", sessionId);
            }
            reportTraceImmediate(pkg, 1, params);
        }
    }

    /**
     * Only a non-empty pkg is reported. The map gets rpk_version, type 1 for a quick game or 0
     * otherwise, the source fields, launch flags, the current time, the local IP and the hook
     * version.
     */
    public static void reportLaunch(String pkg, String rpkVersion, AppSource appSource, int appType, boolean isForeground, boolean isDur, Map<String, String> extra) {
        if (!TextUtils.isEmpty(pkg)) {
            Map<String, String> params = buildBaseParams(pkg);
            params.put("rpk_version", rpkVersion);
            if (AppTypeChecker.isQuickGame(pkg)) {
                params.put("type", String.valueOf(1));
            } else {
                params.put("type", String.valueOf(0));
            }
            if (appSource != null) {
                String callingPkg = appSource.getPackageName();
                String type = appSource.getType();
                params.put("source_pkg", callingPkg);
                params.put("is_url_scheme", String.valueOf(appSource.isUrlScheme()));
                params.put("source_type", type);
                params.put("app_type", String.valueOf(appType));
                // The extras are merged after the explicit source fields, so an extras entry with
                // the same key replaces them.
                params.putAll(appSource.getExtras());
                Map<String, String> channelInfos = appSource.getParams();
                // Channel and custom_params are copied only when the source params map exists and
                // holds a non-empty value for them.
                if (channelInfos != null && channelInfos.size() > 0) {
                    String channel = channelInfos.get("channel");
                    if (!TextUtils.isEmpty(channel)) {
                        params.put("source_channel", channel);
                    }
                    String customParams = channelInfos.get("custom_params");
                    if (!TextUtils.isEmpty(customParams)) {
                        params.put("custom_params", customParams);
                    }
                }
                Logger.i("ReportHelper", "reportLaunch, pkg = " + pkg + ", callingPkg = " + callingPkg + ", type = " + type);
            } else {
                Logger.e("ReportHelper", "reportLaunch, source is null, pkg = " + pkg);
            }
            // background is "1" when isForeground is true and "2" otherwise; time is "1" when
            // isDur is true and "2" otherwise.
            params.put("background", isForeground ? "1" : "2");
            params.put("time", isDur ? "1" : "2");
            params.put("key_launch_time", String.valueOf(System.currentTimeMillis()));
            params.put("", AppManager.getLocalIp());
            params.put("wxpay_hook_version", String.valueOf(HookSupport.getHookVersion()));
            // Caller extras go in last, so they override any key set above, including the time and
            // IP entries.
            if (extra != null && extra.size() > 0) {
                params.putAll(extra);
            }
            reportTraceImmediate("", 2, params);
        }
    }

    /**
     * Builds an exit record with duration, visited pages, rpk version, open and out times and exit
     * way, all turned into strings. For example, duration 4200 is sent as "4200".
     */
    public static void reportAppExit(String pkg, AppSource appSource, long duration, long openTime, long outTime, int visitPages, int rpkVersion, int widgetChange, int exitWay, String firstReport, String sessionId, String outSessionId) {
        if (!TextUtils.isEmpty(pkg)) {
            Map<String, String> params = buildBaseParams(pkg);
            if (appSource != null) {
                params.put("source_pkg", appSource.getPackageName());
                params.put("source_type", appSource.getType());
                params.put("source_channel", appSource.getChannelInfo().get("channel"));
                params.put("quick_app_st_channel", appSource.getExtras().get("quick_app_st_channel"));
                // The extras merge runs after source_channel and quick_app_st_channel are set, so
                // extras can replace either value.
                params.putAll(appSource.getExtras());
            }
            params.put(ENGINE_TYPE, AppManager.getInstance().getAppType(pkg));
            params.put(VISIT_DURATION, String.valueOf(duration));
            params.put(VISIT_PAGES, String.valueOf(visitPages));
            params.put(RPK_VERSION, String.valueOf(rpkVersion));
            params.put("lastOpenTimeUpdateFrom", String.valueOf(widgetChange));
            params.put(EXIT_WAY, String.valueOf(exitWay));
            params.put("openTime", String.valueOf(openTime));
            params.put("outTime", String.valueOf(outTime));
            params.put("outSessionID", outSessionId);
            // When the app type is "2", the report is sent before the first-report and session
            // fields are added, so those keys are absent from that event.
            if ("2".equals(AppManager.getInstance().getAppType(pkg))) {
                reportSingleImmediate("", params);
                return;
            }
            // A null first-report flag becomes "unknown" and a null session id becomes an empty
            // string, so both keys are always present on this path.
            if (firstReport == null) {
                firstReport = "unknown";
            }
            params.put(FIRST_REPORT, firstReport);
            if (sessionId == null) {
                sessionId = "";
            }
            params.put(SESSION_ID, sessionId);
            reportSingleImmediate("", params);
        }
    }

    /**
     * dl_type is "1" when min is true and "0" otherwise. Source fields are added only when a
     * source is given.
     */
    public static void reportDownloadStart(String pkg, AppSource appSource, boolean min) {
        if (!TextUtils.isEmpty(pkg)) {
            Map<String, String> params = buildBaseParams(pkg);
            if (appSource != null) {
                String callingPkg = appSource.getPackageName();
                String type = appSource.getType();
                params.put("source_pkg", callingPkg);
                params.put("source_type", type);
            }
            params.put(DL_TYPE, String.valueOf(min ? 1 : 0));
            reportTraceImmediate("", 2, params);
        }
    }

    /**
     * The four dispatch helpers below drop a null or empty event id. Otherwise they wrap the data
     * in a trace or single event for the report singleton.
     */
    public static void reportTraceDelay(String eventId, int level, Map<String, String> data) {
        if (!TextUtils.isEmpty(eventId)) {
            VivoDataReport.getInstance().onTraceDelayEvent(new TraceEvent(eventId, level, data));
        }
    }

    /**
     * The int argument is passed to TraceEvent in the same position that reportTraceDelay fills
     * with level.
     */
    public static void reportTraceImmediate(String eventId, int number, Map<String, String> data) {
        if (!TextUtils.isEmpty(eventId)) {
            VivoDataReport.getInstance().onTraceImediateEvent(new TraceEvent(eventId, number, data));
        }
    }

    /**
     * Stamps the event with the current time in milliseconds. Unlike reportSingleImmediate, an
     * exception from the report call is not caught here.
     */
    public static void reportSingleDelay(String eventId, Map<String, String> data) {
        if (!TextUtils.isEmpty(eventId)) {
            SingleEvent singleEvent = new SingleEvent(eventId, Long.toString(System.currentTimeMillis()), "", data);
            VivoDataReport.getInstance().onSingleDelayEvent(singleEvent);
        }
    }

    /**
     * Stamps the event with the current time in milliseconds, and logs and swallows any exception
     * so callers never see a reporting failure.
     */
    public static void reportSingleImmediate(String eventId, Map<String, String> data) {
        if (!TextUtils.isEmpty(eventId)) {
            SingleEvent singleEvent = new SingleEvent(eventId, Long.toString(System.currentTimeMillis()), "", data);
            try {
                VivoDataReport.getInstance().onSingleImmediateEvent(singleEvent);
            } catch (Exception e) {
                Logger.e("", "", e);
            }
        }
    }

    /**
     * Uses the name-bearing base map, so app_pkg_name is present only when AppManager knows the
     * app and its initial title is non-empty.
     */
    public static void reportInstallFailure(String pkg, String rpkVersion, AppSource appSource, boolean loadComplete, int type, long costTime, long endLaunchTime) {
        if (!TextUtils.isEmpty(pkg)) {
            Map<String, String> params = buildBaseParamsWithName(pkg);
            params.put("fail_type", String.valueOf(type));
            if (appSource != null) {
                params.put("source_pkg", appSource.getPackageName());
                params.put("source_type", appSource.getType());
                params.put("source_version", appSource.getExtras().get("source_version"));
                // Extras are merged before fail_type and rpk_version are written again below, so
                // those explicit values win over any extras entry with the same key.
                params.putAll(appSource.getExtras());
            }
            params.put("", String.valueOf(!loadComplete ? 1 : 0));
            params.put("fail_type", String.valueOf(type));
            params.put(RPK_VERSION, rpkVersion);
            params.put(ENGINE_TYPE, AppManager.getInstance().getAppType(pkg));
            params.put(RPK_VERSION, rpkVersion);
            // The install source comes from the record stored by reportInstall. It is omitted when
            // no record exists for the package.
            PerformanceInfo info = PerformanceManager.getInstance().getRecord(pkg);
            if (info != null) {
                params.put("rpk_install_source", info.installSource);
            }
            if ("2".equals(AppManager.getInstance().getAppType(pkg))) {
                // costTime and endLaunchTime go into the monitor event's level and type positions
                // as decimal strings.
                reportMonitorImmediate("", String.valueOf(costTime), String.valueOf(endLaunchTime), params);
            } else {
                reportMonitorImmediate("", String.valueOf(costTime), String.valueOf(endLaunchTime), params);
            }
        }
    }

    /**
     * dl_type is "1" for the download type and "0" otherwise. fail_type carries the raw int, so
     * for example type 3 is sent as "3".
     */
    public static void reportDownloadFailure(String pkg, AppSource appSource, boolean isDownloadType, boolean value, int type, long costTime, long endLaunchTime) {
        if (!TextUtils.isEmpty(pkg)) {
            Map<String, String> params = buildBaseParamsWithName(pkg);
            params.put("", String.valueOf(!value ? 1 : 0));
            params.put("fail_type", String.valueOf(type));
            params.put(DL_TYPE, String.valueOf(isDownloadType ? 1 : 0));
            if (appSource != null) {
                String callingPkg = appSource.getPackageName();
                String sourceType = appSource.getType();
                params.put("source_pkg", callingPkg);
                params.put("source_type", sourceType);
            }
            reportMonitorImmediate("", String.valueOf(costTime), String.valueOf(endLaunchTime), params);
        }
    }

    /**
     * The monitor event carries the current time in the level position and "0" in the type
     * position.
     */
    public static void reportPageEvent(Context context, String pkg, String currPage, String rpkVersion, String eventType) {
        if (!TextUtils.isEmpty(pkg)) {
            Map<String, String> params = buildBaseParamsWithName(pkg);
            params.put("curr_page", currPage);
            params.put(RPK_VERSION, rpkVersion);
            params.put(ENGINE_TYPE, AppManager.getInstance().getAppType(pkg));
            params.put(EVENT_TYPE, eventType);
            if ("2".equals(AppManager.getInstance().getAppType(pkg))) {
                // Only app type "2" gets v5_install_status: "1" when the version check reports too
                // low, else "0".
                params.put(V_5_INSTALL_STATUS, String.valueOf(PackageUtils2.isVersionTooLow(context, "com.vivo.singularity") ? 1 : 0));
                reportMonitorImmediate("", String.valueOf(System.currentTimeMillis()), String.valueOf(0), params);
                return;
            }
            reportMonitorImmediate("", String.valueOf(System.currentTimeMillis()), String.valueOf(0), params);
        }
    }

    /**
     * Unlike the single-event helpers, this applies no empty-id check and no exception guard. The
     * caller's level and type strings fill the SingleEvent positions that those helpers use for
     * the timestamp and an empty string.
     */
    public static void reportMonitorImmediate(String eventId, String monitorLevel, String monitorType, Map<String, String> data) {
        SingleEvent singleEvent = new SingleEvent(eventId, monitorLevel, monitorType, data);
        VivoDataReport.getInstance().onMonitorImmediateEvent(singleEvent);
    }

    /**
     * Returns a new mutable map on each call, so callers may add to it freely.
     */
    private static Map<String, String> buildBaseParams(String pkg) {
        Map<String, String> params = new HashMap<>();
        params.put("app_package", pkg);
        return params;
    }

    /**
     * Adds app_pkg_name only when AppManager has an item for the package and its initial title is
     * non-empty.
     */
    private static Map<String, String> buildBaseParamsWithName(String pkg) {
        Map<String, String> params = new HashMap<>();
        params.put("app_package", pkg);
        AppItem appItem = AppManager.getInstance().getAppItem(pkg);
        if (!(appItem == null || TextUtils.isEmpty(appItem.getInitialTitle()))) {
            params.put("app_pkg_name", appItem.getInitialTitle());
        }
        return params;
    }

    /**
     * The version code is added only together with a non-empty title. An app without a title gets
     * neither key.
     */
    private static Map<String, String> buildVersionParams(String pkg) {
        Map<String, String> params = new HashMap<>();
        params.put("app_package", pkg);
        AppItem appItem = AppManager.getInstance().getAppItem(pkg);
        if (!(appItem == null || TextUtils.isEmpty(appItem.getInitialTitle()))) {
            params.put("app_pkg_name", appItem.getInitialTitle());
            params.put("version", String.valueOf(appItem.getVersionCode()));
        }
        return params;
    }

    /**
     * Records launch-time performance data for the package rather than sending an event. Later
     * report methods read this record by package name.
     */
    public static void reportInstall(final Context context, org.brivirel.model.BaseAppInfo appInfo, AppSource appSource, final String pkg, String firstLaunchFrom, long startInstallTime, boolean isShow) {
        final PerformanceInfo info = new PerformanceInfo();
        info.isShow = isShow;
        info.startTime = startInstallTime;
        if (appInfo != null) {
            info.appName = appInfo.getName();
            info.appVersion = String.valueOf(appInfo.getVersionCode());
        }
        // v5InstallStatus is set to "1" only when the version check reports too low; otherwise the
        // record keeps its default.
        if (PackageUtils2.isVersionTooLow(context, "com.vivo.singularity")) {
            info.v5InstallStatus = "1";
        }
        // Measures from the static launchSeq in PerformanceInfo. The launch-time methods report
        // this value once, and only if it is below 10000.
        info.mainProcessInitTime = System.currentTimeMillis() - PerformanceInfo.launchSeq;
        // Without a source, every source-derived field is an empty string, never null.
        info.sourcePkg = appSource != null ? appSource.getPackageName() : "";
        info.sourceType = appSource != null ? appSource.getType() : "";
        info.sourceChannel = appSource != null ? appSource.getChannelInfo().get("channel") : "";
        info.stChannel = appSource != null ? appSource.getExtras().get("quick_app_st_channel") : "";
        info.preEnable = QuickappAliveService.PrecreateManager.getStatus();
        info.launchTime = System.currentTimeMillis();
        info.platformVersion = HybridApplication.getPlatformInfo(context).getPkgVersionName();
        if (!TextUtils.isEmpty(firstLaunchFrom)) {
            info.installSource = firstLaunchFrom;
        }
        // Marks the record when the package was waiting in the stored pending set
        Runnable checkPendingRequestRunnable = new Runnable() {
            @Override
            public void run() {
                Set<String> pendingRequests = AppPrefs.getPendingPackages(context);
                if (pendingRequests != null && pendingRequests.contains(pkg)) {
                    // Removing the package and saving the set again means a later install of the
                    // same package will not be marked as pending again.
                    pendingRequests.remove(pkg);
                    AppPrefs.savePendingPackages(context, pendingRequests);
                    info.hasPendingRequest = true;
                }
            }
        };
        // The check runs on a background thread while the record is stored at once.
        // hasPendingRequest can therefore turn true after other code has already read the record.
        BackgroundExecutor.getInstance().execute(checkPendingRequestRunnable);
        PerformanceManager.getInstance().putRecord(pkg, info);
    }

    /**
     * The load time, the loaded flag and the result code are sent as strings through
     * StatisticsReporter with the runtime's context.
     */
    public static void reportV5Load(boolean loaded, int resultCode, long loadTime) {
        Map<String, String> params = new HashMap<>();
        params.put("load_v5_time", String.valueOf(loadTime));
        params.put("is_loaded", String.valueOf(loaded));
        params.put("load_v5_result_code", String.valueOf(resultCode));
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "", params, true);
    }

    /**
     * Sends to one of two handlers based on the event name. It returns true when a handler was
     * chosen and false when the name matches neither.
     */
    public static boolean reportPerformance(String eventName, Map<String, String> map) {
        if ("".equals(eventName)) {
            reportLaunchPerformance(map);
        } else if ("".equals(eventName)) {
            reportChimeraLaunchTime(map);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Needs a pkg entry and a stored record. Both web timestamps must be decimal longs, because
     * Long.parseLong throws on a missing or malformed value.
     */
    private static void reportChimeraLaunchTime(Map<String, String> params) {
        String pkg = params.get("pkg");
        if (pkg != null) {
            PerformanceInfo pi = PerformanceManager.getInstance().getRecord(pkg);
            if (pi != null) {
                Map<String, String> reportParams = new HashMap<>();
                long tResPrepared = Long.parseLong(params.get("param_fs_web_res_prepared"));
                long tResMounted = Long.parseLong(params.get("param_fs_web_mounted"));
                long rpkLifeTime = pi.updateReqEnd - pi.updateReqStart;
                // Both times are measured from the record's launchTime. For example, launchTime
                // 1000, prepared 1300 and mounted 1800 give 300 and 800.
                reportParams.put("t0_web_env_prepare_time", String.valueOf(tResPrepared - pi.launchTime));
                reportParams.put("page_time", String.valueOf(tResMounted - pi.launchTime));
                reportParams.put("source_package", pi.sourcePkg);
                reportParams.put("source_type", pi.sourceType);
                reportParams.put("v5_install_status", pi.v5InstallStatus);
                // A positive update-request span marks a first launch and adds the update,
                // download and install durations from the record.
                if (rpkLifeTime > 0) {
                    reportParams.put("is_first_launch", "1");
                    reportParams.put("rpk_update_req_time", String.valueOf(rpkLifeTime));
                    reportParams.put("rpk_download_time", String.valueOf(pi.downloadEnd - pi.downloadStart));
                    reportParams.put("rpk_install_time", String.valueOf(pi.installEnd - pi.installStart));
                }
                // The static flag, shared with reportLaunchPerformance, lets the main process init
                // time be sent at most once per process, by whichever method gets there first.
                if (!PerformanceInfo.mainProcessInitReported && pi.mainProcessInitTime < 10000) {
                    PerformanceInfo.mainProcessInitReported = true;
                    reportParams.put("main_process_init_time", String.valueOf(pi.mainProcessInitTime));
                }
                // The raw timestamps are removed from the caller's map, which is changed in place.
                // The rest is merged last, so leftover caller keys override the computed ones.
                params.remove("param_fs_web_res_prepared");
                params.remove("param_fs_web_mounted");
                reportParams.putAll(params);
                Logger.i("ReportHelper", "HYBRID_PERF chimera launch time:" + reportParams);
                reportSingleImmediate("", reportParams);
            }
        }
    }

    /**
     * Needs a non-empty pkg and a stored record. The four page timing keys are required decimal
     * longs; the splash-ad increase is optional.
     */
    public static void reportLaunchPerformance(Map<String, String> params) {
        String pkg = params.get("pkg");
        if (!TextUtils.isEmpty(pkg)) {
            PerformanceInfo pi = PerformanceManager.getInstance().getRecord(pkg);
            if (pi != null) {
                pi.pageTagBegin = Long.parseLong(params.get(PerformanceInfo.PARAM_FS_PAGE_TAG_BEGIN));
                pi.pageTagEnd = Long.parseLong(params.get(PerformanceInfo.PARAM_FS_PAGE_TAG_END));
                pi.pageTimeEnd = Long.parseLong(params.get("fsPageTimeEnd"));
                pi.skeletonShowTime = Long.parseLong(params.get("fsSkeletonShow"));
                if (params.containsKey(SPLASHAD_INCREASED)) {
                    pi.splashAdIncreased = Long.parseLong(params.get(SPLASHAD_INCREASED));
                }
                // toReportParams turns the updated record into the base map, and engine type and
                // session id are added to it.
                Map<String, String> map = pi.toReportParams();
                map.put(ENGINE_TYPE, AppManager.getInstance().getAppType(pkg));
                map.put(SESSION_ID, params.get(SESSION_ID));
                // Only app types other than "2" are reported here. Type "2" only logs.
                if (!"2".equals(AppManager.getInstance().getAppType(pkg))) {
                    if (params.containsKey("fs_render_params")) {
                        try {
                            // The render params arrive as a JSON string. If parsing or a later
                            // step throws, the warning is logged and the base map is still sent
                            // without the inner entries.
                            Map<String, String> innerParams = JsonMapUtils.jsonToMap(params.get("fs_render_params"));
                            if (!innerParams.containsKey("app_name") && !TextUtils.isEmpty(pi.appName)) {
                                innerParams.put("app_name", pi.appName);
                            }
                            // process_created is turned into a duration from the install start.
                            // For example, startTime 5000 and process_created 5200 give
                            // app_process_init 200, and the raw key is dropped.
                            if (innerParams.containsKey("process_created") && pi.startTime > 0) {
                                innerParams.put("app_process_init", String.valueOf(Long.parseLong(innerParams.get("process_created")) - pi.startTime));
                                innerParams.remove("process_created");
                            }
                            if (!PerformanceInfo.mainProcessInitReported && pi.mainProcessInitTime < 10000) {
                                PerformanceInfo.mainProcessInitReported = true;
                                innerParams.put("mainapp_create_time", String.valueOf(pi.mainProcessInitTime));
                            }
                            innerParams.put("is_pre_enable", pi.preEnable);
                            // Inner entries are merged last, so they override keys from the record
                            // map.
                            map.putAll(innerParams);
                            Logger.d("ReportHelper", "HybridPerformance : " + map.toString());
                        } catch (Exception e) {
                            Logger.w("ReportHelper", "fsRenderParams", e);
                        }
                    }
                    reportSingleImmediate("", map);
                    return;
                }
                Logger.d("ReportHelper", "web app launch time cost is not here.");
            }
        }
    }

    /**
     * Sends source package, source type and app package as a single immediate event when pkg is
     * non-empty.
     */
    public static void reportSourceEvent(String callingPkg, String callingType, String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            Map<String, String> params = new HashMap<>();
            params.put("source_pkg", callingPkg);
            params.put("source_type", callingType);
            params.put("app_package", pkg);
            reportSingleImmediate("", params);
        }
    }

    /**
     * The package name goes into the SingleEvent id position, and the event id is passed
     * separately to the SDK-level delayed monitor call.
     */
    public static void reportMonitorDelayBySdk(String eventId, String pkg, Map<String, String> data) {
        VivoDataReport.getInstance().onMonitorDelayEventBySDK(eventId, new SingleEvent(pkg, Long.toString(System.currentTimeMillis()), "", data));
    }

    /**
     * Returns an empty string when the info is null or has no packages; otherwise it joins the
     * install types. Example: type "a" with sub path "x" and type "b" with none give "a#x|b#None".
     */
    private static String buildPackageConfig(DistributionInfo info) {
        if (info == null || info.getPackages() == null || info.getPackages().size() == 0) {
            return "";
        }
        StringBuilder config = new StringBuilder();
        Iterator<AppInstallType> iterator = info.getInstallTypes().iterator();
        while (iterator.hasNext()) {
            AppInstallType type = iterator.next();
            config.append(type.getName());
            config.append("#");
            config.append(TextUtils.isEmpty(type.getSubPath()) ? "None" : type.getSubPath());
            // The separator is appended only when another type follows, so the result never ends
            // with "|".
            if (iterator.hasNext()) {
                config.append("|");
            }
        }
        return config.toString();
    }

    /**
     * When distribution info is present, its version replaces any version code that
     * buildVersionParams took from the AppItem.
     */
    public static void reportPackageDownload(String pkg, AppSource source, boolean loadComplete, DistributionInfo distributionInfo) {
        Map<String, String> params = buildVersionParams(pkg);
        if (source != null) {
            params.put("source_pkg", source.getPackageName());
            params.put("source_type", source.getType());
        }
        params.put(DL_TYPE, String.valueOf(loadComplete ? 1 : 0));
        if (distributionInfo != null) {
            params.put("version", String.valueOf(distributionInfo.getVersion()));
            params.put("package_config", buildPackageConfig(distributionInfo));
        }
        reportMonitorDelayBySdk("", "", params);
    }

    /**
     * The failure code and message are added only when success is false; dl_type is "1" for the
     * download type.
     */
    public static void reportSubpackageDownload(String pkg, String subPackageName, boolean success, int errorCode, String errorMsg, boolean isDownloadType, AppSource appSource) {
        Map<String, String> params = buildVersionParams(pkg);
        params.put("app_subpackage", subPackageName);
        params.put("", String.valueOf(!success ? 1 : 0));
        params.put(DL_TYPE, String.valueOf(isDownloadType ? 1 : 0));
        if (!success) {
            params.put(FAIL_TYPE, String.valueOf(errorCode));
            params.put(FAIL_MSG, errorMsg);
        }
        if (appSource != null) {
            params.put("source_pkg", appSource.getPackageName());
            params.put("source_type", appSource.getType());
        }
        reportMonitorDelayBySdk("", "", params);
    }

    /**
     * background is "1" when isForeground is true, and time is "1" when isCool is true; both are
     * "2" otherwise.
     */
    public static void reportChimeraLaunchV5(String pkg, int chimeraV5InstallStatus, String rpkVersion, AppSource appSource, boolean isInCurrentProcess, boolean isForeground, boolean isCool, boolean isSlide) {
        if (!TextUtils.isEmpty(pkg)) {
            Map<String, String> params = buildBaseParams(pkg);
            params.put(V_5_INSTALL_STATUS, String.valueOf(chimeraV5InstallStatus));
            params.put(RPK_VERSION, rpkVersion);
            if (appSource != null) {
                String callingPkg = appSource.getPackageName();
                String type = appSource.getType();
                params.put("source_pkg", callingPkg);
                params.put("source_type", type);
                String sourceVersion = appSource.getExtras().get("source_version");
                params.put(SOURCE_VERSION, sourceVersion);
                Logger.i("ReportHelper", "reportChimeraLaunchWithV5, pkg = " + pkg + ", callingPkg = " + callingPkg + ", type = " + type + ", version = " + sourceVersion);
            } else {
                Logger.e("ReportHelper", "reportChimeraLaunchWithV5, source is null, pkg = " + pkg);
            }
            params.put("background", isForeground ? "1" : "2");
            params.put("time", isCool ? "1" : "2");
            Logger.d("ReportHelper", "report Chlaunched = " + isInCurrentProcess);
            // launch_path ("1" for slide, else "0") is added only when the launch is not in the
            // current process.
            if (isInCurrentProcess) {
                reportSingleImmediate("", params);
                return;
            }
            params.put(LAUNCH_PATH, isSlide ? "1" : "0");
            reportSingleImmediate("", params);
        }
    }

    /**
     * Same field set as reportChimeraLaunchV5 without launch_path. time is "1" when cool is true
     * and "2" otherwise.
     */
    public static void reportChimeraPageRendered(String pkg, int chimeraV5InstallStatus, String rpkVersion, AppSource appSource, boolean isForegound, boolean cool) {
        if (!TextUtils.isEmpty(pkg)) {
            Map<String, String> params = buildBaseParams(pkg);
            params.put(V_5_INSTALL_STATUS, String.valueOf(chimeraV5InstallStatus));
            params.put(RPK_VERSION, rpkVersion);
            if (appSource != null) {
                String callingPkg = appSource.getPackageName();
                String type = appSource.getType();
                params.put("source_pkg", callingPkg);
                params.put("source_type", type);
                String sourceVersion = appSource.getExtras().get("source_version");
                params.put(SOURCE_VERSION, sourceVersion);
                Logger.i("ReportHelper", "reportChimeraPageRendered, pkg = " + pkg + ", callingPkg = " + callingPkg + ", type = " + type + ", version = " + sourceVersion);
            } else {
                Logger.e("ReportHelper", "reportChimeraPageRendered, source is null, pkg = " + pkg);
            }
            params.put("background", isForegound ? "1" : "2");
            params.put("time", !cool ? "2" : "1");
            reportSingleImmediate("", params);
        }
    }

    /**
     * pop_type is "1" for easy and "2" otherwise, sent as a trace event at level 2.
     */
    public static void reportPopType(String pkg, String rpkVersion, boolean easy) {
        if (!TextUtils.isEmpty(pkg)) {
            Map<String, String> params = buildBaseParams(pkg);
            params.put(RPK_VERSION, rpkVersion);
            if (easy) {
                params.put("pop_type", String.valueOf(1));
            } else {
                params.put("pop_type", String.valueOf(2));
            }
            reportTraceImmediate("", 2, params);
        }
    }

    /**
     * manu_type starts at "0", and the first true flag in the order homescreenIcons,
     * intelligentCutOut, folderTitles decides it. Example: false, true, true gives "2".
     */
    public static void reportManuType(String pkg, String rpkVersion, boolean homescreenIcons, boolean intelligentCutOut, boolean folderTitles) {
        if (!TextUtils.isEmpty(pkg)) {
            Map<String, String> params = buildBaseParams(pkg);
            params.put(RPK_VERSION, rpkVersion);
            params.put("manu_type", String.valueOf(0));
            if (homescreenIcons) {
                params.put("manu_type", String.valueOf(1));
            } else if (intelligentCutOut) {
                params.put("manu_type", String.valueOf(2));
            } else if (folderTitles) {
                params.put("manu_type", String.valueOf(3));
            }
            reportTraceImmediate("", 2, params);
        }
    }

    /**
     * An empty or null rpk version is sent as "-1". The install source int is sent as a string, so
     * 4 becomes "4".
     */
    public static void reportInstallResult(String pkg, String rpkVersion, ApkInfoBean apkInfoBean, String install_type, int install_source) {
        if (!TextUtils.isEmpty(pkg)) {
            Map<String, String> params = buildBaseParams(pkg);
            if (TextUtils.isEmpty(rpkVersion)) {
                params.put(RPK_VERSION, "-1");
            } else {
                params.put(RPK_VERSION, rpkVersion);
            }
            params.put("install_type", install_type);
            params.put("install_source", String.valueOf(install_source));
            reportSingleImmediate("", params);
        }
    }

    /**
     * An empty or null rpk version becomes "-1"; the error code and message are copied as given,
     * null included.
     */
    public static void reportErrorResult(String pkg, String rpkVersion, String errorCode, String errorMsg) {
        if (!TextUtils.isEmpty(pkg)) {
            Map<String, String> params = buildBaseParams(pkg);
            if (TextUtils.isEmpty(rpkVersion)) {
                params.put(RPK_VERSION, "-1");
            } else {
                params.put(RPK_VERSION, rpkVersion);
            }
            params.put("error_code", errorCode);
            params.put("error_msg", errorMsg);
            reportSingleImmediate("", params);
        }
    }

    /**
     * Reports only when the __SRC__ query value contains "desktop_widget" as a substring.
     * click_type may be null, which HashMap accepts as a value.
     */
    public static void reportDesktopWidgetClick(Uri uri) {
        String src = uri.getQueryParameter("__SRC__");
        String clickType = uri.getQueryParameter(CLICK_TYPE);
        if (!TextUtils.isEmpty(src) && src.contains(DESKTOP_WIDGET_SRC)) {
            Map<String, String> data = new HashMap<>();
            if (clickType == null) {
                clickType = null;
            }
            data.put(CLICK_TYPE, clickType);
            reportTraceDelay("", 2, data);
        }
    }

    /**
     * The feature name goes under the "package" key. routerRpkResult is "1" on success and "2"
     * otherwise.
     */
    public static void reportRouterResult(String feature, String targetPkg, String type, String channel, String stChannel, String routerRpkFrom, boolean isRouterSuccess, String resultDesc, String callingPkg) {
        Map<String, String> params = new HashMap<>();
        params.put("package", feature);
        params.put("target_pkg", targetPkg);
        params.put("routerRpkFrom", routerRpkFrom);
        params.put("routerRpkResult", isRouterSuccess ? "1" : "2");
        params.put("result_desc", resultDesc);
        params.put("source_pkg", callingPkg);
        params.put("source_type", type);
        params.put("source_channel", channel);
        params.put("quick_app_st_channel", stChannel);
        reportSingleDelay("", params);
    }

    /**
     * button_type ("1" for a click, else "2") is added only when isButton is false. Both paths
     * send a level-2 delayed trace.
     */
    public static void reportRouterButton(String feature, String targetPkg, boolean isButton, boolean isClick, String routerRpkFrom) {
        Map<String, String> params = new HashMap<>();
        params.put("package", feature);
        params.put("target_pkg", targetPkg);
        params.put("routerRpkFrom", routerRpkFrom);
        if (!isButton) {
            params.put("button_type", isClick ? "1" : "2");
            reportTraceDelay("", 2, params);
            return;
        }
        reportTraceDelay("", 2, params);
    }

    /**
     * The feature name goes under rpk_package here, unlike the "package" key used by the other
     * router reports.
     */
    public static void reportRouterNotify(String feature, String targetPkg, String resultDesc) {
        Map<String, String> params = new HashMap<>();
        params.put("rpk_package", feature);
        params.put("target_pkg", targetPkg);
        params.put("result_desc", resultDesc);
        reportSingleDelay("", params);
    }
}
