/*
 * Forwards analytics events from a remote caller to the analytics SDK under the caller's numeric
 * appId. Both entry points first make sure the SDK tracker is set up for that appId through
 * initBySDK, whose success is remembered in a static map. reportBySDK sends one event: it reads
 * fields from a JSON object, pulls out startTime, duration or traceType, and picks the single,
 * monitor or trace call by reportType. reportList parses a JSON array of trace events and sends
 * them as one batch. Unknown reportType values send nothing yet still reply SUCCESS.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.analytics.VivoDataReport;
import com.vivo.analytics.single.SingleEvent;
import com.vivo.analytics.trace.TraceEvent;
import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.common.util.JsonMapUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.report.ReportHelper2;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.common.c.LenientJSONArray;
import org.brivirel.common.c.LenientJSONObject;
import org.json.JSONException;

/**
 * 上报快游戏数据到vivo统计中心
 */
public class ReportBySDKResponse extends Response {

    private static final String TAG = "ReportBySDKResponse";
    /**
     * Kept separately from the base class context so initBySDK can null-check it.
     */
    private Context mContext;

    /**
     * Static, so it is shared by every instance. An appId is stored only after init with privacy
     * consent, so without consent init runs again on each request.
     */
    private static Map<Integer, Boolean> isInited = new ConcurrentHashMap<>();

    public ReportBySDKResponse(Context context, RemoteRequest request, ResponseCallback client) {
        super(context, request, client);
        mContext = context;
    }

    /**
     * 上报数据到统计中心
     * @param appId 应用id
     * @param reportType  1,上报单事件延迟   2,上报单事件立即上报  3.上报监控事件延迟  4.上报监控事件立即上报 5.上报流程事件延迟 6.上报流程事件立即上报
     * @param eventId  事件对应的id
     * @param versionName 初始化SDK使用的版本名
     * @param jsonParams json参数
     */
    @RemoteMethod
    public void reportBySDK(@RemoteParam(key = "appId", paramType = 2) final int appId,
                        @RemoteParam(key = "reportType", paramType = 2) final int reportType,
                        @RemoteParam(key = "eventId", paramType = 1) final String eventId,
                        @RemoteParam(key = "versionName", paramType = 1) final String versionName,
                        @RemoteParam(key = "jsonParams", paramType = 1) final String jsonParams) {

        // Both the event id and a parameter JSON are required before the SDK is touched.
        if (TextUtils.isEmpty(jsonParams) || TextUtils.isEmpty(eventId)) {
            callback(Response.ERR_PARAM_ILLEGAL, null);
            return;
        }

        if (!getInitResult(appId)) {
            // initBySDK returns true whenever a context exists. Without privacy consent, reporting
            // continues with the SDK's reporting switched off.
            if (!initBySDK(appId, versionName)) {
                callback(Response.ERR_EXECUTE, "sdk not init");
                return ;
            }
        }

        Logger.info(TAG, "appId:" + appId + ",eventId:" + eventId);

        // The parsed map is the one the report calls receive, after the helpers below remove their
        // keys.
        Map<String, String> params = JsonMapUtils.jsonToMap(jsonParams);
        if (params == null) {
            callback(Response.ERR_EXECUTE, "params is null");
            return;
        }

        // Type codes map as 1/2 to single delay/immediate, 3/4 to monitor delay/immediate, and 5/6
        // to trace delay/immediate; any other value sends nothing.
        if (reportType == 1) {
            // getStringParam removes startTime and duration from params, so they travel only as
            // event fields and not as extra parameters.
            reportSingleDelayEvent(appId, eventId, getStringParam(params, "startTime"), getStringParam(params, "duration"), params);
        } else if (reportType == 2) {
            reportSingleImmediateEvent(appId, eventId, getStringParam(params, "startTime"), getStringParam(params, "duration"), params);
        } else if (reportType == 5) {
            // traceType is removed from params as well. A missing or non-numeric value becomes -1.
            reportTraceDelayEvent(appId, eventId, getIntParam(params, "traceType"), params);
        } else if (reportType == 6) {
            reportTraceImediateEvent(appId, eventId, getIntParam(params, "traceType"), params);
        } else if (reportType == 3) {
            reportMonitorDelayEvent(appId, eventId, getStringParam(params, "startTime"), getStringParam(params, "duration"), params);
        } else if (reportType == 4) {
            reportMonitorImmediateEvent(appId, eventId, getStringParam(params, "startTime"), getStringParam(params, "duration"), params);
        }

        callback(SUCCESS, null);
    }

    /**
     * 上报流程事件封装数据
     */
    @RemoteMethod(name = "reportList")
    public void reportList(@RemoteParam(key = "appId", paramType = 2) final int appId,
                           @RemoteParam(key = "versionName", paramType = 1) final String versionName,
                           @RemoteParam(key = "reportType", paramType = 2) final int reportType,
                           @RemoteParam(key = "eventsList", paramType = 1) final String eventsList) {
        // An empty list fails before the SDK is initialised.
        if (TextUtils.isEmpty(eventsList)) {
            callback(Response.ERR_PARAM_ILLEGAL, "eventsList is empty");
            return;
        }

        if (!getInitResult(appId)) {
            if (!initBySDK(appId, versionName)) {
                callback(Response.ERR_EXECUTE, "sdk not init");
                return ;
            }
        }

        // Events are collected first so a batch is sent only when at least one valid entry exists.
        List<TraceEvent> events = new LinkedList<>();
        try {
            final LenientJSONArray eventListJson = new LenientJSONArray(eventsList);
            // An empty array replies ERR_EXECUTE from inside the try, separately from the later
            // size check.
            if (eventListJson.size() < 1) {
                callback(Response.ERR_EXECUTE, "events size < 1");
                return;
            }

            for (int i = 0; i < eventListJson.size(); i++) {
                // Array entries that are not objects are skipped.
                LenientJSONObject singleEventJson = eventListJson.objectAt(i);
                if (singleEventJson == null) {
                    continue;
                }

                String eventId = singleEventJson.stringOf("eventId");
                // Entries without an eventId are skipped rather than failing the whole list.
                if (TextUtils.isEmpty(eventId)) {
                    continue;
                }

                int traceType = singleEventJson.intOf("traceType");

                LenientJSONObject paramsJson = singleEventJson.objectOf("params");
                // An event without a params object is built with null params.
                Map<String, String> params = null;
                if (paramsJson != null) {
                    params = JsonMapUtils.jsonToMap(paramsJson.toString());
                }

                TraceEvent event = new TraceEvent(eventId, traceType, params);

                events.add(event);

            }
        } catch (JSONException e) {
            // On a parse error the events built so far are kept and still sent.
            Logger.warn(TAG, "report list by sdk exception", e);
        }

        // Covers arrays whose entries were all skipped or that failed to parse before any event
        // was added.
        if (events.size() < 1) {
            callback(Response.ERR_EXECUTE, "events size < 1");
            return;
        }

        // Only trace types 5 and 6 send the batch; other values reply SUCCESS without reporting.
        if (reportType == 5) {
            VivoDataReport.getInstance().onTraceDelayEventBySDK(String.valueOf(appId), events);
        } else if (reportType == 6) {
            VivoDataReport.getInstance().onTraceImediateEventBySDK(String.valueOf(appId), events);
        }

        callback(SUCCESS, null);

    }

    /**
     * Removes the key and parses it; for "3" it returns 3. A missing key gives parseInt(null),
     * which throws NumberFormatException; that is caught, and the method returns -1.
     */
    private int getIntParam(Map<String, String> params, String key) {
        int traceType = -1;
        try {
            String value = params.remove(key);
            traceType = Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return traceType;
    }

    /**
     * Removes and returns the value. An absent key yields null from remove, so the empty-string
     * default survives only if remove itself throws.
     */
    private String getStringParam(Map<String, String> params, String key) {
        String value = "";
        try {
            value = params.remove(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  value;
    }

    /**
     * Each report helper ignores an empty eventId, wraps the data in an SDK event and passes appId
     * as a decimal string.
     */
    private static void reportTraceDelayEvent(final int appId, final String eventId, int traceType, final Map<String, String> params) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }

        TraceEvent event = new TraceEvent(eventId, traceType, params);
        VivoDataReport.getInstance().onTraceDelayEventBySDK(String.valueOf(appId), event);
    }

    private static void reportTraceImediateEvent(final int appId, final String eventId, int traceType, final Map<String, String> params) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }

        TraceEvent event = new TraceEvent(eventId, traceType, params);
        VivoDataReport.getInstance().onTraceImediateEventBySDK(String.valueOf(appId), event);
    }

    private static void reportSingleDelayEvent(final int appId, final String eventId, final String startTime,
                                              final String duration, final Map<String, String> params) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }

        SingleEvent event = new SingleEvent(eventId, startTime, duration, params);
        VivoDataReport.getInstance().onSingleDelayEventBySDK(String.valueOf(appId), event);
    }

    private static void reportSingleImmediateEvent(final int appId, final String eventId, final String startTime,
                                              final String duration, final Map<String, String> params) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }

        SingleEvent event = new SingleEvent(eventId, startTime, duration, params);
        VivoDataReport.getInstance().onSingleImemediateEventBySDK(String.valueOf(appId), event);
    }

    private static void reportMonitorImmediateEvent(final int appId, final String eventId, final String startTime,
                                              final String duration, final Map<String, String> params) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }

        SingleEvent event = new SingleEvent(eventId, startTime, duration, params);
        VivoDataReport.getInstance().onMonitorImmediateEventBySDK(String.valueOf(appId), event);
    }

    private static void reportMonitorDelayEvent(final int appId, final String eventId, final String startTime,
                                                   final String duration, final Map<String, String> params) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }

        SingleEvent event = new SingleEvent(eventId, startTime, duration, params);
        VivoDataReport.getInstance().onMonitorDelayEventBySDK(String.valueOf(appId), event);
    }

    /**
     * Sets up the SDK tracker for appId with versionName on every call, and turns reporting on or
     * off from the privacy-consent state. It returns false only when no context is held.
     */
    private boolean initBySDK(int appId, String versionName) {
        boolean isInit = false;
        if (mContext != null) {
            isInit = HybridUtils.isPrivacyAgreedCompat(mContext);
            ReportHelper2.initSdkTrackerWithId(mContext, String.valueOf(appId), versionName);

            // 是否开启上报快游戏平台统计
            ReportHelper2.setReportEnabled(isInit);
            if (isInit) {
                isInited.put(appId, true);
            }

        } else {
            Logger.error(TAG, "initBySDK fail:context is null");
            return false;
        }
        return true;
    }

    /**
     * Missing entries count as not initialised; stored entries are always true.
     */
    private boolean getInitResult(int appId) {
        if (isInited != null && isInited.containsKey(appId)) {
            return isInited.get(appId);
        }
        return false;
    }
}
