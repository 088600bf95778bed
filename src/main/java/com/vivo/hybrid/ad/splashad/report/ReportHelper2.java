/*
 * Builds and sends splash ad analytics events. Each public method first returns silently when the
 * context or its source or params are null. It then copies the non-empty fields of a LaunchSource
 * or AdParamsProvider.Builder into a fresh ReportParams, adds its event-specific fields, and
 * converts the result with toMap. sendReport then passes the map to StatisticsReporter with an
 * empty event name. The load success and load failure methods also record load time and result
 * into RuntimeStatistics. When the context is an AppLauncherActivity, request_type is "0" for a
 * cold start and "1" otherwise.
 */
package com.vivo.hybrid.ad.splashad.report;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.app.AppLauncherActivity;
import com.vivo.hybrid.common.ad.AdHelper;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.e.LaunchSource;
import org.brivirel.statistics.RuntimeStatistics;

public class ReportHelper2 {

    /**
     * Reports the start of an ad request from the launch source. An empty pkg just leaves
     * rpk_package out. mistakeCode is stored as given, and toMap drops it when it is null or
     * empty.
     */
    public static void reportAdRequest(Context context, String pkg, LaunchSource appSource, String mistakeCode) {
        if (context == null || appSource == null) {
            return;
        }

        ReportParams params = new ReportParams();
        if (!TextUtils.isEmpty(pkg)) {
            params.rpkPackage = pkg;
        }
        if (!TextUtils.isEmpty(appSource.getPackageName())) { // sourcePkg
            params.sourcePkg = appSource.getPackageName();
        }
        if (!TextUtils.isEmpty(appSource.getType())) { // sourceType
            params.sourceType = appSource.getType();
        }

        params.mistakeCode = mistakeCode;

        if (context instanceof AppLauncherActivity) {
            // A context that is not an AppLauncherActivity leaves requestType null, so the
            // request_type key is absent from the event.
            params.requestType = ((AppLauncherActivity) context).isColdStart() ? "0" : "1";
        }

        // Every method here sends with an empty event name, so events are told apart only by the
        // keys present in the map.
        sendReport(context, toMap(params), "");
    }

    /**
     * Reports the outcome of an ad request. material_ori encodes newInstance: "2" when true, "1"
     * when false.
     */
    public static void reportAdRequestResult(Context context, AdParamsProvider.Builder params, String mistakeCode, boolean newInstance) {
        if (context == null || params == null) {
            return;
        }

        ReportParams reportParams = new ReportParams();
        if (!TextUtils.isEmpty(params.getPackageName())) {
            reportParams.rpkPackage = params.getPackageName();
        }
        // A version code of -1 or lower is treated as unknown and rpk_version is omitted. For
        // example, a version code of 0 is still sent as "0".
        if (params.getVersionCode() > -1) {
            reportParams.rpkVersion = String.valueOf(params.getVersionCode());
        }
        if (!TextUtils.isEmpty(params.getFromId())) {
            // The builder's fromId and fromType become source_pkg and source_type, matching the
            // keys reportAdRequest fills from the LaunchSource.
            reportParams.sourcePkg = params.getFromId();
        }
        if (!TextUtils.isEmpty(params.getFromType())) {
            reportParams.sourceType = params.getFromType();
        }
        if (newInstance) {
            reportParams.materialOri = "2";
        } else {
            reportParams.materialOri = "1";
        }
        reportParams.mistakeCode = mistakeCode;
        if (context instanceof AppLauncherActivity) {
            reportParams.requestType = ((AppLauncherActivity) context).isColdStart() ? "0" : "1";
        }

        sendReport(context, toMap(reportParams), "");
    }

    /**
     * Reports a failed ad load together with how long it took and the failure message.
     */
    public static void reportAdLoadFail(Context context, AdParamsProvider.Builder params, long duration, String failureMsg) {
        if (context == null || params == null) {
            return;
        }

        ReportParams reportParams = new ReportParams();
        if (!TextUtils.isEmpty(params.getPackageName())) {
            reportParams.rpkPackage = params.getPackageName();
        }
        if (params.getVersionCode() > -1) {
            reportParams.rpkVersion = String.valueOf(params.getVersionCode());
        }
        if (!TextUtils.isEmpty(params.getFromId())) {
            reportParams.sourcePkg = params.getFromId();
        }
        if (!TextUtils.isEmpty(params.getFromType())) {
            reportParams.sourceType = params.getFromType();
        }

        // The duration becomes a decimal string, so 1500 is sent as "1500". request_result is
        // fixed to "fail", and the message goes under the key "failureMsg".
        reportParams.requestTime = String.valueOf(duration);
        reportParams.requestResult = "fail";
        reportParams.failureMsg = failureMsg;
        if (context instanceof AppLauncherActivity) {
            reportParams.requestType = ((AppLauncherActivity) context).isColdStart() ? "0" : "1";
        }

        sendReport(context, toMap(reportParams), "");

        // 广告加载是否成功
        Map<String, String> extend = new HashMap<>();
        // The same duration and result are also recorded into RuntimeStatistics under the
        // param_fs_ad_load_* keys, separately from the event already sent.
        extend.put("param_fs_ad_load_time", String.valueOf(duration));
        extend.put("param_fs_ad_load_result", "fail");
        RuntimeStatistics.getInstance().recordFsParams(extend);
    }

    /**
     * Mirrors reportAdLoadFail but sets request_result to "success" and fills material_ori from
     * newInstance ("2" or "1"); it has no failure message.
     */
    public static void reportAdLoadSuccess(Context context, AdParamsProvider.Builder params, long duration, boolean newInstance) {
        if (context == null || params == null) {
            return;
        }

        ReportParams reportParams = new ReportParams();
        if (!TextUtils.isEmpty(params.getPackageName())) {
            reportParams.rpkPackage = params.getPackageName();
        }
        if (params.getVersionCode() > -1) {
            reportParams.rpkVersion = String.valueOf(params.getVersionCode());
        }
        if (!TextUtils.isEmpty(params.getFromId())) {
            reportParams.sourcePkg = params.getFromId();
        }
        if (!TextUtils.isEmpty(params.getFromType())) {
            reportParams.sourceType = params.getFromType();
        }
        if (newInstance) {
            reportParams.materialOri = "2";
        } else {
            reportParams.materialOri = "1";
        }
        reportParams.requestTime = String.valueOf(duration);
        reportParams.requestResult = "success";
        if (context instanceof AppLauncherActivity) {
            reportParams.requestType = ((AppLauncherActivity) context).isColdStart() ? "0" : "1";
        }

        sendReport(context, toMap(reportParams), "");

        // 广告加载是否成功
        Map<String, String> extend = new HashMap<>();
        extend.put("param_fs_ad_load_time", String.valueOf(duration));
        extend.put("param_fs_ad_load_result", "success");
        RuntimeStatistics.getInstance().recordFsParams(extend);
    }

    /**
     * Reports ad exposure. This is the only method that also sends page_path. exposureResult is
     * encoded in material_ori as "2" or "1", and the duration goes under exposure_time.
     */
    public static void reportAdExposure(Context context, AdParamsProvider.Builder params, long duration, boolean exposureResult) {
        if (context == null || params == null) {
            return;
        }

        ReportParams reportParams = new ReportParams();
        if (!TextUtils.isEmpty(params.getPackageName())) {
            reportParams.rpkPackage = params.getPackageName();
        }
        if (params.getVersionCode() > -1) {
            reportParams.rpkVersion = String.valueOf(params.getVersionCode());
        }
        if (!TextUtils.isEmpty(params.getFromId())) {
            reportParams.sourcePkg = params.getFromId();
        }
        if (!TextUtils.isEmpty(params.getFromType())) {
            reportParams.sourceType = params.getFromType();
        }
        if (!TextUtils.isEmpty(params.getPagePath())) {
            reportParams.pagePath = params.getPagePath();
        }
        if (exposureResult) {
            reportParams.materialOri = "2";
        } else {
            reportParams.materialOri = "1";
        }
        reportParams.exposureTime = String.valueOf(duration);
        if (context instanceof AppLauncherActivity) {
            reportParams.requestType = ((AppLauncherActivity) context).isColdStart() ? "0" : "1";
        }

        sendReport(context, toMap(reportParams), "");
    }

    /**
     * Reports an ad show without any timing. showResult maps to material_ori as "2" when true and
     * "1" when false.
     */
    public static void reportAdShow(Context context, AdParamsProvider.Builder params, boolean showResult) {
        if (context == null || params == null) {
            return;
        }

        ReportParams reportParams = new ReportParams();
        if (!TextUtils.isEmpty(params.getPackageName())) {
            reportParams.rpkPackage = params.getPackageName();
        }
        if (params.getVersionCode() > -1) {
            reportParams.rpkVersion = String.valueOf(params.getVersionCode());
        }
        if (!TextUtils.isEmpty(params.getFromId())) {
            reportParams.sourcePkg = params.getFromId();
        }
        if (!TextUtils.isEmpty(params.getFromType())) {
            reportParams.sourceType = params.getFromType();
        }

        if (showResult) {
            reportParams.materialOri = "2";
        } else {
            reportParams.materialOri = "1";
        }

        if (context instanceof AppLauncherActivity) {
            reportParams.requestType = ((AppLauncherActivity) context).isColdStart() ? "0" : "1";
        }
        sendReport(context, toMap(reportParams), "");
    }

    /**
     * Reports an ad click in the same shape as reportAdShow, with clickResult encoded in
     * material_ori as "2" or "1".
     */
    public static void reportAdClick(Context context, AdParamsProvider.Builder params, boolean clickResult) {
        if (context == null || params == null) {
            return;
        }

        ReportParams reportParams = new ReportParams();
        if (!TextUtils.isEmpty(params.getPackageName())) {
            reportParams.rpkPackage = params.getPackageName();
        }
        if (params.getVersionCode() > -1) {
            reportParams.rpkVersion = String.valueOf(params.getVersionCode());
        }
        if (!TextUtils.isEmpty(params.getFromId())) {
            reportParams.sourcePkg = params.getFromId();
        }
        if (!TextUtils.isEmpty(params.getFromType())) {
            reportParams.sourceType = params.getFromType();
        }

        if (clickResult) {
            reportParams.materialOri = "2";
        } else {
            reportParams.materialOri = "1";
        }

        if (context instanceof AppLauncherActivity) {
            reportParams.requestType = ((AppLauncherActivity) context).isColdStart() ? "0" : "1";
        }
        sendReport(context, toMap(reportParams), "");
    }

    /**
     * Returns on a null map. In a debug environment it logs the whole map, then hands the event to
     * StatisticsReporter with true as the last argument.
     */
    private static void sendReport(Context context, Map<String, String> event, String eventName) {
        if (event == null) {
            return;
        }
        if (AdHelper.isDebugEnv()) {
            Logger.d("ReportHelper", event.toString());
        }
        StatisticsReporter.reportEvent(context, eventName, event, true);
    }

    /**
     * Only non-empty fields become entries, so a null and an empty string are both left out as
     * keys. For example, params with only rpkPackage and requestType "0" set give three keys:
     * rpk_package, request_type and sessionID. sessionID is always added from the
     * "runtime.session" system property, and its value is null when that property is unset.
     */
    protected static Map<String, String> toMap(ReportParams params) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(params.rpkPackage)) {
            map.put("rpk_package", params.rpkPackage);
        }
        if (!TextUtils.isEmpty(params.rpkVersion)) {
            map.put("rpk_version", params.rpkVersion);
        }
        if (!TextUtils.isEmpty(params.pagePath)) {
            map.put("page_path", params.pagePath);
        }
        if (!TextUtils.isEmpty(params.sourcePkg)) {
            map.put("source_pkg", params.sourcePkg);
        }
        if (!TextUtils.isEmpty(params.sourceType)) {
            map.put("source_type", params.sourceType);
        }
        if (!TextUtils.isEmpty(params.requestResult)) {
            map.put("request_result", params.requestResult);
        }
        if (!TextUtils.isEmpty(params.failureMsg)) {
            map.put("failureMsg", params.failureMsg);
        }
        if (!TextUtils.isEmpty(params.requestType)) {
            map.put("request_type", params.requestType);
        }
        if (!TextUtils.isEmpty(params.requestTime)) {
            map.put("request_time", params.requestTime);
        }
        if (!TextUtils.isEmpty(params.exposureResult)) {
            map.put("exposure_result", params.exposureResult);
        }
        if (!TextUtils.isEmpty(params.exposureTime)) {
            map.put("exposure_time", params.exposureTime);
        }
        if (!TextUtils.isEmpty(params.materialOri)) {
            map.put("material_ori", params.materialOri);
        }
        if (!TextUtils.isEmpty(params.mistakeCode)) {
            map.put("mistake_code", params.mistakeCode);
        }
        // runtime中的sessionId
        map.put("sessionID", System.getProperty("runtime.session"));
        return map;
    }

    /**
     * A plain mutable holder whose fields are all Strings and start out null. Each report method
     * fills a new instance and hands it to toMap; instances are never reused between events.
     */
    public static class ReportParams {

        // 应用包名
        public String rpkPackage;
        // 应用版本号
        public String rpkVersion;
        // 页面路径
        public String pagePath;
        // 渠道来源包名
        public String sourcePkg;
        // 渠道来源类型
        public String sourceType;
        // 请求结果
        public String requestResult;
        // fail 时报错信息
        public String failureMsg;
        // 请求类型
        public String requestType;
        // 请求耗时
        public String requestTime;
        // 曝光结果
        public String exposureResult;
        // 曝光时长
        public String exposureTime;
        // 素材来源
        public String materialOri;
        // 错误码
        public String mistakeCode;
    }

}
