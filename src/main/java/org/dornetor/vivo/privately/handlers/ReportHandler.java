/*
 * Forwards analytics events from script to the Hybrid SDK as "reportBySDK" requests. There are six
 * public entry points, and they differ only in the report type number they pass (5, 6, 1, 2, 3, 4)
 * and in which fields they fold into the params JSON. sendReport posts the send to the UI thread
 * and passes no reply callback, so each entry point answers SUCCESS as soon as the send is
 * scheduled. The reply therefore comes before the report is sent, whether or not it is ever sent.
 * In card mode nothing is sent, yet script still receives SUCCESS.
 */
package org.dornetor.vivo.privately.handlers;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import org.json.JSONException;
import org.json.JSONObject;
import org.brivirel.cache.CacheStorage;
import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.brivirel.runtime.HapEngine;

/**
 * Report handler
 */
public class ReportHandler {
    private static final String TAG = ReportHandler.class.getSimpleName();

    /**
     * reportEvent
     *
     * @param apiRequest apiRequest
     */
    public static void reportEvent(final ApiRequest apiRequest) throws JSONException {
        JSONObject options = apiRequest.getJSONParams();
        if (options == null) {
            apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        // No field is validated: a missing appId or traceType becomes 0, and a missing eventId
        // becomes an empty string.
        final int appId = options.optInt("appId");
        final String eventId = options.optString("eventId");
        final int traceType = options.optInt("traceType");
        // The caller's own params object is reused and extended, and a null one is replaced by an
        // empty object.
        JSONObject params = options.optJSONObject("params");
        if (params == null) {
            params = new JSONObject();
        }
        // The top-level traceType overwrites any traceType key supplied inside params.
        params.put("traceType", traceType);
        // Report type 5. The SUCCESS reply on the next line runs before the posted Runnable
        // executes.
        sendReport(apiRequest, appId, 5, eventId, params.toString());
        apiRequest.getCallback().callback(ApiResult.SUCCESS);
    }

    /**
     * reportEventWithType
     *
     * @param apiRequest apiRequest
     */
    public static void reportEventWithType(final ApiRequest apiRequest) throws JSONException {
        JSONObject options = apiRequest.getJSONParams();
        if (options == null) {
            apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        int appId = options.optInt("appId");
        String eventId = options.optString("eventId");
        int traceType = options.optInt("traceType");
        JSONObject params = options.optJSONObject("params");
        if (params == null) {
            params = new JSONObject();
        }
        params.put("traceType", traceType);
        // Built the same way as reportEvent, but sent as report type 6.
        sendReport(apiRequest, appId, 6, eventId, params.toString());
        apiRequest.getCallback().callback(ApiResult.SUCCESS);
    }

    /**
     * reportDurationEvent
     *
     * @param apiRequest apiRequest
     */
    public static void reportDurationEvent(final ApiRequest apiRequest) throws JSONException {
        JSONObject options = apiRequest.getJSONParams();
        if (options == null) {
            apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        int appId = options.optInt("appId");
        String eventId = options.optString("eventId");
        String startTime = options.optString("startTime");
        String duration = options.optString("duration");
        JSONObject params = options.optJSONObject("params");
        if (params == null) {
            params = new JSONObject();
        }
        // An empty or missing startTime is replaced with the current epoch milliseconds as a
        // decimal string. A supplied one is kept as given.
        if (!TextUtils.isEmpty(startTime)) {
            params.put("startTime", startTime);
        } else {
            params.put("startTime", String.valueOf(System.currentTimeMillis()));
        }
        // duration is kept as a string and becomes empty when absent. It overwrites any duration
        // key inside params.
        params.put("duration", duration);
        // Report type 1. The start, end and period variants below build identical params and
        // change only this number.
        sendReport(apiRequest, appId, 1, eventId, params.toString());
        apiRequest.getCallback().callback(ApiResult.SUCCESS);
    }

    /**
     * reportStartEvent
     *
     * @param apiRequest apiRequest
     */
    public static void reportStartEvent(final ApiRequest apiRequest) throws JSONException {
        JSONObject options = apiRequest.getJSONParams();
        if (options == null) {
            apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        int appId = options.optInt("appId");
        String eventId = options.optString("eventId");
        String startTime = options.optString("startTime");
        String duration = options.optString("duration");
        JSONObject params = options.optJSONObject("params");
        if (params == null) {
            params = new JSONObject();
        }
        if (!TextUtils.isEmpty(startTime)) {
            params.put("startTime", startTime);
        } else {
            params.put("startTime", String.valueOf(System.currentTimeMillis()));
        }
        params.put("duration", duration);
        // Report type 2, with the same startTime and duration handling as reportDurationEvent.
        sendReport(apiRequest, appId, 2, eventId, params.toString());
        apiRequest.getCallback().callback(ApiResult.SUCCESS);
    }

    /**
     * reportEndEvent
     *
     * @param apiRequest apiRequest
     */
    public static void reportEndEvent(final ApiRequest apiRequest) throws JSONException {
        JSONObject options = apiRequest.getJSONParams();
        if (options == null) {
            apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        int appId = options.optInt("appId");
        String eventId = options.optString("eventId");
        String startTime = options.optString("startTime");
        String duration = options.optString("duration");
        JSONObject params = options.optJSONObject("params");
        if (params == null) {
            params = new JSONObject();
        }
        if (!TextUtils.isEmpty(startTime)) {
            params.put("startTime", startTime);
        } else {
            params.put("startTime", String.valueOf(System.currentTimeMillis()));
        }
        params.put("duration", duration);
        // Report type 3, with the same startTime and duration handling as reportDurationEvent.
        sendReport(apiRequest, appId, 3, eventId, params.toString());
        apiRequest.getCallback().callback(ApiResult.SUCCESS);
    }

    /**
     * reportPeriodEvent
     *
     * @param apiRequest apiRequest
     */
    public static void reportPeriodEvent(final ApiRequest apiRequest) throws JSONException {
        JSONObject options = apiRequest.getJSONParams();
        if (options == null) {
            apiRequest.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "Invalid Argument"));
            return;
        }
        int appId = options.optInt("appId");
        String eventId = options.optString("eventId");
        String startTime = options.optString("startTime");
        String duration = options.optString("duration");
        JSONObject params = options.optJSONObject("params");
        if (params == null) {
            params = new JSONObject();
        }
        if (!TextUtils.isEmpty(startTime)) {
            params.put("startTime", startTime);
        } else {
            params.put("startTime", String.valueOf(System.currentTimeMillis()));
        }
        params.put("duration", duration);
        // Report type 4, with the same startTime and duration handling as reportDurationEvent.
        sendReport(apiRequest, appId, 4, eventId, params.toString());
        apiRequest.getCallback().callback(ApiResult.SUCCESS);
    }

    /**
     * Shared sender for all six entry points; the params arrive already serialized as a JSON
     * string. Package, engine mode and version name are read later on the UI thread, not when the
     * entry point is called.
     */
    private static void sendReport(final ApiRequest apiRequest,
                                   final int appId, final int reportType, final String eventId, final String jsonParams) {
        final Activity activity = apiRequest.getNativeInterface().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HapEngine hapEngine = apiRequest.getHapEngine();
                String packageName = hapEngine.getPackage();

                // Card-mode engines skip the report entirely, and the caller has already been told
                // SUCCESS.
                if (!hapEngine.isCardMode()) {
                    // Expects a cache entry with app info for the engine's package. A missing one
                    // would throw on the UI thread after the caller has already received SUCCESS.
                    String versionName = CacheStorage.getInstance(activity).getCache(packageName).getAppInfo().getVersionName();
                    Request request = new Request("reportBySDK");
                    request.addParam("appId", appId);
                    request.addParam("reportType", reportType);
                    request.addParam("eventId", eventId);
                    request.addParam("versionName", versionName);
                    request.addParam("jsonParams", jsonParams);
                    // A null callback means the SDK's answer is never observed here.
                    Hybrid.execute(activity, request, null);
                }

            }
        });
    }
}
