/*
 * Forwards analytics events from the JavaScript bridge to the hybrid SDK as "reportBySDK"
 * requests. Each public handler reads appId, eventId and a params object from the request's JSON,
 * adds its own fields to params, and hands everything to sendReport with a fixed report type, then
 * answers success. sendReport posts the SDK call to the activity's UI thread and drops it when the
 * engine runs in card mode, so the success answer does not say whether a report was actually sent.
 */
package com.vivo.hybrid.privately.bridge;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.cache.PackageCache;
import org.brivirel.model.BaseAppInfo;
import org.brivirel.runtime.HapEngine;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All handlers are static and keep no state between calls, so they can be called in any order and
 * from any bridge entry point.
 */
public class ReportHandler {
    private static final String TAG = ReportHandler.class.getSimpleName();

    /**
     * 上报trace事件
     */
    public static void reportTraceEvent(final ActionRequest request) throws JSONException {
        JSONObject jsonObject = request.jsonParams();
        // A null parameter object is the only input rejected; every field read below falls back to
        // a default instead.
        if (jsonObject == null) {
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }

        // optInt yields 0 for a missing or non-numeric appId, and optString yields "" for a
        // missing eventId, so a bare {} still produces a report with appId 0.
        int appId = jsonObject.optInt("appId");
        String eventId = jsonObject.optString("eventId");
        int traceType = jsonObject.optInt("traceType");
        JSONObject params = jsonObject.optJSONObject("params");
        // When params is absent or not an object, a fresh empty object is used; a caller's own
        // "traceType" key inside params is overwritten by the top-level value, e.g.
        // {"traceType":2,"params":{"traceType":9}} reports 2.
        if (params == null) params = new JSONObject();
        params.put("traceType", traceType);
        // Report type 5 here and 6 in reportTraceEnd are the only difference between the two trace
        // handlers.
        sendReport(request, appId, 5, eventId, params.toString());

        // Answered right after sendReport returns; the report itself runs on the UI thread, or not
        // at all in card mode, and neither outcome changes this reply.
        request.callback().answer(ActionResponse.SUCCESS);
    }

    /**
     * 上报trace结束事件
     */
    public static void reportTraceEnd(final ActionRequest request) throws JSONException {
        JSONObject jsonObject = request.jsonParams();
        if (jsonObject == null) {
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }

        int appId = jsonObject.optInt("appId");
        String eventId = jsonObject.optString("eventId");
        int traceType = jsonObject.optInt("traceType");
        JSONObject params = jsonObject.optJSONObject("params");
        if (params == null) params = new JSONObject();
        params.put("traceType", traceType);
        sendReport(request, appId, 6, eventId, params.toString());

        request.callback().answer(ActionResponse.SUCCESS);
    }

    /**
     * 上报开始事件
     */
    public static void reportStartEvent(final ActionRequest request) throws JSONException {
        JSONObject jsonObject = request.jsonParams();
        if (jsonObject == null) {
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }

        int appId = jsonObject.optInt("appId");
        String eventId = jsonObject.optString("eventId");
        String startTime = jsonObject.optString("startTime");
        String duration = jsonObject.optString("duration");
        JSONObject params = jsonObject.optJSONObject("params");
        if (params == null) params = new JSONObject();
        // A non-empty caller startTime is kept as given; otherwise the current epoch milliseconds
        // are stored as a string, so {"eventId":"a"} yields params {"startTime":"<now
        // ms>","duration":""}.
        if (!TextUtils.isEmpty(startTime)) {
            params.put("startTime", startTime);
        } else {
            params.put("startTime", String.valueOf(System.currentTimeMillis()));
        }

        // duration is copied as a string even when missing, so the key is always present and empty
        // when not supplied.
        params.put("duration", duration);
        // The start, end, pause and resume handlers share this body and differ only in report type
        // 1, 2, 3 and 4.
        sendReport(request, appId, 1, eventId, params.toString());

        request.callback().answer(ActionResponse.SUCCESS);
    }

    /**
     * 上报结束事件
     */
    public static void reportEndEvent(final ActionRequest request) throws JSONException {
        JSONObject jsonObject = request.jsonParams();
        if (jsonObject == null) {
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }

        int appId = jsonObject.optInt("appId");
        String eventId = jsonObject.optString("eventId");
        String startTime = jsonObject.optString("startTime");
        String duration = jsonObject.optString("duration");
        JSONObject params = jsonObject.optJSONObject("params");
        if (params == null) params = new JSONObject();
        if (!TextUtils.isEmpty(startTime)) {
            params.put("startTime", startTime);
        } else {
            params.put("startTime", String.valueOf(System.currentTimeMillis()));
        }

        params.put("duration", duration);
        sendReport(request, appId, 2, eventId, params.toString());

        request.callback().answer(ActionResponse.SUCCESS);
    }

    public static void reportPauseEvent(final ActionRequest request) throws JSONException {
        JSONObject jsonObject = request.jsonParams();
        if (jsonObject == null) {
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }

        int appId = jsonObject.optInt("appId");
        String eventId = jsonObject.optString("eventId");
        String startTime = jsonObject.optString("startTime");
        String duration = jsonObject.optString("duration");
        JSONObject params = jsonObject.optJSONObject("params");
        if (params == null) params = new JSONObject();
        if (!TextUtils.isEmpty(startTime)) {
            params.put("startTime", startTime);
        } else {
            params.put("startTime", String.valueOf(System.currentTimeMillis()));
        }

        params.put("duration", duration);
        sendReport(request, appId, 3, eventId, params.toString());

        request.callback().answer(ActionResponse.SUCCESS);
    }

    public static void reportResumeEvent(final ActionRequest request) throws JSONException {

        JSONObject jsonObject = request.jsonParams();
        if (jsonObject == null) {
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }

        int appId = jsonObject.optInt("appId");
        String eventId = jsonObject.optString("eventId");
        String startTime = jsonObject.optString("startTime");
        String duration = jsonObject.optString("duration");
        JSONObject params = jsonObject.optJSONObject("params");
        if (params == null) params = new JSONObject();
        if (!TextUtils.isEmpty(startTime)) {
            params.put("startTime", startTime);
        } else {
            params.put("startTime", String.valueOf(System.currentTimeMillis()));
        }

        params.put("duration", duration);
        sendReport(request, appId, 4, eventId, params.toString());

        request.callback().answer(ActionResponse.SUCCESS);

    }

    /**
     * The parameters are final so the Runnable can still read them after this method has returned.
     */
    private static void sendReport(final ActionRequest request, final int appId, final int reportType,
                                   final String eventId, final String jsonParams) {

        // The activity from the hybrid manager is read at call time and serves as the context for
        // both the package cache and the SDK call.
        final Activity activity = request.hybridManager().getActivity();
        // runOnUiThread runs the task at once when already on the UI thread and queues it
        // otherwise, so the report may happen before or after the handler's reply.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HapEngine hapEngine = request.hapEngine();
                String pkg = hapEngine.getPackage();
                // 卡片模式下不从这里上报
                if (!hapEngine.isCardMode()) {
                    BaseAppInfo appInfo = PackageCache.getInstance(activity).getCachedPackage(pkg).readAppInfo();
                    // A missing app info gives an empty versionName rather than skipping the
                    // report.
                    String versionName = appInfo != null ? appInfo.getVersionName() : "";
                    // This local Request shadows the ActionRequest parameter, so from here on
                    // inside run "request" means the SDK request; the engine and package were read
                    // from the ActionRequest before this line.
                    Request request = new Request("reportBySDK");
                    request.addParam("appId", appId);
                    request.addParam("reportType", reportType);
                    request.addParam("eventId", eventId);
                    request.addParam("versionName", versionName);
                    request.addParam("jsonParams", jsonParams);
                    // The third argument is null; nothing in this method looks at the outcome of
                    // the SDK call.
                    Hybrid.execute(activity, request, null);
                }
            }
        });
    }


}
