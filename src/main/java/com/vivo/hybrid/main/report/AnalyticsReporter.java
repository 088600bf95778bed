/*
 * Sends analytics events to Tracker under a fixed app code and skips any call whose event or trace
 * id is empty. reportPageVisit builds page-visit params and passes them through reportTraceEvent.
 */
package com.vivo.hybrid.main.report;

import android.text.TextUtils;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsReporter {
    public static void reportSingleEvent(String eventId, Map<String, String> params) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        SingleEvent event = new SingleEvent("A613", eventId,
                System.currentTimeMillis(), 0L, params);
        Tracker.onSingleEvent(event);
    }

    public static void reportTraceEvent(String traceId, Map<String, String> params) {
        if (TextUtils.isEmpty(traceId)) {
            return;
        }
        TraceEvent event = new TraceEvent("A613", traceId, params);
        Tracker.onTraceEvent(event);
    }

    public static void reportPageVisit(String fromPkg, String page) {
        Map<String, String> params = new HashMap<>();
        params.put("cp_pkg", fromPkg);
        params.put("page_name", page);

        String msgId = "";
        // Once the page mentions msgVersion, takes everything after the last '=':
        // "detail?msgVersion=3&id=77" gives "77". A page ending in "=" keeps msg_id empty.
        if (!TextUtils.isEmpty(page) && page.contains("msgVersion") && !page.endsWith("=")) {
            msgId = page.substring(page.lastIndexOf('=') + 1);
        }
        params.put("msg_id", msgId);
        AnalyticsReporter.reportTraceEvent("A613|6|1|10", params);
    }
}
