/*
 * Sends ad request statistics. Each public method builds a small parameter map with the placement
 * id, ad type and a result flag. sendReport then adds the app's package, its version and the
 * launch source before passing the map to StatisticsReporter. Package details come from the
 * HybridManager, which is reachable only when the activity is a RuntimeActivity; otherwise they
 * are left out and a warning is logged.
 */
package org.dornetor.vivo.ad.adapter.data;

import android.app.Activity;

import com.vivo.hybrid.common.ui.StatisticsReporter;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.cache.CacheStorage;
import org.brivirel.bridge.HybridManager;
import org.brivirel.model.AppInfo;
import org.brivirel.runtime.Runtime;
import org.brivirel.runtime.RuntimeActivity;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.statistics.SourceInfo;

public class AdReportHelper {
    private static final String TAG = "AdReportHelper";

    /**
     * 上报广告请求失败
     *
     * @param adType    广告类型
     */
    public static void reportAdRequestFailed(Activity activity, String puuid, String adType, int requestErrorCode,
                                             String reason) {
        HybridManager hybridManager = null;
        if (activity instanceof RuntimeActivity) {
            hybridManager = ((RuntimeActivity) activity).getHybridView().getHybridManager();
        }
        // A failed request is reported with request_result 2, plus a reason string that joins the
        // code and the text.
        sendReport(hybridManager, buildFailedRequestParams(puuid, adType, 2, requestErrorCode, reason));
    }

    /**
     * 上报广告请求次数
     *
     * @param adType    广告类型
     */
    public static void reportAdRequest(Activity activity, String puuid, String adType) {
        HybridManager hybridManager = null;
        if (activity instanceof RuntimeActivity) {
            hybridManager = ((RuntimeActivity) activity).getHybridView().getHybridManager();
        }
        // A plain request is counted with request_result 1.
        sendReport(hybridManager, buildRequestParams(puuid, adType, 1));
    }

    private static Map<String, String> buildRequestParams(String puuid, String adType, int requestResult) {
        Map<String, String> data = new HashMap<>();
        data.put("puuid", puuid);
        data.put("ad_type", adType);
        data.put("request_result", String.valueOf(requestResult));
        return data;
    }

    private static Map<String, String> buildFailedRequestParams(String puuid, String adType, int requestResult, int requestErrorCode, String reason) {
        Map<String, String> data = buildRequestParams(puuid, adType, requestResult);
        data.put("request_failed_reason", "code: " + requestErrorCode + " reason: " + reason);
        return data;
    }

    private static void sendReport(HybridManager hybridManager, Map<String, String> data) {
        // Base fields go in first and the caller's map is merged last, so a caller key with the
        // same name replaces the base value.
        Map<String, String> reportData = new HashMap<>();
        if (hybridManager != null) {
            String pkg = hybridManager.getApplicationContext().getPackageName();
            reportData.put("package", pkg);

            AppInfo appInfo = CacheStorage.getInstance(hybridManager.getApplicationContext().getContext()).getCache(pkg)
                    .getAppInfo();
            // rpk_version is left out when the cache holds no app info for the package.
            if (appInfo != null) {
                reportData.put("rpk_version", "" + appInfo.getVersionCode());
            }
        } else {
            SdkLogger.warn(TAG, "reportAdRequest: hybridManager is null, may lack package content");
        }

        // The launch source is read from a system property; if it parses to null, source_package
        // and source_type are left out.
        String runtimeSource = System.getProperty("runtime.source");
        SourceInfo sourceInfo = SourceInfo.parse(runtimeSource);
        if (sourceInfo != null) {
            reportData.put("source_package", sourceInfo.getPackageName());
            reportData.put("source_type", sourceInfo.getType());
        } else {
            SdkLogger.warn(TAG, "reportAdRequest: source is null, may lack source content");
        }

        if (data != null) {
            reportData.putAll(data);
        }

        // Reported under a fixed event id through the runtime's context, not the activity's.
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "00058|022", reportData, true);
    }
}
