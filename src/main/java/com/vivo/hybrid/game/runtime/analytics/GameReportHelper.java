/*
 * Central path for analytics events. Each public method adds its own fields to the caller's map,
 * picks a numeric report type and hands off to doReport. doReport copies the map, then in an
 * ExecutorThread task adds the account openid and sends a 'gameStatistics' request through
 * Hybrid.execute, carrying reportType, eventId and the map as JSON. The single-event methods use
 * types 1 or 2, trace uses 5 or 6, and monitor uses 3 or 4.
 */
package com.vivo.hybrid.game.runtime.analytics;

import android.content.Context;

import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.utils.CommonHelper;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.util.HashMap;
import java.util.Map;

public class GameReportHelper {
    public static void reportSingle(Context context, String eventId, Map<String, String> params,
                                    boolean isInstant) {
        // A non-null map from the caller is written to directly, so the caller's map gains
        // traceType and sessionID.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("traceType", eventId);
        params.put("sessionID", CommonHelper.getUuid());
        // isInstant true maps to type 1, false to type 2.
        int reportType = isInstant ? 1 : 2;
        doReport(context, reportType, eventId, params);
    }

    public static void reportSingleWithBasic(String eventId, Map<String, String> params,
                                             boolean isInstant) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("traceType", eventId);
        params.put("sessionID", CommonHelper.getUuid());
        // A package supplied by the caller is kept; otherwise the runtime's app id is used.
        if (!params.containsKey("package")) {
            params.put("package", GameRuntime.getInstance().getAppId());
        }
        Source startSource = GameRuntime.getInstance().getStartSource();
        // Source fields come from the runtime's start source and overwrite any values the caller
        // set for those keys.
        if (startSource != null) {
            params.put("source_pkg", startSource.getPackageName());
            params.put("source_type", startSource.getType());
        }
        int reportType = isInstant ? 1 : 2;
        doReport(RuntimeApplicationDelegate.getInstance().getContext(), reportType, eventId, params);
    }

    public static void reportTrace(Context context, int traceType, String eventId,
                                   Map<String, String> params,
                                   boolean isInstant) {
        // Here traceType is the numeric argument as text, not the eventId as in the single-event
        // methods.
        int reportType = isInstant ? 5 : 6;
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("traceType", Integer.toString(traceType));
        doReport(context, reportType, eventId, params);
    }

    public static void reportMonitor(Context context, String eventId, long startTime, long duration,
                                     Map<String, String> params,
                                     boolean showLocalLog) {
        // showLocalLog picks type 3, otherwise type 4.
        int reportType = showLocalLog ? 3 : 4;
        if (params == null) {
            params = new HashMap<>();
        }
        // Negative times are clamped, e.g. a duration of -5 is sent as '0'.
        if (duration < 0) {
            duration = 0;
        }
        if (startTime < 0) {
            startTime = 0;
        }

        params.put("startTime", Long.toString(startTime));
        params.put("duration", Long.toString(duration));
        doReport(context, reportType, eventId, params);
    }

    private static void doReport(Context context, int reportType, String eventid,
                                 Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return;
        }
        // The copy keeps later changes the caller makes to its own map out of the queued task.
        final Map<String, String> maps = new HashMap<>(params);
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                // openid is looked up on the worker thread and added only to the copy.
                String openid = GameAccountManager.getOpenId(context);
                maps.put("openid", openid);
                Request request = new Request("gameStatistics");
                request.addParam("reportType", reportType);
                request.addParam("eventId", eventid);
                request.addParam("jsonParams", JsonMapUtils.mapToJson(maps));
                // No callback is passed, so the outcome is not observed.
                Hybrid.execute(context, request, null);
            }
        });
    }
}
