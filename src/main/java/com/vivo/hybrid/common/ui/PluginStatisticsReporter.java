/*
 * Sends plugin statistics through the Hybrid SDK as "pluginStatistics" requests, always on the
 * main thread. Calls from other threads are posted to a shared main-looper Handler. reportPlugin
 * uses type 1 or 2 and reportPluginTrace uses 5 or 6, taking the first value when the session flag
 * is true. A call with a null or empty map is dropped before anything is sent.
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

public class PluginStatisticsReporter {
    /**
     * One Handler for all callers, used to move work from a background thread to the main thread.
     */
    private static final android.os.Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void reportPlugin(Context context, String kEYValue, Map<String, String> jsonObject, boolean isUploadSessionId) {
        sendPlugin(context, isUploadSessionId ? 1 : 2, kEYValue, jsonObject);
    }

    public static void reportPluginTrace(Context context, int traceType, String kEYValue, Map<String, String> kEYLabel, boolean isUploadSessionId) {
        if (kEYLabel == null) {
            kEYLabel = new HashMap<String, String>();
        }
        // Writes into the caller's map when one is given. Because traceType is always added, a
        // trace call is never dropped as empty.
        kEYLabel.put("traceType", Integer.toString(traceType));
        sendPlugin(context, isUploadSessionId ? 5 : 6, kEYValue, kEYLabel);
    }

    private static void sendPlugin(Context context, final int type, final String kEYValue, final Map<String, String> jsonObject) {
        if (jsonObject == null || jsonObject.isEmpty()) {
            // 忽略不包含任何自定义数据的调用
            return;
        }
        if (isMainThread()) {
            sendPluginStatistics(type, kEYValue, jsonObject, context);
        } else {
            // The runnable holds the same map object, not a copy, so changes the caller makes
            // before it runs are what get sent.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendPluginStatistics(type, kEYValue, jsonObject, context);
                }
            });
        }
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static void sendPluginStatistics(int reportType, String kEYValue, Map<String, String> jsonObject, Context context) {
        Request request = new Request("pluginStatistics");
        request.addParam("reportType", reportType);
        request.addParam("eventId", kEYValue);
        // The string map is sent serialized as a JSON string.
        request.addParam("jsonParams", JsonMapUtils.mapToJson(jsonObject));
        Hybrid.execute(context, request, null);
    }
}
