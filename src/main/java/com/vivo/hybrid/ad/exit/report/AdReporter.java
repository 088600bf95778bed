/*
 * Turns ad events into flat string maps and hands them to StatisticsReporter. Each public method
 * fills a ReportParams from a request Builder, app info or launch source, converts it with toMap,
 * and may add keys for that event. toMap drops empty strings and non-positive times and always
 * adds sessionID. The usage, intercept, success and failure reports go through sendEvent, which
 * calls reportEvent. Exposure, click, area click, setting, cancel and feedback go through
 * sendEventWithType, which calls reportTrace. Every method accepts null params and then sends only
 * the fields it has; a null context drops the event silently.
 */
package com.vivo.hybrid.ad.exit.report;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.common.ui.StatisticsReporter;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.e.LaunchSource;
import org.brivirel.model.BaseAppInfo;

public class AdReporter {

    /**
     * The version reported here is appInfo's version name string, not the Builder's int code. The
     * position id is taken only when non-empty. The two flags are sent as the literal strings
     * "sucess"/"fail" and "true"/"false".
     */
    public static void reportUsage(Context context, AdParamsProvider.Builder params, BaseAppInfo appInfo, LaunchSource appSource, boolean adUseSwitch, boolean allowInterface) {
        ReportParams reportParams = new ReportParams();
        if (appInfo != null) {
            reportParams.packageName = appInfo.getPackage();
            reportParams.versionCode = appInfo.getVersionName();
        }
        if (appSource != null) {
            reportParams.sourcePkg = appSource.getPackageName();
            reportParams.sourceType = appSource.getType();
        }
        if (params != null && !TextUtils.isEmpty(params.getPosId())) {
            reportParams.posId = params.getPosId();
        }
        Map<String, String> map = toMap(reportParams);
        map.put("interface_result", allowInterface ? "sucess" : "fail");
        map.put("is_use", adUseSwitch ? "true" : "false");
        sendEvent(context, map, "");
    }

    /**
     * Same event as reportUsage, but the package and version come from the caller as strings; null
     * or empty ones are left out by toMap.
     */
    public static void reportUsageWithParams(Context context, AdParamsProvider.Builder params, String packageName, String versionCode, LaunchSource appSource, boolean adUseSwitch, boolean allowInterface) {
        ReportParams reportParams = new ReportParams();
        reportParams.packageName = packageName;
        reportParams.versionCode = versionCode;
        if (appSource != null) {
            reportParams.sourcePkg = appSource.getPackageName();
            reportParams.sourceType = appSource.getType();
        }
        if (params != null && !TextUtils.isEmpty(params.getPosId())) {
            reportParams.posId = params.getPosId();
        }
        Map<String, String> map = toMap(reportParams);
        map.put("interface_result", allowInterface ? "sucess" : "fail");
        map.put("is_use", adUseSwitch ? "true" : "false");
        sendEvent(context, map, "");
    }

    /**
     * Adds the page path, which most other reports omit. The int version is concatenated, so a
     * Builder left at -1 reports "-1", which is non-empty and therefore sent. interceptType is put
     * as given, even when null.
     */
    public static void reportIntercept(Context context, AdParamsProvider.Builder params, String interceptType) {
        ReportParams reportParams = new ReportParams();
        if (params != null) {
            reportParams.packageName = params.getPackageName();
            reportParams.versionCode = params.getVersionCode() + "";
            reportParams.pagePath = params.getPagePath();
            reportParams.posId = params.getPosId();
            reportParams.sourcePkg = params.getFromId();
            reportParams.sourceType = params.getFromType();
        }
        Map<String, String> map = toMap(reportParams);
        map.put("intercept_type", interceptType);
        sendEvent(context, map, "");
    }


    /**
     * time_consume appears only when timeConsume is above 0; for example, 0 ms is omitted, while
     * 120 becomes "120".
     */
    public static void reportSuccess(Context context, AdParamsProvider.Builder params, long timeConsume) {
        ReportParams reportParams = new ReportParams();
        reportParams.timeConsume = timeConsume;
        reportParams.result = "sucess";
        if (params != null) {
            reportParams.packageName = params.getPackageName();
            reportParams.versionCode = params.getVersionCode() + "";
            reportParams.posId = params.getPosId();
            reportParams.sourcePkg = params.getFromId();
            reportParams.sourceType = params.getFromType();
            reportParams.channel = params.getChannel();
        }
        sendEvent(context, toMap(reportParams), "");
    }

    /**
     * failType is sent only when non-empty, through toMap.
     */
    public static void reportFailure(Context context, AdParamsProvider.Builder params, long timeConsume, String failType) {
        ReportParams reportParams = new ReportParams();
        reportParams.timeConsume = timeConsume;
        reportParams.result = "fail";
        reportParams.failType = failType;
        if (params != null) {
            reportParams.packageName = params.getPackageName();
            reportParams.versionCode = params.getVersionCode() + "";
            reportParams.posId = params.getPosId();
            reportParams.sourcePkg = params.getFromId();
            reportParams.sourceType = params.getFromType();
            reportParams.channel = params.getChannel();
        }
        sendEvent(context, toMap(reportParams), "");
    }

    /**
     * Carries no page path and no channel, unlike the click-with-channel and area-click reports.
     */
    public static void reportExposure(Context context, AdParamsProvider.Builder params) {
        ReportParams reportParams = new ReportParams();
        if (params != null) {
            reportParams.packageName = params.getPackageName();
            reportParams.versionCode = params.getVersionCode() + "";
            reportParams.posId = params.getPosId();
            reportParams.sourcePkg = params.getFromId();
            reportParams.sourceType = params.getFromType();
        }
        sendEventWithType(context, toMap(reportParams), "");
    }

    /**
     * Same fields as the exposure report, sent through the same trace path.
     */
    public static void reportClick(Context context, AdParamsProvider.Builder params) {
        ReportParams reportParams = new ReportParams();
        if (params != null) {
            reportParams.packageName = params.getPackageName();
            reportParams.versionCode = params.getVersionCode() + "";
            reportParams.posId = params.getPosId();
            reportParams.sourcePkg = params.getFromId();
            reportParams.sourceType = params.getFromType();
        }
        sendEventWithType(context, toMap(reportParams), "");
    }

    /**
     * area_type is always present: "media" when isMedia is true, otherwise "button".
     */
    public static void reportAreaClick(Context context, AdParamsProvider.Builder params, boolean isMedia) {
        ReportParams reportParams = new ReportParams();
        if (params != null) {
            reportParams.packageName = params.getPackageName();
            reportParams.versionCode = params.getVersionCode() + "";
            reportParams.pagePath = params.getPagePath();
            reportParams.posId = params.getPosId();
            reportParams.sourcePkg = params.getFromId();
            reportParams.sourceType = params.getFromType();
            reportParams.channel = params.getChannel();
        }
        Map<String, String> map = toMap(reportParams);
        if (isMedia) {
            map.put("area_type", "media");
        } else {
            map.put("area_type", "button");
        }
        sendEventWithType(context, map, "");
    }

    /**
     * Same fields as reportAreaClick without area_type.
     */
    public static void reportClickWithChannel(Context context, AdParamsProvider.Builder params) {
        ReportParams reportParams = new ReportParams();
        if (params != null) {
            reportParams.packageName = params.getPackageName();
            reportParams.versionCode = params.getVersionCode() + "";
            reportParams.pagePath = params.getPagePath();
            reportParams.posId = params.getPosId();
            reportParams.sourcePkg = params.getFromId();
            reportParams.sourceType = params.getFromType();
            reportParams.channel = params.getChannel();
        }
        sendEventWithType(context, toMap(reportParams), "");
    }

    /**
     * Leaves out the position id, which the settings-row click in ExitPopupAdDialog relies on only
     * for package, version and source.
     */
    public static void reportJumpSetting(Context context, AdParamsProvider.Builder params) {
        ReportParams reportParams = new ReportParams();
        if (params != null) {
            reportParams.packageName = params.getPackageName();
            reportParams.versionCode = params.getVersionCode() + "";
            reportParams.sourcePkg = params.getFromId();
            reportParams.sourceType = params.getFromType();
        }
        sendEventWithType(context, toMap(reportParams), "");
    }

    /**
     * Same field set as the exposure and click reports.
     */
    public static void reportCancel(Context context, AdParamsProvider.Builder params) {
        ReportParams reportParams = new ReportParams();
        if (params != null) {
            reportParams.packageName = params.getPackageName();
            reportParams.versionCode = params.getVersionCode() + "";
            reportParams.posId = params.getPosId();
            reportParams.sourcePkg = params.getFromId();
            reportParams.sourceType = params.getFromType();
        }
        sendEventWithType(context, toMap(reportParams), "");
    }

    /**
     * feedback_type is added only for non-empty text; an empty label sends the event without it.
     */
    public static void reportFeedback(Context context, AdParamsProvider.Builder params, String feedbackType) {
        ReportParams reportParams = new ReportParams();
        if (params != null) {
            reportParams.packageName = params.getPackageName();
            reportParams.versionCode = params.getVersionCode() + "";
            reportParams.sourcePkg = params.getFromId();
            reportParams.sourceType = params.getFromType();
        }
        Map<String, String> map = toMap(reportParams);
        if (!TextUtils.isEmpty(feedbackType)) {
            map.put("feedback_type", feedbackType);
        }
        sendEventWithType(context, map, "");
    }


    /**
     * A null map or null context returns without reporting and without an error.
     */
    private static void sendEvent(Context context, Map<String, String> map, String eventName) {
        if (map == null) {
            return;
        }
        if (context == null) {
            return;
        }
        StatisticsReporter.reportEvent(context, eventName, map, true);
    }

    /**
     * Same null guards as sendEvent, but it goes through reportTrace with the fixed value 1
     * instead of reportEvent.
     */
    private static void sendEventWithType(Context context, Map<String, String> map, String eventName) {
        if (map == null) {
            return;
        }
        if (context == null) {
            return;
        }
        StatisticsReporter.reportTrace(context, 1, eventName, map, true);
    }


    /**
     * Copies each field only when it is non-empty, so null and "" look the same to the receiver. A
     * numeric-looking string such as "-1" is still copied.
     */
    private static Map<String, String> toMap(ReportParams params) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(params.packageName)) {
            map.put("rpk_package", params.packageName);
        }
        if (!TextUtils.isEmpty(params.versionCode)) {
            map.put("rpk_version", params.versionCode);
        }
        if (!TextUtils.isEmpty(params.posId)) {
            map.put("", params.posId);
        }
        if (!TextUtils.isEmpty(params.result)) {
            map.put("result", params.result);
        }
        if (!TextUtils.isEmpty(params.failType)) {
            map.put("fail_type", params.failType);
        }
        if (!TextUtils.isEmpty(params.sourcePkg)) {
            map.put("source_pkg", params.sourcePkg);
        }
        if (!TextUtils.isEmpty(params.sourceType)) {
            map.put("source_type", params.sourceType);
        }
        if (!TextUtils.isEmpty(params.pagePath)) {
            map.put("page_path", params.pagePath);
        }
        // Zero, the ReportParams default, and negative durations are left out.
        if (params.timeConsume > 0L) {
            map.put("time_consume", String.valueOf(params.timeConsume));
        }
        if (!TextUtils.isEmpty(params.channel)) {
            map.put("channel", params.channel);
        }
        // Put even when the property is unset, in which case the value is null.
        map.put("sessionID", System.getProperty("runtime.session"));
        return map;
    }


    /**
     * Plain holder filled by the report methods; strings default to null and timeConsume to 0, and
     * toMap leaves out both.
     */
    public static class ReportParams {
        public String posId;
        public String pagePath;
        public String packageName;
        public String versionCode;
        public String sourcePkg;
        public String sourceType;
        public String result;
        public String failType;
        public long timeConsume;
        public String channel;
    }


}
