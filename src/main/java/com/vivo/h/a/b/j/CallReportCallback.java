package com.vivo.h.a.b.j;

import com.vivo.h.a.OkResponse;

import org.json.JSONObject;

/**
 * Receives the report of a call made with OkClient.newCall(OkRequest, CallReportCallback, boolean,
 * boolean): the response and its timing report (requests_info, one entry per request sent).
 */
public interface CallReportCallback {
    void onReport(OkResponse response, JSONObject report) throws Exception;
}
