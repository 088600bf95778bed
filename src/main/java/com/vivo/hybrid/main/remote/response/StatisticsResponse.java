/*
 * Handles a remote statistics call by validating the event id, parsing the JSON parameters into a
 * string map, and first offering the event to the performance reporter. If that reporter declines
 * it, one specific event id gets its map enriched with the cached launch result and the app's
 * check-update type. The event is then routed by reportType to a delayed, immediate, monitor or
 * trace report, or queued as a launch report. Each path that returns normally answers with exactly
 * one callback.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.ScheduleWorker;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.report.ReportHelper2;
import com.vivo.hybrid.main.report.ReportLaunchRunnable;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.e.LaunchSource;

public class StatisticsResponse extends Response {
    private static final String TAG = "StatisticsResponse";

    // 检测更新状态
    public static final String KEY_CHECK_UPDATE_TYPE = "checkType";

    public StatisticsResponse(Context context, RemoteRequest request, ResponseCallback responseCallback) {
        super(context, request, responseCallback);
    }

    @RemoteMethod
    public void statistics(@RemoteParam(key = "reportType", paramType = 2) int reportType,
                           @RemoteParam(key = "eventId", paramType = 1) String eventId,
                           @RemoteParam(key = "jsonParams", paramType = 1) String jsonParams) {
        // 请求引擎上报的话 eventId 为空应该断开调用
        if (TextUtils.isEmpty(eventId)) {
            // Rejected before any parsing, so nothing is reported for an empty or null event id.
            callback(-501, "no eventId");
            return;
        }
        // A null result from the JSON conversion is replaced by an empty map, so the later put,
        // get and remove calls never see null.
        Map<String, String> params = JsonMapUtils.jsonToMap(jsonParams);
        if (params == null) {
            params = new HashMap<>();
        }
        // 处理新上报功能
        boolean reportSuccess = ReportHelper2.reportPerformance(eventId, params);
        if (reportSuccess) {
            callback(0, null);
            return;
        }

        // Only this event id is enriched; its "pkg" param keys both the cached launch results and
        // the app lookup.
        if ("00022|022".equals(eventId)) {
            // 获取缓存的统计数据
            String launchResults = AppPrefs.getLaunchResultParams(getContext(), params.get("pkg"));
            // The cached value holds two parts joined by an underscore, e.g. "1_350" gives
            // background "1" and time "350"; the length check skips values like "abc_" that split
            // into one part.
            if (!TextUtils.isEmpty(launchResults) && launchResults.contains("_")) {
                String[] results = launchResults.split("_");
                if (results.length > 1) {
                    // 新增两个字段 应用启动类型与应用启动时间
                    params.put("background", results[0]);
                    params.put("time", results[1]);
                }
            }
            // 新增一个app检测更新的结果
            String pkg = params.get("pkg");
            // checkType is added only when the app manager knows the package.
            AppItem appItem = AppManager.getInstance().getAppItem(pkg);
            if (appItem != null) {
                params.put(KEY_CHECK_UPDATE_TYPE, String.valueOf(appItem.getCheckUpdateType()));
            }
        }

        // 1 is delayed single, 2 immediate single, 3 nothing, 4 monitor, 5 delayed trace, and 6
        // immediate trace or a launch report; any other value reports nothing but still succeeds.
        if (reportType == 1) {
            ReportHelper2.reportSingleDelay(eventId, params);
        } else if (reportType == 2) {
            ReportHelper2.reportSingleImmediate(eventId, params);
        } else if (reportType == 3) {
            // 类型 3 不做处理
        } else if (reportType == 4) {
            // remove() takes startTime and duration out of the map, so they travel as separate
            // arguments and not again inside params; a missing key passes null.
            ReportHelper2.reportMonitorImmediate(eventId, params.remove("startTime"), params.remove("duration"), params);
        } else if (reportType == 5) {
            // traceType is also removed from params and becomes -1 when missing or not numeric.
            ReportHelper2.reportTraceDelay(eventId, getIntParam(params, "traceType"), params);
        } else if (reportType == 6) {
            // For this event id nothing is reported directly; a ReportLaunchRunnable built from
            // the app_package, rpk_version and source params is queued on ScheduleWorker, carrying
            // sessionID as its only extra param when present.
            if ("001|000|00|022".equals(eventId)) {
                String sessionId = params.get("sessionID");
                Map<String, String> extraParams = null;
                if (sessionId != null) {
                    extraParams = new HashMap<>(1);
                    extraParams.put("sessionID", sessionId);
                }
                ScheduleWorker.post(new ReportLaunchRunnable(getContext(),
                                params.get("app_package"),
                                params.get("rpk_version"),
                                LaunchSource.parseSource(params.get("source")),
                                null, extraParams, 1
                        )
                );
            } else {
                ReportHelper2.reportTraceImmediate(eventId, getIntParam(params, "traceType"), params);
            }
        }

        // Reached for every reportType, including 3 and unknown values, so success does not mean
        // anything was reported.
        callback(0, null);
    }

    /**
     * Removes the key and parses its value; a missing key makes parseInt(null) throw
     * NumberFormatException, so the result is -1, and a value like "abc" is removed yet also
     * yields -1.
     */
    private int getIntParam(Map<String, String>params, String key) {
        try {
            return Integer.parseInt(params.remove(key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
