/*
 * Turns the common exception parameters into a JSON payload and delivers it to Hybrid as a
 * "jsStack" request. transferException first obtains a log path from CommonUtils.getLogPath using
 * the raw stack, then builds an outer object with hash, stack and path fields that nests an object
 * of app and package metadata. When building fails it gets null and dispatches nothing; otherwise
 * the request is posted to the main thread.
 */
package com.vivo.hybrid.game.jsruntime.log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.common.CommonUtils;
import com.vivo.hybrid.logger.Logger;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import java.util.Map;

import org.json.JSONObject;

class LogSystemFourTransport {
    static void transferException(Context context, Map<String, String> params, String stackMsg) {
        Logger.logInfo("LogSystemFour", "transferException");
        String logPath = CommonUtils.getLogPath(1000, 1, 1, stackMsg);
        String json = buildJsonPayload(params, logPath);
        if (!TextUtils.isEmpty(json)) {
            // The request's "stackhash" parameter is filled from the fullhash entry of params.
            dispatchToHybrid(context, json, params.get("fullhash"));
        }
    }

    /**
     * Keys absent from params yield null, and org.json's put with a null value leaves that key out
     * of the object rather than failing; any exception makes this return null.
     */
    private static String buildJsonPayload(Map<String, String> params, String logPath) {
        try {
            JSONObject outer = new JSONObject();
            JSONObject inner = new JSONObject();
            outer.put("eventId", "");
            outer.put("fullhash", params.get("fullhash"));
            outer.put("logpath", logPath);
            outer.put("stackhash", params.get("stackhash"));
            outer.put("stack", params.get("stack"));
            inner.put("extype", params.get("extype"));
            inner.put("moduleid", params.get("moduleid"));
            inner.put("appprocess", params.get("appprocess"));
            inner.put("appversion", params.get("appversion"));
            inner.put("appcode", params.get("appcode"));
            inner.put("rpk_pkg_name", params.get("rpk_pkg_name"));
            inner.put("rpk_pkg_version", params.get("rpk_pkg_version"));
            inner.put("rpk_pkg_vername", params.get("rpk_pkg_vername"));
            inner.put("stackhash", params.get("stackhash"));
            inner.put("curpage", params.get("curpage"));
            inner.put("fullhash", params.get("fullhash"));
            inner.put("otime", params.get("otime"));
            inner.put("fullhash", params.get("fullhash"));
            outer.put("", inner);
            return outer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void dispatchToHybrid(final Context context, String json, String stackhash) {
        final Request sendRequest = new Request("jsStack");
        sendRequest.addParam("data", json);
        sendRequest.addParam("stackhash", stackhash);
        // Posting to the main looper means Hybrid.execute runs on the main thread even when this
        // is reached from a background task such as the one in JsStackReporter.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                Hybrid.execute(context, sendRequest, null);
            }
        });
    }
}
