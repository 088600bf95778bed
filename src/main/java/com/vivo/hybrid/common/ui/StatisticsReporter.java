/*
 * Sends statistics events through the Hybrid SDK, always on the main thread. Calls from other
 * threads are posted to a shared main-looper Handler. Events use reportType 1 or 2, durations 3 or
 * 4 and traces 5 or 6, taking the odd value when the session flag is true. Code events use 8,
 * v-code events use 7, and both go to a separate "VCodeStatistics" request. Trace and duration
 * calls write into the caller's map. Event, duration and trace sends add a session ID for a fixed
 * set of event IDs; v-code sends do not.
 */
package com.vivo.hybrid.common.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.util.HashMap;
import java.util.Map;

public class StatisticsReporter {

    private static final android.os.Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void reportEvent(Context context, String eventId, Map<String, String> params, boolean autoSetSessionId) {
        sendStat(context, autoSetSessionId ? 1 : 2, eventId, params);
    }

    /**
     * Same as reportEvent, kept as a shorter entry point.
     */
    public static void report(Context context, String eventId, Map<String, String> params, boolean autoSetSessionId) {
        reportEvent(context, eventId, params, autoSetSessionId);
    }

    /**
     * Defaults the session flag to true, so reportType is 1.
     */
    public static void report(Context context, String eventId, Map<String, String> params) {
        report(context, eventId, params, true);
    }

    /**
     * Plain delegate to reportTrace with the same arguments.
     */
    public static void reportTraceEvent(Context context, int type, String eventId,
                                        Map<String, String> params, boolean autoSetSessionId) {
        reportTrace(context, type, eventId, params, autoSetSessionId);
    }

    public static void reportTrace(Context context, int type, final String eventId,
                                   Map<String, String> params, boolean autoSetSessionId) {
        if (params == null) {
            params = new HashMap<>();
        }
        // The trace type is stored as a decimal string, e.g. 3 becomes "3".
        params.put("traceType", Integer.toString(type));
        sendStat(context, autoSetSessionId ? 5 : 6, eventId, params);
    }

    /**
     * Like reportTrace, but sent as a "reportBySDK" request that also carries the app ID.
     */
    public static void reportTraceWithType(Context context, int appID, int type,
                                           final String eventId, Map<String, String> params, boolean autoSetSessionId) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("traceType", Integer.toString(type));
        sendInternal(context, appID, autoSetSessionId ? 5 : 6, eventId, params);
    }

    private static void sendInternal(Context context, final int appID, final int reportType,
                                     final String eventId, Map<String, String> params) {
        // The session ID is added on the calling thread, before any post to the main thread.
        params = withSessionId(eventId, params);
        if (isMainThread()) {
            sendReportBySdk(appID, reportType, eventId, params, context);
        } else {
            final Map<String, String> map = params;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendReportBySdk(appID, reportType, eventId, map, context);
                }
            });
        }
    }


    public static void reportDuration(Context context, String eventId, long startTime, long duration, Map<String, String> params, boolean autoHadSessionId) {
        if (params == null) {
            params = new HashMap<>();
        }
        // Negative values are clamped to zero. Example: startTime -5 and duration 120 are sent as
        // "0" and "120".
        if (duration < 0L) {
            duration = 0L;
        }
        if (startTime < 0L) {
            startTime = 0L;
        }
        params.put("startTime", Long.toString(startTime));
        params.put("duration", Long.toString(duration));
        // Flag true gives reportType 3 and false gives 4.
        sendStat(context, autoHadSessionId ? 3 : 4, eventId, params);
    }


    private static void sendStat(Context context, final int reportType,
                                 final String eventId, Map<String, String> params) {
        params = withSessionId(eventId, params);
        if (isMainThread()) {
            sendStatistics(reportType, eventId, params, context);
        } else {
            final Map<String, String> map = params;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendStatistics(reportType, eventId, map, context);
                }
            });
        }
    }

    private static void attachSessionId(String eventId, Map<String, String> params) {
        // Needed because a switch on a null String throws NullPointerException.
        if (eventId == null) {
            return;
        }
        switch (eventId) {
            // Only these six event IDs get a session ID; any other ID leaves the map unchanged.
            case "051|002|01|022":
            case "00008|022":
            case "038|004|01|022":
            case "036|001|02|022":
            case "006|000|01|022":
            case "001|000|00|022":
                if (params == null) {
                    params = new HashMap<String, String>();
                }
                // Reads the "runtime.session" system property. If it is unset, the key is stored
                // with a null value.
                params.put("sessionID", System.getProperty("runtime.session"));
                break;
        }
    }

    private static Map<String, String> withSessionId(String eventId, Map<String, String> params) {
        // A null map is swapped for a new one, so attachSessionId can write into it.
        Map<String, String> target = params == null ? new HashMap<String, String>() : params;
        attachSessionId(eventId, target);
        // Example: null params with an unlisted ID gives back null, while null params with a
        // listed ID gives a new map holding sessionID. A map passed in is returned as the same
        // object, possibly with sessionID added.
        return params == null && target.isEmpty() ? null : target;
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static void sendStatistics(int reportType, String eventId, Map<String, String> params, Context context) {
        Request request = new Request("statistics");
        request.setReused(true);
        request.addParam("reportType", reportType);
        request.addParam("eventId", eventId);
        // The string map is sent serialized as a JSON string.
        request.addParam("jsonParams", JsonMapUtils.mapToJson(params));
        Hybrid.execute(context, request, null);
    }

    private static void sendReportBySdk(int appID, int reportType, String eventId, Map<String, String> params, Context context) {
        Request request = new Request("reportBySDK");
        request.setReused(true);
        // appId is sent only on this request; sendStatistics has no app ID.
        request.addParam("appId", appID);
        request.addParam("reportType", reportType);
        request.addParam("eventId", eventId);
        request.addParam("jsonParams", JsonMapUtils.mapToJson(params));
        Hybrid.execute(context, request, null);
    }

    public static void reportCodeEvent(Context context, String eventId, Map<String, String> params) {
        dispatchVCode(context, 8, eventId, params);
    }

    public static void reportVCodeEvent(Context context, String eventId, Map<String, String> params) {
        dispatchVCode(context, 7, eventId, params);
    }

    /**
     * Unlike sendStat, adds no session ID and passes the map unchanged, even when it is null.
     */
    private static void dispatchVCode(Context context, int type, String eventId, Map<String, String> params) {
        if (isMainThread()) {
            sendVCode(type, eventId, params, context);
        } else {
            final Map<String, String> map = params;
            // The lambda holds the same map object, so changes made before it runs are what get
            // sent.
            mainHandler.post(() -> sendVCodeOnMain(type, eventId, map, context));
        }
    }

    private static void sendVCodeOnMain(int type, String eventId, Map params, Context context) {
        sendVCode(type, eventId, params, context);
    }

    private static void sendVCode(int type, String eventId, Map<String, String> params, Context context) {
        Request request = new Request("VCodeStatistics");
        // Unlike the other requests in this class, this one also sets an explicit action name.
        request.setAction("vCodeStatistics");
        request.setReused(true);
        request.addParam("reportType", type);
        request.addParam("eventId", eventId);
        request.addParam("jsonParams", JsonMapUtils.mapToJson(params));
        Hybrid.execute(context, request, null);
    }


}
