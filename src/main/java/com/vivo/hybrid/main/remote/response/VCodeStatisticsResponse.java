/*
 * Accepts analytics events over the remote channel: it rejects an empty event id, parses the JSON
 * params into a map, makes sure a uuid param exists, and sends reportType 7 as a trace event and 8
 * as a single event through AnalyticsReporter.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.report.AnalyticsReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class VCodeStatisticsResponse extends Response {

    public VCodeStatisticsResponse(Context c, RemoteRequest request, ResponseCallback responseCallback) {
        super(c, request, responseCallback);
    }

    @RemoteMethod(name = "vCodeStatistics")
    public void vCodeStatistics(@RemoteParam(key = "reportType", paramType = 2) int reportType,
                           @RemoteParam(key = "eventId", paramType = 1) String eventId,
                           @RemoteParam(key = "jsonParams", paramType = 1) String jsonParams) {
        // 请求引擎上报的话 eventId 为空应该断开调用
        if (TextUtils.isEmpty(eventId)) {
            // Rejected before parsing, so no uuid is generated and nothing is reported.
            callback(-501, "no eventId");
            return;
        }
        Map<String, String> params = JsonMapUtils.jsonToMap(jsonParams);
        if (params == null) {
            params = new HashMap<>();
        }

        // A caller-supplied uuid passes unchanged; otherwise each call gets a fresh random one.
        if (!params.containsKey("uuid")) {
            String uuid = UUID.randomUUID().toString();
            params.put("uuid", uuid);
        }

        if (reportType == 7) {
            AnalyticsReporter.reportTraceEvent(eventId, params);
        } else if (reportType == 8) {
            AnalyticsReporter.reportSingleEvent(eventId, params);
        }
        // Any reportType other than 7 or 8 reports nothing but is still answered with success.
        callback(0, null);
    }
}
