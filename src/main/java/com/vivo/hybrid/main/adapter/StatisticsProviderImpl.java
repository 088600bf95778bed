/*
 * Implements the runtime's StatisticsProvider by turning named events into outgoing reports. Each
 * event carries a package, category, key and optional string map, and is sent through
 * StatisticsReporter, FailReporter, the prompt-dialog request and the feature and ad trackers.
 * reportEventParams is the hub: a category pre-check, then a switch on key, then a chain of
 * separate key checks, so one key can fire more than one branch. Many helpers enrich the caller's
 * map in place with package, cached rpk version and AppSource launch fields before sending.
 * reportRootView loops back into reportEventParams through sendEventData, while reportDuration
 * only stores launch timings in PerformanceInfo.
 */
package com.vivo.hybrid.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.hybrid.ad.report2.AdPageTracker;
import com.vivo.hybrid.util.BackButtonUtils;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.PerformanceInfo;
import com.vivo.hybrid.common.PerformanceManager;
import com.vivo.hybrid.common.card.HybridConstants;
import com.vivo.hybrid.common.report.FailReporter;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.remote.response.PromtDlgStatisticsResponse;
import com.vivo.hybrid.featurestatistics.FeatureStatisticManager;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.cache.CacheManager2;
import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.model.AppInfo;
import org.brivirel.render.RootView;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.runtime.Runtime;
import org.brivirel.source.AppSource;
import org.brivirel.statistics.ActivityLifecycleListener;
import org.brivirel.statistics.RuntimeStatistics;
import org.brivirel.statistics.StatisticsProvider;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-instance state, only static string constants; every call reads shared singletons
 * (Runtime, AppSource, CacheManager2, PerformanceInfo) at the moment it runs.
 */
public class StatisticsProviderImpl implements StatisticsProvider {
    private static final String TAG = "StatisticsProviderImpl";

    /**
     * Result codes are compared as strings; "0" counts as success in both the pay and the video
     * results.
     */
    private static final String successCode = Integer.toString(0);
    /**
     * "100" is grouped with the failure codes in reportPayResult only; reportVideoResult treats it
     * as any other code (return_result 2).
     */
    private static final String cancelCode = Integer.toString(100);
    /**
     * "205" maps to return_result 3 in both pay and video results.
     */
    private static final String failureCode = Integer.toString(205);

    @Override
    public void reportEvent(String appPackage, String category, String key) {
        // Delegates with a null map, so the featureResult and featureInvoke branches do nothing,
        // while key handlers that build their own map on null still report.
        reportEventParams(appPackage, category, key, null);
    }

    @Override
    public void reportEventParams(String appPackage, String category, String key, Map<String, String> params) {
        Logger.info(TAG, "recordCountEvent: appPackage=" + appPackage + ", category=" + category + ", key=" + key);
        // An empty or null key stops everything, category branches included, since every later
        // step is keyed on it.
        if (TextUtils.isEmpty(key)) {
            return;
        } else if ("featureResult".equals(category)) {
            if (params != null) {
                String feature = params.get("feature");
                String action = params.get("action");
                String result = params.get("featureResult");
                String appState = params.get("appState");
                FeatureStatisticManager.getInstance().recordFeature(feature, action, result, appState);
                org.brivirel.j.PowerConsumptionListener powerConsumptionProvider = (org.brivirel.j.PowerConsumptionListener) ProviderManager.getDefault().getProvider("power_consumption");
                if (powerConsumptionProvider != null) {
                    powerConsumptionProvider.onFeatureInvoked(feature, action);
                }
            }
            return;
        } else if ("featureInvoke".equals(category)) {
            if (params != null) {
                String onHide = params.get("onHide");
                // onHide is removed before any reporting, so the flag itself is never sent, even
                // when its value is not "1".
                params.remove("onHide");
                //1 -> onHide
                if ("1".equals(onHide)) {
                    Context context = Runtime.getInstance().getContext();
                    AppInfo appInfo2 = null;
                    // hasCache guards getCache, so an uncached package simply omits rpk_version.
                    if (CacheManager2.getInstance(context).hasCache(appPackage)) {
                        appInfo2 = CacheManager2.getInstance(context).getCache(appPackage).getAppInfo();
                    }
                    if (appInfo2 != null) {
                        params.put("rpk_version", String.valueOf(appInfo2.getVersionCode()));
                    }
                    params.put("rpk_package", appPackage);
                    params.put("feature", key);
                    // The sessionID comes from the runtime.session system property and is null if
                    // that was never set.
                    params.put("sessionID", System.getProperty("runtime.session"));
                    reportCommon("", params, true);
                }
            }
        }

        // Each key matches at most one case. Keys such as show, pay or adPageStatus are handled by
        // the checks after the switch, so they also pass through default, which logs them as
        // missing.
        switch (key) {
            case "shortcutPromptShow": {
                String sourceFrom = params != null ? params.get("sourceFrom") : null;
                // Prompt dialog feature codes: 1 on show, 3 on accept, 2 on reject. A rejection
                // that also forbids future prompts sends a second report with 4.
                reportPromptDialog(appPackage, sourceFrom, 1, null);
            }
            break;
            case "shortcutPromptAccept": {
                String sourceFrom = params != null ? params.get("sourceFrom") : null;
                reportPromptDialog(appPackage, sourceFrom, 3, null);
                // Accept passes true, which reportShortcutPromptResult writes as is_confirm "0";
                // reject passes false, written as "1".
                reportShortcutPromptResult(appPackage, true);
            }
            break;
            case "shortcutPromptReject": {
                String promptForbidden = params != null ? params.get("promptForbidden") :null;
                String sourceFrom = params != null ? params.get("sourceFrom") : null;
                reportPromptDialog(appPackage, sourceFrom, 2, promptForbidden);
                // Boolean.valueOf is true only for "true" in any letter case, so a value of "1" or
                // "yes" sends no code-4 report.
                if (!TextUtils.isEmpty(promptForbidden) && Boolean.valueOf(promptForbidden)) {
                    String pSourceFrom = params != null ? params.get("sourceFrom") : null;
                    reportPromptDialog(appPackage, pSourceFrom, 4, null);
                }
                reportShortcutPromptResult(appPackage, false);
            }
            break;
            case "installResult": {
                // The -2 stays when params is null. Integer.parseInt throws NumberFormatException
                // on a missing or non-numeric status, which is caught below, so no failure report
                // goes out.
                int statusCode = -2;
                try {
                    statusCode = params != null ? Integer.parseInt(params.get("status")) : -2;
                    // Only status 2 triggers a failure report. reason is parsed inside the same
                    // try, so status "2" with reason "x" is caught and logged without reporting.
                    if (statusCode == 2) {
                        reportInstallFail(appPackage,
                                params != null ? Integer.parseInt(params.get("reason")) : -2,
                                params != null ? params.get("stackTrace") : null);
                    }
                } catch (NumberFormatException e) {
                    Logger.warn(TAG, "status or reason not number! status:" + (params != null ? params.get("status") : null) + "reason:" + (params != null ? params.get("reason") : null), e);
                }
            }
            break;
            case "relaunch": {
                // Relaunch goes out as a module 2 trace with the package added to the map.
                reportTraceWithPackage(appPackage, 2, "", params, false);
            }
            break;
            case "pageChanged": {
                // pageChanged adds the package to the caller's map and sends with isPublic true.
                reportWithPackage(appPackage, "", params, true);
            }
            break;
            case "web_render_event": {
                // web_render_event is the only reportCommon case in this switch sent with isPublic
                // false.
                reportCommon("", params, false);
            }
            break;
            case "nightMode":
            case "video_play":
            case "shareButtonClick":
            case "routerdivClick":
            case "routerdivShow":
            case "enter_video_time":
            case "exit_video__time":
            case "video_buffer":
            case "video_set_speed":
            case "video_set_quality":
            case "video_button_show":
            case "video_button_click":
            case "readerdivClick":
            case "readerdivAdShow":
            case "recordFetchErrorInfo":
            case "pipSwitchStatus":
            case "pipInvokeResult":
            case "video_effective_duration":
            case "pip_container_show": {
                // These keys are forwarded unchanged; reportCommon turns a null map into an empty
                // one.
                reportCommon("", params, true);
            }
            break;
            case "illegalAccessFile": {
                // Records the reporting package under the package key before forwarding.
                params.put("package", appPackage);
                reportCommon("", params, true);
            }
            break;
            case "eventbuttonShow": {
                // The event button keys are module 1 traces with an empty sourceFrom, and
                // reportTracePkg drops them when params is null. Only eventbuttonClick is sent
                // with isPublic false.
                reportTracePkg(1, "", params, true);
            }
            break;
            case "eventbuttonTipsShow": {
                reportTracePkg(1, "", params, true);
            }
            break;
            case "eventbuttonClick": {
                reportTracePkg(1, "", params, false);
            }
            break;
            case "eventbuttonOpacity": {
                reportTracePkg(1, "", params, true);
            }
            break;
            case "routerRpk": {
                reportRouterRpk(appPackage, params);
            }
            break;
            case "routerRpkDialogShow": {
                // Dialog show and click share one helper; the boolean picks the show trace (module
                // 1) or the click trace (module 2).
                reportRouterRpkDialog(appPackage, params, true);
            }
            break;
            case "routerRpkDialogClick": {
                reportRouterRpkDialog(appPackage, params, false);
            }
            break;
            case "web_browse": {
                reportWebBrowse(appPackage, params);
            }
            break;
            case "web_rank": {
                reportWebRank(appPackage, params);
            }
            break;
            case "downloadresult": {
                reportDownloadResult(params);
            }
            break;
            case "biometriverify": {
                reportBiometricVerify(params);
            }
            break;
            case "errorPageShowing": {
                reportErrorPageShowing(appPackage);
            }
            break;
            default: {
                Logger.error(TAG, "missing key =" + key);
            }
        }

        // scheduleInstall stamps the install start on the per-package performance record.
        // installResult stamps the end after any failure report above has been sent, both in
        // wall-clock milliseconds.
        if ("scheduleInstall".equals(key)) {
            PerformanceManager.getInstance().getRecord(appPackage).installStartTime = System.currentTimeMillis();
        }

        if ("installResult".equals(key)) {
            PerformanceManager.getInstance().getRecord(appPackage).installEndTime = System.currentTimeMillis();
        }

        // The launch performance report is built only when needReport() is true. The map gets pkg,
        // plus the runtime's screen statistics if any, with ad_show_time copied as
        // fsSplashAdIncreased and all render params added as JSON.
        if ("show".equals(key)) {
            PerformanceInfo info = PerformanceInfo.getInstance();
            if (info.needReport()) {
                Map<String, String> reportMap = info.buildFsReportMap();
                reportMap.put("pkg", appPackage);
                Map<String, String> renderParams = RuntimeStatistics.getInstance().getScreenStatistics(appPackage);
                if (renderParams != null && !renderParams.isEmpty()) {
                    if (renderParams.containsKey("ad_show_time")) {
                        reportMap.put("fsSplashAdIncreased",
                                renderParams.get("ad_show_time"));
                    }
                    reportMap.put("fs_render_params", JsonMapUtils.mapToJson(renderParams));
                }
                // App type "2" skips the launch report and leaves isReport unset. reportAppShow
                // below runs for every app type, even when needReport is false.
                if (!"2".equals(AppManager.getInstance().getAppType(appPackage))) {
                    StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "", reportMap, false);
                    info.isReport = true;
                } else {
                    Logger.info(TAG, "recordCountEvent web app launch time cost is not here.");
                }
            }
            Logger.debug(TAG, "HYBRID_PERF app launch and show");
            reportAppShow(appPackage, params);
        }

        if ("pay".equals(key)) {
            reportPayResult(appPackage, params);
        }

        if ("video".equals(key)) {
            reportVideoResult(appPackage, params);
        }

        if ("routerNativeApp".equals(key)) {
            reportRouterNativeApp(appPackage, params);
        }

        // Show and click of the router dialog share reportRouterDialog, which reads the key to
        // pick module 1 or 2.
        if ("routerDialogShow".equals(key) || "routerDialogClick".equals(key)) {
            reportRouterDialog(key, appPackage, params);
        }

        // Both miss keys share one helper, which uses the key to choose which origin field to
        // convert.
        if ("routerRpkDialogMiss".equals(key) || "routerAppDialogMiss".equals(key)) {
            reportRouterDialogMiss(key, appPackage, params);
        }

        // For adPageStatus it is the category, not the key, that picks the tracker action.
        if ("adPageStatus".equals(key)) {
            handleAdPageStatus(category, params);
        }

        if ("payStart".equals(key)) {
            reportPayStart(appPackage, params);
        }

        if ("storagepermission".equals(key)) {
            reportStoragePermission(params);
        }

        if ("storagesnackbarshow".equals(key)) {
            reportStorageSnackbarShow(params);
        }

        if ("storagesnackbarclicked".equals(key)) {
            reportStorageSnackbarClicked(params);
        }

        if ("gatherNovelInfo".equals(key)) {
            reportNovelInfo(params);
        }

        if ("gatherDramaInfo".equals(key)) {
            reportDramaInfo(params);
        }

        if ("gatherNovelReadBehavior".equals(key)) {
            reportNovelReadBehavior(params);
        }

        // sendEventData reaches reportStatisticsEvent through this check.
        if ("gatherStatisticsEvent".equals(key)) {
            reportStatisticsEvent(params);
        }

        if ("aliAuthStart".equals(key) || "aliAuthResult".equals(key)) {
            reportAliAuth(key, appPackage, params);
        }

        if ("pageExitInfo".equals(key)) {
            reportPageExitInfo(params);
        }
    }

    /**
     * Sends a trace with type 218 (Integer.parseInt("218") simply yields that int) and module 1.
     * path holds the rpk package name.
     */
    private void reportErrorPageShowing(String path) {
        Map<String, String> map = new HashMap<>();
        AppSource source = AppSource.getInstance();
        map.put("rpk_package", path);
        map.put("source_pkg", source.getPackageName());
        map.put("source_type", source.getType());
        StatisticsReporter.reportTraceWithType(Runtime.getInstance().getContext(), Integer.parseInt("218"), 1, "",
                map, true);
    }

    private void reportWebRank(String appPackage, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>(4);
        }
        // Mutates the caller's map: rpk_package and the source fields from buildSourceParams
        // overwrite any same-named keys already present.
        params.putAll(buildSourceParams(appPackage));
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "", params, true);
    }

    private void reportWebBrowse(String appPackage, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>(4);
        }
        // Same enrichment and send as reportWebRank.
        params.putAll(buildSourceParams(appPackage));
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "", params, true);
    }

    /**
     * source_pkg and source_type are left out when AppSource has no instance, so only rpk_package
     * is guaranteed.
     */
    private Map<String, String> buildSourceParams(String appPackage) {
        Map<String, String> map = new HashMap<>(4);
        map.put("rpk_package", appPackage);
        AppSource appSource = AppSource.getInstance();
        if (appSource != null) {
            map.put("source_pkg", appSource.getPackageName());
            map.put("source_type", appSource.getType());
        }
        return map;
    }

    private void reportBiometricVerify(Map<String, String> params) {
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "", params, true);
    }

    private void reportDownloadResult(Map<String, String> params) {
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "", params, true);
    }

    private void handleAdPageStatus(String category, Map<String, String> params) {
        // A null map is ignored, since pageId comes from it; categories other than pageShow,
        // pageHide and pageDestroy are ignored as well.
        if (params == null) {
            return;
        }

        // Page lifecycle maps to tracker calls: show starts, hide pauses and destroy finishes the
        // page named by pageId.
        if ("pageShow".equals(category)) {
            AdPageTracker.getInstance().startPage(params.get("pageId"));
        } else if ("pageHide".equals(category)) {
            AdPageTracker.getInstance().pausePage(params.get("pageId"));
        } else if ("pageDestroy".equals(category)) {
            AdPageTracker.getInstance().finishPage(params.get("pageId"));
        }
    }

    @Override
    public void reportDuration(String appPackage, String category, String key, long value, Map<String, String> params) {
        // Only load is stored, with value becoming createApplicationTime. When params is given,
        // endTime must be numeric or Long.parseLong throws NumberFormatException to the caller.
        // Other keys are only logged.
        if ("load".equals(key)) {
            PerformanceInfo.getInstance().createApplicationTime = value;
            if (params != null) {
                PerformanceInfo.getInstance().pageStartTime = Long.parseLong(params.get("endTime"));
            }
        }
        Logger.info(TAG, "recordCalculateEvent: appPackage=" + appPackage + ", category=" + category + ", key=" + key + ", value=" + value + ", params="+params);
    }

    @Override
    public void reportTypedEvent(String appPackage, String category, String key, String value, Map<String, String> params) {
        Logger.info(TAG, "recordStringPropertyEvent: appPackage=" + appPackage + ", category=" + category + ", key=" + key + ", value=" + value + ", params=" + params);
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // Only serverError with subpackageInfoError produces a report, with the package under
        // app_packag; everything else is only logged.
        if ("serverError".equals(category)) {
            switch (key) {
                case "subpackageInfoError": {
                    Map<String, String> map = new HashMap<>();
                    map.put("app_packag", appPackage);
                    StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "", map, true);
                }
                break;
                default:
                    Logger.error(TAG, "key " + key + " not support");
                    break;
            }
        }
    }

    @Override
    public void reportRootView(RootView rootView, String eventId, JSONObject data) {
        // Any missing argument drops the event silently.
        if (rootView == null || TextUtils.isEmpty(eventId) || data == null) {
            return;
        }

        // readBook is not reported but handed to the root view. path is required: getString throws
        // JSONException when it is absent, and that is logged. bookName is optional.
        if (eventId.equals("readBook")) {
            try {
                rootView.gatherReadBehaviorFromStatistics(data.getString("path"), data.optString("bookName"));
            } catch (JSONException e) {
                Logger.error(TAG, "reportEventError: " + e.getMessage());
            }
        } else {
            String eventData = data.toString();
            // The limit counts characters of the serialized JSON: a 513-character payload is
            // dropped with an error log, while 512 passes.
            if (eventData.length() > 512) {
                Logger.error(TAG, "event data length has exceeded the max length limit (512)");
                return;
            }
            sendEventData(rootView, eventId, eventData);
        }
    }

    private void sendEventData(RootView rootView, String eventId, String eventData) {
        if (rootView == null || TextUtils.isEmpty(eventId) || TextUtils.isEmpty(eventData)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("eventId", eventId);
        params.put("data", eventData);
        String sessionID = System.getProperty("runtime.session");
        // sessionID is added only when set, unlike featureInvoke and reportAliAuth, which put it
        // even when null.
        if (!TextUtils.isEmpty(sessionID)) {
            params.put("sessionID", sessionID);
        }
        if (rootView.getCurrentPage() != null) {
            params.put("path", rootView.getCurrentPage().getPath());
        }
        if (rootView.getAppInfo() != null) {
            params.put("rpk_package", rootView.getAppInfo().getPackage());
            params.put("", rootView.getAppInfo().getName());
        }
        AppSource appSource = AppSource.getInstance();
        if (appSource != null) {
            params.put("source_pkg", appSource.getPackageName());
            params.put("source_type", appSource.getType());
        }
        // Routes back through reportEventParams with a null package and category, so no category
        // branch runs. The key falls to default in the switch, and then reportStatisticsEvent
        // sends the map.
        reportEventParams(null, null, "gatherStatisticsEvent", params);
    }

    private void reportShortcutPromptResult(String path, boolean cancel) {
        Map<String, String> map = new HashMap<>();
        map.put("app_packag", path);
        // n_time is the stored shortcutCount config value, or -1 when it was never set.
        map.put("n_time", Integer.toString(
                ConfigManager2.getInstance(Runtime.getInstance().getContext()).getInt("shortcutCount", -1)));
        map.put("is_confirm", Integer.toString(cancel ? 0 : 1));
        // engine_type is the app type string AppManager holds for this package.
        map.put("engine_type", AppManager.getInstance().getAppType(path));
        StatisticsReporter.reportTrace(Runtime.getInstance().getContext(),
                6, "",
                map, false);
    }

    /**
     * type is the package name used to look up the app item, whose JSON is attached when it is
     * found. path receives the stack trace from installResult. A JSONException from toJson is
     * logged, and then no failure is reported.
     */
    public void reportInstallFail(String type, int code, String path) {
        com.vivo.hybrid.main.apps.AppItem appItem = AppManager.getInstance().getAppItem(type);
        try {
            FailReporter.reportFailed(Runtime.getInstance().getContext(), 2, code, type,
                    path, appItem != null ? appItem.toJson() : "", null);
        } catch (JSONException e) {
            Logger.error(TAG, "app toJson error packageName:" + type);
        }
    }

    public static void reportPromptDialog(String packageName, String source,
                                           final int feature, final String reason) {
        // The request always runs on a background thread: inline when already on one, otherwise
        // posted through ThreadUtils2.runInBackground, so a main-thread caller returns before it
        // is sent.
        if (ThreadUtils2.isBackgroundThread()) {
            PromtDlgStatisticsResponse.requestReport(packageName, source, feature, reason);
        } else {
            ThreadUtils2.runInBackground(new Runnable() {
                @Override
                public void run() {
                    PromtDlgStatisticsResponse.requestReport(packageName, source, feature, reason);
                }
            });
        }
    }

    public void reportPayResult(String appPackage, Map<String, String> params) {
        // The pay fields are filled in place, then result_code is removed and replaced by
        // return_result. "0" or "9000" give 1; "100", "205", "6001", "5000", "6004" and "8000"
        // give 3; anything else, a missing code included, gives 2. Both non-success outcomes keep
        // the code as failure_type.
        if (params != null) {
            params.put("package", appPackage);
            fillPayParams(params.get("pay_type"), appPackage, params);
            String result_code = params.get("result_code");
            params.remove("result_code");
            if (successCode.equals(result_code) || "9000".equals(result_code)) {
                params.put("return_result", "1");
            } else if (cancelCode.equals(result_code) || failureCode.equals(result_code)
                        || "6001".equals(result_code) || "5000".equals(result_code)
                        || "6004".equals(result_code) || "8000".equals(result_code)) {
                params.put("return_result", "3");
                params.put("failure_type", result_code);
            } else {
                params.put("return_result", "2");
                params.put("failure_type", result_code);
            }
        } else {
            // Without params the event is recorded as return_result 3 with only the package;
            // fillPayParams is skipped, so no source or version fields are added.
            params = new HashMap<>();
            params.put("package", appPackage);
            params.put("return_result", "3");
        }
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "", params, true);
    }

    /**
     * Takes a raw Map so it can write String values into any caller map. It overwrites pay_type
     * with the value chosen below and adds engine_type, the cached version and the source fields.
     */
    public void fillPayParams(String payType, String appPackage, Map params) {
        String payEvent;
        // engine_type defaults to the quick-app value, and only the chimera_ pay types switch it
        // to the web-app value. For example, chimera_ali_pay yields WEB_APP's value while ali_pay
        // keeps QUICK_APP's.
        int engine_type = HybridConstants.AppType.QUICK_APP.getValue();
        // An empty or null payType bypasses the switch, which would throw NullPointerException on
        // a null string.
        if (TextUtils.isEmpty(payType)) {
            payEvent = "";
        } else {
            switch (payType) {
                case "wx_pay":
                    payEvent = "";
                    break;
                case "ali_pay":
                    payEvent = "";
                    break;
                case "wx_pay_web":
                    payEvent = "";
                    break;
                case "wx_pay_web_jump":
                    payEvent = "";
                    break;
                case "wx_platform_pay":
                    payEvent = "";
                    break;
                case "wx_platform_indirect_pay":
                    payEvent = "";
                    break;
                case "ali_platform_pay":
                    payEvent = "";
                    break;
                case "unknown_platform_pay":
                    payEvent = "";
                    break;
                case "wx_cashier_pay":
                    payEvent = "";
                    break;
                case "ali_cashier_pay":
                    payEvent = "";
                    break;
                case "wx_cashier_indirect_pay":
                    payEvent = "";
                    break;
                case "cashier_pay":
                    payEvent = "";
                    break;
//------------------------------h5------------------------------
                case "chimera_wx_pay":
                    payEvent = "";
                    engine_type = HybridConstants.AppType.WEB_APP.getValue();
                    break;
                case "chimera_ali_pay":
                    payEvent = "";
                    engine_type = HybridConstants.AppType.WEB_APP.getValue();
                    break;
                case "chimera_wx_pay_web":
                    payEvent = "";
                    engine_type = HybridConstants.AppType.WEB_APP.getValue();
                    break;
                case "chimera_wx_pay_web_jump":
                    payEvent = "";
                    engine_type = HybridConstants.AppType.WEB_APP.getValue();
                    break;
                default:
                    payEvent = "";
                    break;
            }
        }
        params.put("pay_type", payEvent);
        params.put("engine_type", String.valueOf(engine_type));
        Context context = Runtime.getInstance().getContext();
        AppInfo appInfo2 = null;
        if (CacheManager2.getInstance(context).hasCache(appPackage)) {
            appInfo2 = CacheManager2.getInstance(context).getCache(appPackage).getAppInfo();
        }

        if (appInfo2 != null) {
            params.put("rpk_version", String.valueOf(appInfo2.getVersionCode()));
        }
        AppSource source = AppSource.getInstance();
        // When AppSource is absent, all four source keys are still put, with null values.
        params.put("source_pkg", source != null ? source.getPackageName() : null);
        params.put("source_type", source != null ? source.getType() : null);
        // source_channel reads channel from the launch params, while quick_app_st_channel comes
        // from the launch extras.
        params.put("source_channel", source != null ? source.getParams().get("channel") : null);
        params.put("quick_app_st_channel", source != null ? source.getExtra().get("quick_app_st_channel") : null);
    }

    public void reportStoragePermission(Map<String, String> data) {
        // The three storage reports forward the map, or an empty one for null, with isPublic true.
        Map<String, String> params = data == null ? (new HashMap()) : data;
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "", params, true);
    }

    public void reportStorageSnackbarShow(Map<String, String> data) {
        Map<String, String> params = data == null ? (new HashMap()) : data;
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "", params, true);
    }

    public void reportStorageSnackbarClicked(Map<String, String> data) {
        Map<String, String> params = data == null ? (new HashMap()) : data;
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "", params, true);
    }

    public void reportNovelInfo(Map<String, String> data) {
        // Novel and drama info are sent with isPublic false.
        Map<String, String> params = data == null ? (new HashMap()) : data;
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "", params, false);
    }

    public void reportDramaInfo(Map<String, String> data) {
        Map<String, String> params = data == null ? (new HashMap()) : data;
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "", params, false);
    }

    public void reportNovelReadBehavior(Map<String, String> data) {
        Map<String, String> params = data == null ? (new HashMap()) : data;
        // A read-behavior map is sent only when it carries enter_reading_time or
        // exit_reading_time, so a null map, turned into an empty one, is dropped.
        if (!params.containsKey("enter_reading_time") &&
                !params.containsKey("exit_reading_time")) {
            return;
        }
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "", params, false);
    }

    public void reportStatisticsEvent(Map<String, String> data) {
        // Unlike its neighbours, this drops a null map instead of replacing it.
        if (data == null) {
            return;
        }
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "", data, false);
    }

    public void reportPayStart(String appPackage, Map<String, String> params) {
        // Unlike reportPayResult, a null map still goes through fillPayParams, so the source and
        // version fields are always present.
        Map<String, String> map = params == null ? new HashMap<String, String>() : params;
        map.put("package", appPackage);
        fillPayParams(map.get("pay_type"), appPackage, map);
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "", map, true);
    }

    public void reportVideoResult(String appPackage, Map<String, String> params) {
        // Builds a fresh map, so the caller's params are only read; when params is given,
        // rpk_version comes from params rather than from the cache.
        Map<String, String> map = new HashMap<String, String>();
        map.put("package", appPackage);
        if (params != null) {
            map.put("rpk_version", params.get("rpk_version"));
            String result_code = params.get("result_code");
            map.remove("result_code");
            // Only "0" and "205" are special here, giving 1 and 3. Any other code, "100" included,
            // gives 2 with failure_type and err_msg.
            if (successCode.equals(result_code)) {
                map.put("return_result", "1");
            } else if (failureCode.equals(result_code)) {
                map.put("return_result", "3");
                map.put("failure_type", result_code);
            } else {
                map.put("return_result", "2");
                map.put("failure_type", result_code);
                map.put("err_msg", params.get("err_msg"));
            }
        } else {
            // With no params, rpk_version is taken from the app cache and the result is recorded
            // as 3.
            AppInfo appInfo = CacheManager2.getInstance(Runtime.getInstance().getContext()).getCache(appPackage).getAppInfo();
            if (appInfo != null) {
                map.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
            }
            map.put("return_result", "3");
        }
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "", map, true);
    }

    private void reportWithPackage(String appPackage, String sourceFrom, Map<String, String> params, boolean
            isPublic) {
        // package overwrites any package entry already in the caller's map.
        Map<String, String> map = params != null ? params : new HashMap<String, String>(2);
        map.put("package", appPackage);
        reportCommon(sourceFrom, map, isPublic);
    }

    private void reportCommon(String key, Map<String, String> params, boolean isPublic) {
        // Shared by many switch cases; it guarantees a non-null map for StatisticsReporter.
        Map<String, String> map = params != null ? params : new HashMap<String, String>(2);
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), key, map, isPublic);
    }

    private void reportTraceWithPackage(String appPackage, int module, String sourceFrom, Map<String, String> params,
                   boolean isPublic) {
        // Trace counterpart of reportWithPackage, with a module number passed through.
        Map<String, String> map = params != null ? params : new HashMap<String, String>(2);
        map.put("package", appPackage);
        StatisticsReporter.reportTrace(Runtime.getInstance().getContext(), module, sourceFrom, map, isPublic);
    }

    private void reportTracePkg(int module, String appPackage, Map<String, String> params, boolean isPublic) {
        // A null map is logged and dropped. appPackage is passed as reportTrace's source argument,
        // and the callers in this class pass an empty string.
        if (params == null) {
            Log.w(TAG, "reportTracePkg params is null.");
            return;
        }
        StatisticsReporter.reportTrace(Runtime.getInstance().getContext(), module, appPackage, params, isPublic);
    }

    private void reportAppShow(String appPackage, Map<String, String> params) {
        Context context = Runtime.getInstance().getContext();
        if (params == null) {
            params = new HashMap<>();
        }

        AppSource appSource = AppSource.getInstance();

        params.put("pkg", appPackage);
        if (appSource != null) {
            // source_version is stored in AppSource's extras first, so the putAll below copies it
            // into params. The extras are copied last, so they win over pkg, source_pkg or
            // source_type of the same name.
            appSource.putExtra("source_version",
                    PackageUtils2.getVersionName(context, appSource.getPackageName()));
            params.put("source_pkg", appSource.getPackageName());
            params.put("source_type", appSource.getType());
            params.putAll(appSource.getExtra());
        }

        // Called after all other fields, so its flag is the last write before sending.
        BackButtonUtils.putFromAdFlag(params);

        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "", params, false);
    }

    public void reportRouterNativeApp(String appPackage, Map<String, String> params) {
        // A null map is replaced before the package check, but an empty package still returns with
        // nothing reported.
        if (params == null) {
            params = new HashMap<>();
        }

        if (TextUtils.isEmpty(appPackage)) {
            return;
        }

        params.put("package", appPackage);
        AppSource appSource = AppSource.getInstance();
        if (appSource != null) {
            params.put("source_pkg", AppSource.getInstance().getPackageName());
            params.put("source_type", AppSource.getInstance().getType());
            Map<String, String> extParam = appSource.getParams();
            // channel is added only when the launch params are non-empty, whereas
            // quick_app_st_channel is always put, possibly as null.
            if (extParam != null && extParam.size() > 0) {
                String channel = extParam.get("channel");
                params.put("source_channel", channel);
            }
            params.put("quick_app_st_channel", appSource.getExtra().get("quick_app_st_channel"));
        }
        AppInfo appInfo = CacheManager2.getInstance(Runtime.getInstance().getContext()).getCache(appPackage).getAppInfo();
        if (appInfo != null) {
            params.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
        }
        String key = "routerAppFrom";
        String rFrom = params.get(key);

        // Known origins are converted, unknown ones pass through unchanged, and a missing one
        // stays null.
        rFrom = convertRouterAppFrom(rFrom);

        params.put(key, rFrom);

        String resultkey = "routerAppResult";
        String resultValue = params.get(resultkey);

        // Only the literal "success" counts: "success" gives "1", while "fail", "SUCCESS" or a
        // missing value give "2".
        int result = "success".equals(resultValue) ? 1 : 2;

        params.put(resultkey, String.valueOf(result));

        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "", params, true);
    }

    public void reportRouterDialog(String key, String appPackage, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }

        if (TextUtils.isEmpty(appPackage)) {
            return;
        }

        String sourceRPKkey = "routerAppFrom";
        String sourceFrom = params.get(sourceRPKkey);
        sourceFrom = convertRouterAppFrom(sourceFrom);
        params.put(sourceRPKkey, sourceFrom);

        params.put("package", appPackage);
        AppInfo appInfo = CacheManager2.getInstance(Runtime.getInstance().getContext()).getCache(appPackage).getAppInfo();
        if (appInfo != null) {
            params.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
        }
        // Show goes out as a module 1 trace. A click rewrites button_type the same way ("success"
        // gives 1, anything else 2) and goes out as module 2.
        if ("routerDialogShow".equals(key)) {
            StatisticsReporter.reportTrace(Runtime.getInstance().getContext(), 1, "", params, true);
        } else {
            String dialogClickKey = "button_type";
            String dialogClickValue = params.get(dialogClickKey);
            int click = "success".equals(dialogClickValue) ? 1 : 2;
            params.put(dialogClickKey, String.valueOf(click));
            StatisticsReporter.reportTrace(Runtime.getInstance().getContext(),
                    2, "", params, true);
        }
    }

    // Known router sources are replaced by their report value; anything else is kept as is.
    private String convertRouterAppFrom(String sourceFrom) {
        // Null passes through, so the caller later stores null under the origin key.
        if (sourceFrom == null) {
            return null;
        }
        switch (sourceFrom) {
            case "jsPush":
                sourceFrom = "";
                break;
            case "router":
                sourceFrom = "";
                break;
            case "package":
                sourceFrom = "";
                break;
            case "webPay":
                sourceFrom = "";
                break;
            case "web":
                sourceFrom = "";
                break;
            default:
                break;
        }
        return sourceFrom;
    }

    public void reportRouterRpk(String appPackage, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }

        if (TextUtils.isEmpty(appPackage)) {
            return;
        }

        String sourceRPKkey = "routerRpkFrom";
        String sourceFrom = params.get(sourceRPKkey);
        // Same conversion scheme, with only router and web listed for rpk routing.
        sourceFrom = convertRouterRpkFrom(sourceFrom);
        params.put(sourceRPKkey, sourceFrom);

        String resultkey = "routerRpkResult";
        String resultValue = params.get(resultkey);
        // The result is built directly as a string: "success" gives "1", anything else "2".
        String result = "success".equals(resultValue) ? "1" : "2";
        params.put(resultkey, String.valueOf(result));

        params.put("package", appPackage);
        AppSource appSource = AppSource.getInstance();
        if (appSource != null) {
            params.put("source_pkg", AppSource.getInstance().getPackageName());
            params.put("source_type", AppSource.getInstance().getType());
            params.put("source_channel", appSource.getParams().get("channel"));
            params.put("quick_app_st_channel", appSource.getExtra().get("quick_app_st_channel"));
        }
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "", params, true);
    }

    /**
     * triedAuto true comes from routerRpkDialogShow and sends the module 1 trace; false comes from
     * the click and sends module 2 with button_type normalised to 1 or 2.
     */
    public void reportRouterRpkDialog(String appPackage, Map<String, String> params, boolean triedAuto) {
        if (params == null) {
            params = new HashMap<>();
        }

        if (TextUtils.isEmpty(appPackage)) {
            return;
        }

        // Unlike reportRouterRpk, no source or version fields are added.
        params.put("package", appPackage);
        String sourceRPKkey = "routerRpkFrom";
        String sourceFrom = params.get(sourceRPKkey);
        sourceFrom = convertRouterRpkFrom(sourceFrom);
        params.put(sourceRPKkey, sourceFrom);

        if (triedAuto) {
            StatisticsReporter.reportTrace(Runtime.getInstance().getContext(), 1, "", params, true);
        } else {
            String dialogClickKey = "button_type";
            String dialogClickValue = params.get(dialogClickKey);
            int clickValue = "success".equals(dialogClickValue) ? 1 : 2;
            params.put(dialogClickKey, String.valueOf(clickValue));
            StatisticsReporter.reportTrace(Runtime.getInstance().getContext(), 2, "", params, true);
        }
    }

    // Known rpk router sources are replaced by their report value; anything else is kept as is.
    private String convertRouterRpkFrom(String sourceFrom) {
        if (sourceFrom == null) {
            return null;
        }
        switch (sourceFrom) {
            case "router":
                sourceFrom = "";
                break;
            case "web":
                sourceFrom = "";
                break;
            default:
                break;
        }
        return sourceFrom;
    }

    public void reportRouterDialogMiss(String key, String appPackage, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }

        if (TextUtils.isEmpty(appPackage)) {
            return;
        }

        // The package goes under rpk_package here, not under package as in the other router
        // reports.
        params.put("rpk_package", appPackage);
        // The key picks the field and the converter: rpk misses convert routerRpkFrom, app misses
        // convert routerAppFrom. Both send with isPublic true.
        if ("routerRpkDialogMiss".equals(key)) {
            String sourceRPKkey = "routerRpkFrom";
            String sourceFrom = params.get(sourceRPKkey);
            sourceFrom = convertRouterRpkFrom(sourceFrom);
            params.put(sourceRPKkey, sourceFrom);
            StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "", params, true);
        } else {
            String sourceRPKkey = "routerAppFrom";
            String sourceFrom = params.get(sourceRPKkey);
            sourceFrom = convertRouterAppFrom(sourceFrom);
            params.put(sourceRPKkey, sourceFrom);
            StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "", params, true);
        }
    }

    private void reportAliAuth(String key, String appPackage, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>(4);
        }

        params.put("rpk_package", appPackage);

        AppSource appSource = AppSource.getInstance();
        if (appSource != null) {
            params.put("source_pkg", appSource.getPackageName());
            params.put("source_type", appSource.getType());
            // channel here holds the quick_app_st_channel extra, not the channel from the launch
            // params.
            params.put("channel", appSource.getExtra().get("quick_app_st_channel"));
        }

        Context context = Runtime.getInstance().getContext();
        // The version is added only for packages present in the app cache.
        if (CacheManager2.getInstance(context).hasCache(appPackage)) {
            AppInfo appInfo2 = CacheManager2.getInstance(context).getCache(appPackage).getAppInfo();
            if (appInfo2 != null) {
                params.put("rpk_version", String.valueOf(appInfo2.getVersionCode()));
            }
        }

        // sessionID may be null when the runtime.session property is unset.
        params.put("sessionID", System.getProperty("runtime.session"));

        StatisticsReporter.reportEvent(context,
                "aliAuthStart".equals(key) ? "" : "",
                params, true);
    }

    public void reportPageExitInfo(Map<String, String> data) {
        // A null map becomes an empty one, sent with isPublic true.
        Map<String, String> params = data == null ? (new HashMap()) : data;
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "", params, true);
    }
}
