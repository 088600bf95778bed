/*
 * Turns statistics calls from cards into records passed to CardStatistics. The six public entry
 * points differ only in the numeric record type they pass (5 and 6 for trace events, 1 to 4 for
 * timed events) and in which fields they fold into the params object. Each one responds SUCCESS
 * right after handing the record to sendRecord, so the card is not told whether recording worked.
 * sendRecord does the recording on the UI thread: it reparses the params JSON text into a Map,
 * adds appId as a string, and records it under the engine key.
 */
package org.brivirel.vcard.features.privately.handler;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.RequestContext;
import org.brivirel.vcard.runtime.HapEngine;
import org.brivirel.vcard.stat.CardStatistics;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordHandler {
    private static final String TAG = RecordHandler.class.getSimpleName();

    /**
     * Missing keys fall back to the opt defaults, so appId and traceType become 0 and eventId
     * becomes an empty string; only a null params object is rejected, with 202.
     */
    public static void sendTraceEventType5(RequestContext context) throws JSONException {
        JSONObject object = context.getJsonParams();
        if (object == null) {
            context.getCallback().respond(new BridgeResponse(202, "Invalid Argument"));
            return;
        }

        int appId = object.optInt("appId");
        String eventId = object.optString("eventId");
        int traceType = object.optInt("traceType");
        JSONObject params = object.optJSONObject("params");
        if (params == null) params = new JSONObject();
        // traceType is written into params and replaces any traceType key the card sent; for
        // example, params {"a":"1"} with traceType 3 becomes {"a":"1","traceType":3}.
        params.put("traceType", traceType);

        sendRecord(context, appId, 5, eventId,
            params.toString());
        // The reply is sent before the record is made, because sendRecord only posts the work to
        // the UI thread.
        context.getCallback().respond(BridgeResponse.SUCCESS);
    }

    /**
     * Same handling as the type 5 trace event, but record type 6 is passed to sendRecord.
     */
    public static void sendTraceEventType6(RequestContext context) throws JSONException {
        JSONObject object = context.getJsonParams();
        if (object == null) {
            context.getCallback().respond(new BridgeResponse(202, "Invalid Argument"));
            return;
        }

        int appId = object.optInt("appId");
        String eventId = object.optString("eventId");
        int traceType = object.optInt("traceType");
        JSONObject params = object.optJSONObject("params");
        if (params == null) params = new JSONObject();
        params.put("traceType", traceType);

        sendRecord(context, appId, 6, eventId,
            params.toString());
        context.getCallback().respond(BridgeResponse.SUCCESS);
    }


    /**
     * Timed event of record type 1; startTime and duration are read as strings, and each is an
     * empty string when absent.
     */
    public static void sendTimedEventType1(RequestContext context) throws JSONException {
        JSONObject object = context.getJsonParams();
        if (object == null) {
            context.getCallback().respond(new BridgeResponse(202, "Invalid Argument"));
            return;
        }
        int appId = object.optInt("appId");
        String eventId = object.optString("eventId");
        String startTime = object.optString("startTime");
        String duration = object.optString("duration");
        JSONObject params = object.optJSONObject("params");
        if (params == null) params = new JSONObject();

        // Without a startTime, the current wall-clock time in milliseconds is used, so params
        // always carries startTime; duration is stored as given, even when empty.
        if (!TextUtils.isEmpty(startTime)) {
            params.put("startTime", startTime);
        } else {
            startTime = String.valueOf(System.currentTimeMillis());
            params.put("startTime", startTime);
        }

        params.put("duration", duration);

        sendRecord(context, appId, 1, eventId,
            params.toString());
        context.getCallback().respond(BridgeResponse.SUCCESS);
    }

    /**
     * Identical to the type 1 timed event apart from record type 2.
     */
    public static void sendTimedEventType2(RequestContext context) throws JSONException {
        JSONObject object = context.getJsonParams();
        if (object == null) {
            context.getCallback().respond(new BridgeResponse(202, "Invalid Argument"));
            return;
        }
        int appId = object.optInt("appId");
        String eventId = object.optString("eventId");
        String startTime = object.optString("startTime");
        String duration = object.optString("duration");
        JSONObject params = object.optJSONObject("params");
        if (params == null) params = new JSONObject();

        if (!TextUtils.isEmpty(startTime)) {
            params.put("startTime", startTime);
        } else {
            startTime = String.valueOf(System.currentTimeMillis());
            params.put("startTime", startTime);
        }

        params.put("duration", duration);

        sendRecord(context, appId, 2, eventId,
            params.toString());
        context.getCallback().respond(BridgeResponse.SUCCESS);
    }


    /**
     * Identical to the type 1 timed event apart from record type 3.
     */
    public static void sendTimedEventType3(RequestContext context) throws JSONException {
        JSONObject object = context.getJsonParams();
        if (object == null) {
            context.getCallback().respond(new BridgeResponse(202, "Invalid Argument"));
            return;
        }
        int appId = object.optInt("appId");
        String eventId = object.optString("eventId");
        String startTime = object.optString("startTime");
        String duration = object.optString("duration");
        JSONObject params = object.optJSONObject("params");
        if (params == null) params = new JSONObject();

        if (!TextUtils.isEmpty(startTime)) {
            params.put("startTime", startTime);
        } else {
            startTime = String.valueOf(System.currentTimeMillis());
            params.put("startTime", startTime);
        }

        params.put("duration", duration);

        sendRecord(context, appId, 3, eventId,
            params.toString());
        context.getCallback().respond(BridgeResponse.SUCCESS);
    }

    /**
     * Identical to the type 1 timed event apart from record type 4.
     */
    public static void sendTimedEventType4(RequestContext context) throws JSONException {
        JSONObject object = context.getJsonParams();
        if (object == null) {
            context.getCallback().respond(new BridgeResponse(202, "Invalid Argument"));
            return;
        }
        int appId = object.optInt("appId");
        String eventId = object.optString("eventId");
        String startTime = object.optString("startTime");
        String duration = object.optString("duration");
        JSONObject params = object.optJSONObject("params");
        if (params == null) params = new JSONObject();

        if (!TextUtils.isEmpty(startTime)) {
            params.put("startTime", startTime);
        } else {
            startTime = String.valueOf(System.currentTimeMillis());
            params.put("startTime", startTime);
        }

        params.put("duration", duration);

        sendRecord(context, appId, 4, eventId,
            params.toString());
        context.getCallback().respond(BridgeResponse.SUCCESS);
    }

    /**
     * Runs on the activity's UI thread; parse and record failures are only logged, because the
     * caller has already been answered.
     */
    private static void sendRecord(RequestContext context, int appId, int type, String eventId,
                                   String params) {
        context.getNativeInterface().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HapEngine engine = context.getHapEngine();
                engine.getPackage();
                try {
                    // The JSON text is reparsed into a raw Map so appId can be added beside the
                    // card's own keys; a null map stops the record with only a log line.
                    Map map = JSON.parseObject(params, Map.class);
                    if (map == null) {
                        CardLogger.d(TAG, "parse jsonParams failed.");
                        return;
                    }

                    // appId is stored as text, so 42 becomes "42", and it replaces any appId key
                    // that was already in params.
                    map.put("appId", String.valueOf(appId));

                    // The record is keyed by the engine's key, the event id and the numeric type
                    // chosen by the entry point.
                    CardStatistics.getInstance()
                        .record(engine.getHapEngineKey(), String.valueOf(eventId), type, map);
                } catch (Exception e) {
                    CardLogger.d(TAG, "send record card failed!", e);
                }
            }
        });
    }
}
