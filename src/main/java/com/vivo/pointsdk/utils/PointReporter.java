package com.vivo.pointsdk.utils;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's data reports: alert exposures and clicks (type 1 toast, 2 snackbar, 3 popup), request
 * errors and the init event. There is no report server here, so each event is built and logged
 * but not sent.
 */
public final class PointReporter {
    private static final String TAG = "PointReporter";
    private static volatile Context sContext;

    private PointReporter() {
    }

    public static void init(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    /**
     * The SDK init event.
     */
    public static void report() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("event", "init");
        params.put("pkg", sContext == null ? "" : sContext.getPackageName());
        send(params);
    }

    /**
     * An error of a request: count of actions, server or local error code, request type, action
     * id and source.
     */
    public static void report(int count, int code, int requestType, String actionId, String source) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("event", "error");
        params.put("count", String.valueOf(count));
        params.put("code", String.valueOf(code));
        params.put("requestType", String.valueOf(requestType));
        params.put("actionId", actionId);
        params.put("source", source);
        send(params);
    }

    /**
     * A click on an alert: alert type, point type, two click details and four text values.
     */
    public static void report(int alertType, int pointType, int first, int second,
                              String p1, String p2, String p3, String p4) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("event", "click");
        params.put("alertType", String.valueOf(alertType));
        params.put("pointType", String.valueOf(pointType));
        params.put("d1", String.valueOf(first));
        params.put("d2", String.valueOf(second));
        params.put("p1", p1);
        params.put("p2", p2);
        params.put("p3", p3);
        params.put("p4", p4);
        send(params);
    }

    /**
     * An alert shown: alert type, point type, sub type and four text values.
     */
    public static void report(int alertType, int pointType, int subType,
                              String p1, String p2, String p3, String p4) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("event", "show");
        params.put("alertType", String.valueOf(alertType));
        params.put("pointType", String.valueOf(pointType));
        params.put("subType", String.valueOf(subType));
        params.put("p1", p1);
        params.put("p2", p2);
        params.put("p3", p3);
        params.put("p4", p4);
        send(params);
    }

    private static void send(Map<String, String> params) {
        Logger.debug(TAG, "report not sent (no report server): " + params);
    }
}
