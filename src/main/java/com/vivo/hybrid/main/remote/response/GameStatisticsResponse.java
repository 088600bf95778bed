/*
 * Forwards analytics events from a remote caller to the data-report SDK, with reportType choosing
 * a single or trace event and delayed or immediate upload. The JSON parameters are turned into a
 * string map, which is then changed in place. For types 5 and 6, getIntParam takes the traceType
 * entry out of it, and the private report methods add a "strategy" entry from GameConfig. Invalid
 * input ends the call with no callback at all, while accepted types end with callback(0, null).
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.analytics.VivoDataReport;
import com.vivo.analytics.single.SingleEvent;
import com.vivo.analytics.trace.TraceEvent;
import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.runtime.analytics.ReportHelper;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.logging.LogUtils;

import java.util.Map;

public class GameStatisticsResponse extends Response {

    private static final String TAG = "GameRecorder.StatisticsResponse";

    public GameStatisticsResponse(Context context, RemoteRequest request, ResponseCallback client) {
        super(context, request, client);
    }

    @RemoteMethod
    public void gameStatistics(@RemoteParam(name = "reportType", type = 2) int reportType, @RemoteParam(name="eventId", type = 1) String eventId,
                               @RemoteParam(name = "jsonParams", type =  1) String jsonParams) {
        LogUtils.logInfo(TAG, "eventId:" + eventId + " jsonParams:" + jsonParams);
        // An empty eventId or jsonParams returns without calling back, so the caller receives no
        // response.
        if(TextUtils.isEmpty(jsonParams) || TextUtils.isEmpty(eventId)) {
            return;
        }
        Map<String, String> params = JsonMapUtils.jsonToMap(jsonParams);
        // A null map from jsonToMap ends the call the same silent way.
        if (params == null) {
            return;
        }
        // Mapping: 1 is single delayed, 2 single immediate, 5 trace delayed and 6 trace immediate.
        // Types 3 and 4 send nothing but still reach callback 0, and any other value returns with
        // no callback.
        if (reportType == 1) {
            reportSingleDelayEvent(eventId, params);
        } else if (reportType == 2) {
            reportSingleImmediateEvent(eventId, params);
        } else if (reportType == 5) {
            reportTraceDelayEvent(eventId, getIntParam(params, "traceType"), params);
        } else if (reportType == 6) {
            // This event goes through ReportHelper instead of the private method; getIntParam is
            // skipped, so any traceType entry stays in the map and is sent as a parameter.
            if (eventId.equals("001|000|00|022")) {
                //固定使用TraceType==2上报
                ReportHelper.reportTraceImediateEvent("001|000|00|022", 2, params);
            } else {
                reportTraceImediateEvent(eventId, getIntParam(params, "traceType"), params);
            }
        } else if (reportType == 3) {

        } else if (reportType == 4) {

        } else {
            return;
        }
        callback(0, null);
    }

    /**
     * Uses remove rather than get so the traceType value is not also sent as an event parameter. A
     * missing key gives null, which parseInt rejects, so absent or non-numeric values give -1: "3"
     * gives 3, "x" gives -1.
     */
    private int getIntParam(Map<String, String> params, String key) {
        try {
            String value = params.remove(key);
            return Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    private void reportTraceDelayEvent(String eventId, int traceType, Map<String, String> params) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        // The strategy entry is written into the caller's map before the event is built,
        // overwriting any "strategy" the JSON already held; "0" is used when GameConfig has no
        // value.
        if (getContext() != null) {
            //统计策略
            params.put("strategy", GameConfig.getInstance().getString("strategy","0"));
        }
        // The trace type comes from getIntParam, so it may be -1 when the map held no usable
        // traceType.
        TraceEvent traceEvent = new TraceEvent(eventId, traceType, params);
        VivoDataReport.getInstance().onTraceDelayEventBySDK("68", traceEvent);
    }

    private void reportTraceImediateEvent(String eventId, int traceType, Map<String, String> params) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        if (getContext() != null) {
            //统计策略
            params.put("strategy", GameConfig.getInstance().getString("strategy","0"));
        }
        TraceEvent traceEvent = new TraceEvent(eventId, traceType, params);
        VivoDataReport.getInstance().onTraceImediateEventBySDK("68", traceEvent);
    }

    private void reportSingleDelayEvent(String eventId, Map<String, String> params) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        if (getContext() != null) {
            //统计策略
            params.put("strategy", GameConfig.getInstance().getString("strategy","0"));
        }
        // Single events carry the current wall-clock time in milliseconds as a decimal string, for
        // example "1700000000000".
        SingleEvent singleEvent = new SingleEvent(eventId, Long.toString(System.currentTimeMillis()), "", params);
        VivoDataReport.getInstance().onSingleDelayEventBySDK("68", singleEvent);
    }

    private void reportSingleImmediateEvent(String eventId, Map<String, String> params) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        if (getContext() != null) {
            //统计策略
            params.put("strategy", GameConfig.getInstance().getString("strategy","0"));
        }
        // Built the same way as the delayed single event; only the SDK upload call differs, and
        // this path also logs the event and its parameters.
        SingleEvent singleEvent = new SingleEvent(eventId, Long.toString(System.currentTimeMillis()), "", params);
        LogUtils.logInfo("GameStatisticsResponse", "reportSingleImmediateEvent event: " + singleEvent.toString() + " params:" + params.toString());
        VivoDataReport.getInstance().onSingleImemediateEventBySDK("68", singleEvent);
    }
}
