/*
 * Turns runtime statistics callbacks into report events. recordCountEvent maps string keys to
 * shortcut-prompt, install, relaunch and page events, then separately handles performance timing
 * and pay, video and visit reports. recordCalculateEvent captures load timings that a later show
 * event uses to compute render time, and recordStringPropertyEvent reports one server error.
 * Several helpers write the package and derived codes straight into the caller's params map
 * instead of copying it, so callers see the added keys.
 */
package org.dornetor.vivo.main.provider;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager;
import com.vivo.hybrid.common.PerformanceInfo;
import com.vivo.hybrid.common.PerformanceManager;
import com.vivo.hybrid.common.card.HybridConstants;
import com.vivo.hybrid.common.report.FailReporter;
import com.vivo.hybrid.common.ui.PluginStatisticsReporter;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.JsonMapUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.brivirel.common.utils.ThreadUtils;
import org.dornetor.features.app.packageinfo.PackageUtils;
import org.brivirel.model.AppInfo;
import org.brivirel.runtime.Runtime;
import org.dornetor.sdk.util.PluginUtils;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.statistics.PerformanceReporter;
import org.dornetor.statistics.SourceInfo;
import org.brivirel.statistics.StatisticsProvider;
import org.dornetor.store.AppStore;
import org.dornetor.vivo.main.apps.AppItem;
import org.dornetor.vivo.main.apps.AppManager;
import org.dornetor.vivo.main.response.PromptDlgStatResponse;

/**
 * Statistics provider
 */
public class StatisticsProviderImpl implements StatisticsProvider {
    /**
     * Result codes are kept as strings because result_code arrives as a string parameter;
     * recordPay and recordVideo compare against them.
     */
    final private static String resultSuccess = Integer.toString(0);

    final private static String resultCancelled = Integer.toString(100);
    final private static String resultError = Integer.toString(205);

    /**
     * Internal event types for the first switch in recordCountEvent, where -1 means the key has no
     * mapping.
     */
    private static final int EVENT_SHORTCUT_PROMPT_SHOW = 0;
    private static final int EVENT_SHORTCUT_PROMPT_ACCEPT = 1;
    private static final int EVENT_SHORTCUT_PROMPT_REJECT = 2;
    private static final int EVENT_INSTALL_RESULT = 3;
    private static final int EVENT_RELAUNCH = 4;
    private static final int EVENT_PAGE_CHANGED = 5;
    /**
     * Delegates with null params; the cast selects the Map overload.
     */
    @Override
    public void recordCountEvent(String appPackage, String category, String key) {
        this.recordCountEvent(appPackage, category, key, (Map<String, String>) null);
    }

    /**
     * Works in two passes. A switch maps known keys to event types and dispatches them, then
     * independent key checks handle install timing, show, pay, video and payStart. A key can take
     * part in both; for example, installResult both reports failures and stamps installEndTime. An
     * empty key does nothing.
     */
    @Override
    public void recordCountEvent(String appPackage, String category, String key, Map<String, String> params) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SdkLogger.info("StatisticsProviderImpl", "recordCountEvent: appPackage=" + appPackage + ", category=" +
                category + ", key=" + key);
        int eventType = -1;
        switch (key) {
            case "shortcutPromptShow":
                eventType = EVENT_SHORTCUT_PROMPT_SHOW;
                break;
            case "shortcutPromptAccept":
                eventType = EVENT_SHORTCUT_PROMPT_ACCEPT;
                break;
            case "shortcutPromptReject":
                eventType = EVENT_SHORTCUT_PROMPT_REJECT;
                break;
            case "installResult":
                eventType = EVENT_INSTALL_RESULT;
                break;
            case "relaunch":
                eventType = EVENT_RELAUNCH;
                break;
            case "pageChanged":
                eventType = EVENT_PAGE_CHANGED;
                break;
            default:
                break;
        }
        // Prompt dialog statuses passed on: 1 for shown, 3 for accepted, 2 for rejected, and 4
        // sent in addition when promptForbidden is true.
        switch (eventType) {
            case EVENT_SHORTCUT_PROMPT_SHOW:
                runOnMainThread(appPackage, params != null ? params.get("sourceFrom") : null, 1, null);
                break;
            case EVENT_SHORTCUT_PROMPT_ACCEPT:
                runOnMainThread(appPackage, params != null ? params.get("sourceFrom") : null, 3, null);
                this.recordShortcutPrompt(appPackage, true);
                break;
            case EVENT_SHORTCUT_PROMPT_REJECT:
                String promptDisabled = params != null ? params.get("promptForbidden") : null;
                runOnMainThread(appPackage, params != null ? params.get("sourceFrom") : null, 2, promptDisabled);
                // Boolean.valueOf ignores case, so "true" or "TRUE" add the status-4 report after
                // the status-2 one. A rejection then also records a trace with is_confirm 1.
                if (!TextUtils.isEmpty(promptDisabled) && Boolean.valueOf(promptDisabled)) {
                    runOnMainThread(appPackage, params != null ? params.get("sourceFrom") : null, 4, null);
                }
                this.recordShortcutPrompt(appPackage, false);
                break;
            case EVENT_INSTALL_RESULT:
                // Both values stay -2 when params is null. Only status 2 reads reason and
                // stackTrace and sends a failure report. A missing or non-numeric status or reason
                // makes parseInt throw NumberFormatException, which is logged and ends this case.
                int status = -2, reason = -2;
                try {
                    status = (params != null ? Integer.parseInt(params.get("status")) : -2);
                    if (status == 2) {
                        reason = (params != null ? Integer.parseInt(params.get("reason")) : -2);
                        String stackTrace = params != null ? params.get("stackTrace") : null;
                        this.recordAppInfo(appPackage, reason, stackTrace);
                    }
                } catch (NumberFormatException nfe) {
                    SdkLogger.error("StatisticsProviderImpl", "status or reason not number! status:"
                            + (params != null ? params.get("status") : null)
                            + "reason:" + (params != null ? params.get("reason") : null), nfe);
                }
                break;
            case EVENT_RELAUNCH:
                this.sendEventWithId(appPackage, 2, "001|000|00|022", params, false);
                break;
            case EVENT_PAGE_CHANGED:
                this.recordAppShowOrPage(appPackage, "00085|022", params, true);
                break;
            default:
                break;
        }
        if ("scheduleInstall".equals(key)) {
            // Install start and end are stamped per package; installResult sets the end time even
            // when its status could not be parsed.
            PerformanceManager.getInstance().getRecord(appPackage).installStartTime = System.currentTimeMillis();
        }
        if ("installResult".equals(key)) {
            PerformanceManager.getInstance().getRecord(appPackage).installEndTime = System.currentTimeMillis();
        }
        // Launch performance is reported only while isReport is false; after that, show events
        // skip timing but still record a visit. renderTime is pageEndTime minus the pageStartTime
        // taken from the load event's endTime; for example, 1000 and 1450 give 450. Apps whose
        // default type is "2" are logged and skipped without setting isReport.
        if ("show".equals(key)) {
            PerformanceInfo info = PerformanceInfo.getInstance();
            if (!info.isReport) {
                info.pageEndTime = System.currentTimeMillis();
                info.renderTime = info.pageEndTime - info.pageStartTime;
                Map<String, String> prefsMap = info.buildReportMap();
                prefsMap.put("pkg", appPackage);
                Map<String, String> fsRenderParams = PerformanceReporter.getInstance().getFsRenderParams(appPackage);
                SdkLogger.info("StatisticsProviderImpl", "fsRenderParams:" + JsonMapUtils.mapToJson(fsRenderParams));
                // The first-screen render parameters are merged over the base map, so on a shared
                // key their value wins.
                prefsMap.putAll(fsRenderParams);
                String type = AppManager.getInstance().getDefaultType(appPackage);
                if (!"2".equals(type)) {
                    PluginStatisticsReporter.reportPlugin(
                            Runtime.getInstance().getContext(),
                            "00130|022",
                            prefsMap,
                            false);
                    info.isReport = true;
                } else {
                    SdkLogger.info("StatisticsProviderImpl", "recordCountEvent web app launch time cost is not here.");
                }
            }
            SdkLogger.debug("StatisticsProviderImpl", "HYBRID_PERF app launch and show");

            this.recordAppVisit(appPackage, params);
        }
        if ("pay".equals(key)) {
            this.recordPay(appPackage, params);
        }
        if ("video".equals(key)) {
            this.recordVideo(appPackage, params);
        }
        if ("payStart".equals(key)) {
            this.recordPayStart(appPackage, params);
        }
    }

    /**
     * @param appPackage app package name
     * @param params parameters
     */
    public void recordPayStart(final String appPackage, Map<String, String> params) {
        // Reuses the caller's map when given, adding package, engine type and the pay_type id
        // mapped by putPayType.
        final Map<String, String> props;
        if (params != null) {
            props = params;
        } else {
            props = new HashMap<>();
        }
        props.put("package", appPackage);
        props.put("engine_type", String.valueOf(HybridConstants.AppType.PLUGIN.getValue()));
        this.putPayType(props.get("pay_type"), props);
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "00344|022", props, true);
    }

    @Override
    public void recordCalculateEvent(String appPackage, String category, String key, long value) {
        this.recordCalculateEvent(appPackage, category, key, value, null);
    }

    /**
     * @param appPackage app package name
     * @param params parameters
     */
    @Override
    public void recordCalculateEvent(String appPackage, String category, String key, long value, Map<String, String> params) {
        // Only the load key is stored: value becomes the application creation time, and the
        // endTime parameter becomes the page start that the show event uses. Other keys are only
        // logged.
        if ("load".equals(key)) {
            PerformanceInfo.getInstance().createApplicationTime = value;
            if (params != null) {
                PerformanceInfo.getInstance().pageStartTime = Long.parseLong(params.get("endTime"));
            }
        }
        SdkLogger.info("StatisticsProviderImpl", "recordCalculateEvent: appPackage=" + appPackage + ", category="
                + category + ", key=" + key + ", value=" + value + ", params=" + params);
    }

    @Override
    public void recordStringPropertyEvent(String appPackage, String category, String key, String value) {
        this.recordStringPropertyEvent(appPackage, category, key, value, null);
    }

    /**
     * @param appPackage app package name
     * @param params parameters
     */
    public void recordStringPropertyEvent(String appPackage, String category, String key, String value, Map<String, String> params) {
        SdkLogger.info("StatisticsProviderImpl", "recordStringPropertyEvent: appPackage=" + appPackage + ", category="
                + category + ", key=" + key + ", value=" + value + ", params=" + params);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // The log call comes before the key check, so empty keys are still logged. Only category
        // serverError with key subpackageInfoError sends a report; other keys in that category are
        // logged as unsupported, and other categories do nothing more.
        if ("serverError".equals(category)) {
            switch (key) {
                case "subpackageInfoError":
                    Map<String, String> props = new HashMap<>();
                    props.put("app_packag", appPackage);
                    StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "00083|022", props, true);
                    break;
                default:
                    SdkLogger.error("StatisticsProviderImpl", "key " + key + " not support");
                    break;
            }
        }
    }

    /**
     * @param appPackage app package name
     * @param isConfirm is confirm dialog
     */
    private void recordShortcutPrompt(String appPackage, boolean isConfirm) {
        // n_time is the stored shortcutCount, or -1 if unset. is_confirm is the inverse of the
        // flag: 0 for accept, 1 for reject.
        Map<String, String> params = new HashMap<>();
        params.put("app_packag", appPackage);
        params.put("n_time", Integer.toString(ConfigManager.getInstance(Runtime.getInstance().getContext()).getInt("shortcutCount", -1)));
        params.put("is_confirm", Integer.toString(isConfirm ? 0 : 1));
        params.put("engine_type", AppManager.getInstance().getDefaultType(appPackage));
        StatisticsReporter.reportTrace(Runtime.getInstance().getContext(), 6, "006|000|01|022", params, false);
    }

    /**
     * @param appPackage app package name
     * @param reason failed reason
     */
    public void recordAppInfo(String appPackage, int reason, String stackTrace) {
        // An unknown package sends an empty app JSON; a JSONException while serialising the app is
        // logged, and then no failure report is sent.
        AppItem appItem = AppManager.getInstance().getApp(appPackage);
        try {
            String appJson = appItem != null ? appItem.toJsonString() : "";
            FailReporter.reportFailed(Runtime.getInstance().getContext(), 2, reason, appPackage, stackTrace, appJson, null);
        } catch (JSONException e) {
            SdkLogger.error("StatisticsProviderImpl", "app toJson error packageName:" + appPackage);
        }
    }

    /**
     * Reports the prompt dialog statistics on the main thread.
     */
    public static void runOnMainThread(final String refPkgName, final String srcClassName, final int pageStatus, final String extraInfo) {
        // Reports inline when already on the main thread and posts otherwise, so callers on any
        // thread end up reporting on the main thread.
        if (ThreadUtils.isMainThread()) {
            PromptDlgStatResponse.reportPromptStat(refPkgName, srcClassName, pageStatus, extraInfo);
        } else {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    PromptDlgStatResponse.reportPromptStat(refPkgName, srcClassName, pageStatus, extraInfo);
                }
            });
        }
    }

    /**
     * @param appPackage app package name
     * @param params parameters
     */
    public void recordPay(String appPackage, Map<String, String> params) {
        // With params, the caller's map is rewritten. result_code is removed and turned into
        // return_result 1 for success, 3 for the cancelled group and 2 otherwise, with the raw
        // code kept in failure_type. For example, "6001" gives return_result 3 and failure_type
        // 6001, while "0" gives 1 with no failure_type. Without params, only package, the stored
        // version if any, and return_result 3 are sent.
        final Map<String, String> props;
        if (params != null) {
            props = params;
            props.put("package", appPackage);
            this.putPayType(props.get("pay_type"), props);
            String resultCode = props.get("result_code");
            props.remove("result_code");
            if (resultSuccess.equals(resultCode) || "9000".equals(resultCode)) {
                props.put("return_result", "1");
            } else if (resultCancelled.equals(resultCode) || "6001".equals(resultCode)
                    || "6004".equals(resultCode) || "8000".equals(resultCode)) {
                props.put("return_result", "3");
                props.put("failure_type", resultCode);
            } else {
                props.put("return_result", "2");
                props.put("failure_type", resultCode);
            }
            props.put("engine_type", String.valueOf(HybridConstants.AppType.PLUGIN.getValue()));
        } else {
            props = new HashMap<>();
            props.put("package", appPackage);
            AppInfo appInfo = AppStore.getInstance(Runtime.getInstance().getContext()).get(appPackage).getAppInfo();
            if (appInfo != null) {
                props.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
            }
            props.put("return_result", "3");
        }
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "00096|022", props, true);
    }

    /**
     * Maps the pay channel name to its report id and stores it under "pay_type".
     *
     * @param payType pay channel name
     * @param params parameters
     */
    public void putPayType(String payType, Map<String, String> params) {
        // Always overwrites pay_type: "wx_pay" becomes "3", "ali_pay" becomes "2", "wx_pay_web"
        // becomes "7", and anything else, including empty or null, becomes an empty string.
        String typeId = "";
        if (!TextUtils.isEmpty(payType)) {
            switch (payType) {
                case "wx_pay":
                    typeId = "3";
                    break;
                case "ali_pay":
                    typeId = "2";
                    break;
                case "wx_pay_web":
                    typeId = "7";
                    break;
                default:
                    break;
            }
        }
        params.put("pay_type", typeId);
    }

    /**
     * @param appPackage app package name
     * @param params parameters
     */
    public void recordVideo(String appPackage, Map<String, String> params) {
        // Builds its own map, so the caller's params are only read. result_code "0" maps to
        // return_result 1, "205" to 3, and anything else to 2 plus err_msg. Without params,
        // return_result is 3 and the stored version is added if known.
        Map<String, String> props = new HashMap<>();
        props.put("package", appPackage);
        if (params != null) {
            props.put("rpk_version", params.get("rpk_version"));
            String resultCode = params.get("result_code");
            props.remove("result_code");
            if (resultSuccess.equals(resultCode)) {
                props.put("return_result", "1");
            } else if (resultError.equals(resultCode)) {
                props.put("return_result", "3");
                props.put("failure_type", resultCode);
            } else {
                props.put("return_result", "2");
                props.put("failure_type", resultCode);
                props.put("err_msg", params.get("err_msg"));
            }
        } else {
            AppInfo appInfo = AppStore.getInstance(Runtime.getInstance().getContext()).get(appPackage).getAppInfo();
            if (appInfo != null) {
                props.put("rpk_version", String.valueOf(appInfo.getVersionCode()));
            }
            props.put("return_result", "3");
        }
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "00104|022", props, true);
    }

    /**
     * Adds package to the caller's map when one is given; isOnce is passed straight to the
     * reporter.
     */
    private void recordAppShowOrPage(String appPackage, String eventId, Map<String, String> params, boolean isOnce) {
        final Map<String, String> actualParams = params != null ? params : new HashMap<String, String>();
        actualParams.put("package", appPackage);
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), eventId, actualParams, isOnce);
    }

    /**
     * @param appPackage app package name
     * @param partId part id
     * @param eventId event id
     * @param params parameters
     * @param isOnceEvent is once event
     */
    private void sendEventWithId(String appPackage, int partId, String eventId, Map<String, String> params, boolean isOnceEvent) {
        // Same pattern as recordAppShowOrPage, but sent as a trace under the given part id.
        Map<String, String> eventParams;
        if (params != null) {
            eventParams = params;
        } else {
            eventParams = new HashMap<>();
        }
        eventParams.put("package", appPackage);
        StatisticsReporter.reportTrace(Runtime.getInstance().getContext(), partId, eventId, eventParams, isOnceEvent);
    }

    /**
     * @param appPackage app package name
     * @param params parameters
     */
    private void recordAppVisit(String appPackage, Map<String, String> params) {
        // Rebuilds the launch source from the plugin's source info through JSON. The installed
        // version of the source package goes into its extras before they are copied, so
        // source_version is part of the report. When no source info parses, only pkg is added.
        Context context  = Runtime.getInstance().getContext();
        Map<String, String> appParams = params != null ? params : new HashMap<String, String>();
        SourceInfo sourceInfo = SourceInfo.fromJson(JsonMapUtils.mapToJson(PluginUtils.getSourceInfo()));
        appParams.put("pkg", appPackage);
        if (sourceInfo != null) {
            sourceInfo.putExtra("source_version", PackageUtils.getAppVersion(context, sourceInfo.getPackageName()));
            appParams.put("source_pkg", sourceInfo.getPackageName());
            appParams.put("source_type", sourceInfo.getType());
            appParams.putAll(sourceInfo.getExtra());
        }
        PluginStatisticsReporter.reportPlugin(Runtime.getInstance().getContext(), "00022|022", appParams, false);
    }
}
