/*
 * Builds string maps for two analytics events and sends them through StatisticsReporter:
 * ad-request outcomes and popup-ad control decisions. Request reports add the running app's
 * package and version from the activity's HybridManager, add the launch source parsed from the
 * "runtime.source" system property, and then merge the caller's parameters over them. A missing
 * manager or source is logged, and its fields are left out of the report.
 */
package com.vivo.hybrid.ad.adapter.util;

import android.app.Activity;

import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.bridge.HybridManager;
import org.brivirel.cache.PackageCache;
import org.brivirel.e.LaunchSource;
import org.brivirel.model.BaseAppInfo;
import org.brivirel.runtime.RuntimeActivity;

public class AdReportHelper {

    public static void reportAdRequestFailed(Activity activity, String puuid, String adType, int code, String message) {
        // Only a RuntimeActivity yields a HybridManager. For any other activity the report carries
        // no package or rpk_version.
        HybridManager hybridManager = activity instanceof RuntimeActivity ? ((RuntimeActivity) activity).getHybridView().getHybridManager() : null;
        // request_result is 2 here, and 1 in reportAdRequest.
        int requestResult = 2;
        Map<String, String> params = buildAdRequestFailedParams(puuid, adType, requestResult, code, message);
        sendAdRequestReport(hybridManager, params);
    }

    public static void reportAdRequest(Activity activity, String puuid, String adType) {
        HybridManager hybridManager = activity instanceof RuntimeActivity ? ((RuntimeActivity) activity).getHybridView().getHybridManager() : null;
        int requestResult = 1;
        Map<String, String> params = buildAdRequestParams(puuid, adType, requestResult);
        sendAdRequestReport(hybridManager, params);
    }

    private static Map<String, String> buildAdRequestParams(String puuid, String adType, int requestResult) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("puuid", puuid);
        map.put("ad_type", adType);
        map.put("request_result", String.valueOf(requestResult));
        return map;
    }

    private static Map<String, String> buildAdRequestFailedParams(String puuid, String adType, int requestResult, int code, String message) {
        Map<String, String> map = buildAdRequestParams(puuid, adType, requestResult);
        // Example: code 40 with message "timeout" gives "code: 40 reason: timeout".
        map.put("request_failed_reason", "code: " + code + " reason: " + message);
        return map;
    }

    private static void sendAdRequestReport(HybridManager hybridManager, Map<String, String> params) {
        Map<String, String> map = new HashMap<String, String>();
        if (null != hybridManager) {
            String pkg = hybridManager.getHapContext().packageName();
            map.put("package", pkg);

            // rpk_version is added only when the cached package yields non-null app info. The + ""
            // turns the version into a string.
            BaseAppInfo appInfo = PackageCache.getInstance(hybridManager.getHapContext().context()).getCachedPackage(pkg).readAppInfo();
            if (null != appInfo) {
                map.put("rpk_version", appInfo.getVersionName() + "");
            }
        } else {
            Logger.error("AdReportHelper", "reportAdRequest: hybridManager is null, may lack package content");
        }

        LaunchSource appSource = LaunchSource.parseSource(System.getProperty("runtime.source"));
        if (null != appSource) {
            map.put("source_package", appSource.getPackageName());
            map.put("source_type", appSource.getType());
        } else {
            Logger.error("AdReportHelper", "reportAdRequest: source is null, may lack source content");
        }

        // putAll runs last, so caller parameters overwrite any base key with the same name.
        if (null != params) {
            map.putAll(params);
        }


        StatisticsReporter.reportEvent(
                org.brivirel.runtime.Runtime.getInstance().getContext(),
                "00058|022",
                map,
                true);
    }

    public static void reportPopupAdControl(int adType, int permitTime, long startReqTime, String rpkPkg, String isInWhitelist, String isBlocked) {
        Map<String, String> map = new HashMap<>();
        map.put("ad_type", String.valueOf(adType));
        map.put("permit_time", String.valueOf(permitTime));
        map.put("start_reqTime", String.valueOf(startReqTime));
        map.put("rpk_package", rpkPkg);
        // Source fields are added only when the property parses to a source. This event uses the
        // key "source_pkg", while request reports use "source_package".
        LaunchSource appSource = LaunchSource.parseSource(System.getProperty("runtime.source"));
        if (appSource != null) {
            map.put("source_type", appSource.getType());
            map.put("source_pkg", appSource.getPackageName());
        }

        map.put("in_whitelist", isInWhitelist);
        map.put("ad_blocked", isBlocked);
        StatisticsReporter.reportEvent(
            org.brivirel.runtime.Runtime.getInstance().getContext(),
            "00156|022",
            map,
            true);
    }
}
