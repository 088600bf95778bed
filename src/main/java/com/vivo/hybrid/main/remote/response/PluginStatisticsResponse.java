/*
 * Takes a statistics event from a plugin, turns its JSON parameters into a string map, tags the
 * map with engine_type "5" and routes it to ReportHelper2. If handleEvent accepts the event,
 * reporting stops there. Otherwise reportType picks the path: 1 is a delayed single event, 2 an
 * immediate single event, 4 a monitor event, 5 a delayed trace and 6 a launch-related trace. Any
 * other type sends nothing but still answers with code 0. Several paths remove keys from the map
 * before passing it on, so those keys are not reported as ordinary parameters.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

import java.util.HashMap;
import java.util.Map;

import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.statistics.SourceInfo;
import com.vivo.hybrid.main.apps.AppItem;
import org.dornetor.vivo.main.upgrade.ReportHelper2;

public class PluginStatisticsResponse extends Response {

    private static final String TAG = "PluStatisticsResponse";

    public PluginStatisticsResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    /**
     * 插件统计上报
     */
    @RemoteMethod
    public void pluginStatistics(@RemoteParam(key = "reportType",
            paramType = 2) int reportType,
                                 @RemoteParam(key = "eventId",
                                         paramType = 1) String eventId,
                                 @RemoteParam(key = "jsonParams",
                                         paramType = 1) String jsonParams) {

        // TextUtils.isEmpty rejects both a null and an empty eventId with code -501 before any
        // parsing happens.
        if (TextUtils.isEmpty(eventId)) {
            callback(-501, "eventId is empty");
            return;
        }
        // A null result from jsonToMap is replaced with an empty map, so the later put and get
        // calls never run on null.
        Map<String, String> params = JsonMapUtils.jsonToMap(jsonParams);
        if (params == null) {
            params = new HashMap<>();
        }
        // This put runs after parsing, so it overwrites any engine_type value the caller supplied.
        params.put("engine_type", "5");
        // When handleEvent returns true the event counts as handled, and no reportType path runs.
        if (ReportHelper2.handleEvent(eventId, params)) {
            callback(0, null);
            return;
        }
        if ("".equals(eventId)) {
            //插件的启动参数 key 带后缀 _plugin
            String key = params.get("pkg") + "_plugin";
            String value = AppPrefs.getLaunchResultParams(getContext(), key);
            if (!TextUtils.isEmpty(value) && value.contains("_")) {
                String[] items = value.split("_");
                if (items.length > 1) {
                    params.put("background", items[0]);
                    params.put("time", items[1]);
                }
            }
        }
        if (reportType == 1) {
            ReportHelper2.reportSingleDelayEvent(eventId, params);
        } else if (reportType == 2) {
            ReportHelper2.reportSingleImmediateEvent(eventId, params);
        } else if (reportType == 4) {
            // Map.remove both returns and deletes the value, so startTime and duration go as
            // separate arguments and are not repeated in the map. A missing key passes null.
            ReportHelper2.reportMonitorImmediateEvent(eventId, params.remove("startTime"), params.remove("duration"),
                    params);
        } else if (reportType == 5) {
            //params 里有插桩上报必须的参数
            ReportHelper2.reportTraceDelayEvent(eventId, getIntParam(params, "traceType"), params);
        } else if (reportType == 6) {
            // For type 6, each value keeps this empty default when its key is absent from the map.
            String pkg = "";
            String rpkVersion = "";
            String sourceInfoMap = "";
            String sessionId = "";
            try {
                if (params.containsKey("app_package")) {
                    pkg = params.get("app_package");
                }
                if (params.containsKey("rpk_version")) {
                    rpkVersion = params.get("rpk_version");
                }
                if (params.containsKey("source_info_map")) {
                    sourceInfoMap = params.get("source_info_map");
                }
                if (params.containsKey("sessionID")) {
                    sessionId = params.get("sessionID");
                }
            } catch (Exception e) {
                SdkLogger.info(TAG, " onHybridAppOutOfFront e:", e);
            }
            // If an AppItem exists for pkg and rpk_version is present, its version code is
            // updated. For example, "1050" sets 1050, while "1.0" throws NumberFormatException,
            // which is logged and leaves the version unchanged.
            AppItem current = com.vivo.hybrid.main.apps.AppManager.getInstance().getAppItem(pkg);
            if (current != null && !TextUtils.isEmpty(rpkVersion)) {
                try {
                    current.setVersionCode(Integer.parseInt(rpkVersion));
                } catch(NumberFormatException e){
                    SdkLogger.info(TAG, " setRpkVersion e:", e);
                }
            }
            if ("".equals(eventId)) {
                String install_result_code = "";
                if (params.containsKey("install_result_code")) {
                    install_result_code = params.get("install_result_code");
                }
                ReportHelper2.reportLaunch(pkg, rpkVersion, SourceInfo.parse(sourceInfoMap), 5, false, install_result_code, sessionId);
            } else {
                // getIntParam removes traceType from the map, so the trace type travels only as
                // the int argument.
                ReportHelper2.reportTraceImmediateEvent(eventId, getIntParam(params, "traceType"), params);
            }
        }
        // Code 0 is sent for every reportType, including values that match no path.
        callback(0, null);
    }

    /**
     * Removes key from the map and parses it. "3" gives 3, while a missing key or "abc" makes
     * parseInt throw, and the method returns -1. The key is removed even when parsing fails.
     */
    private int getIntParam(Map<String, String> params, String key) {
        try {
            return Integer.parseInt(params.remove(key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


}
