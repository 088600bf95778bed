package com.vivo.hybrid.ad.insertclickeyead.report;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.ad.adapter.params.AdParamsProvider;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.mobilead.listener.ClickInfo;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.e.LaunchSource;
import org.brivirel.model.BaseAppInfo;

/**
 * Statistics of the click-eye interstitial ad: the rpk side (load and show requests, with the app
 * info and source of the request) and the ad side (the ad SDK's callbacks, with the params
 * builder). Events are sent the same way as the exit popup ad's.
 */
public class InsertClickEyeReporter {

    public static void reportLoad(Context context, BaseAppInfo appInfo, LaunchSource source, long timeConsume) {
        Map<String, String> map = toMap(appInfo, source, timeConsume);
        map.put("result", "sucess");
        sendEvent(context, map, "");
    }

    public static void reportLoadFailed(Context context, BaseAppInfo appInfo, LaunchSource source, long timeConsume, String message) {
        Map<String, String> map = toMap(appInfo, source, timeConsume);
        map.put("result", "fail");
        putIfNotEmpty(map, "fail_type", message);
        sendEvent(context, map, "");
    }

    public static void reportShow(Context context, BaseAppInfo appInfo, LaunchSource source, long timeConsume, String pagePath) {
        Map<String, String> map = toMap(appInfo, source, timeConsume);
        map.put("result", "sucess");
        putIfNotEmpty(map, "page_path", pagePath);
        sendEvent(context, map, "");
    }

    public static void reportShowFailed(Context context, BaseAppInfo appInfo, LaunchSource source, long timeConsume, String message, String pagePath) {
        Map<String, String> map = toMap(appInfo, source, timeConsume);
        map.put("result", "fail");
        putIfNotEmpty(map, "fail_type", message);
        putIfNotEmpty(map, "page_path", pagePath);
        sendEvent(context, map, "");
    }

    public static void reportLoadSuccess(Context context, AdParamsProvider.Builder params, long timeConsume) {
        Map<String, String> map = toMap(params, timeConsume);
        map.put("result", "sucess");
        sendEvent(context, map, "");
    }

    public static void reportAdLoadFailed(Context context, AdParamsProvider.Builder params, long timeConsume, String failType) {
        Map<String, String> map = toMap(params, timeConsume);
        map.put("result", "fail");
        putIfNotEmpty(map, "fail_type", failType);
        sendEvent(context, map, "");
    }

    public static void reportAdShow(Context context, AdParamsProvider.Builder params, long timeConsume) {
        sendEventWithType(context, toMap(params, timeConsume), "");
    }

    public static void reportAdClick(Context context, AdParamsProvider.Builder params, int area, ClickInfo clickInfo) {
        Map<String, String> map = toMap(params, 0L);
        map.put("click_area", String.valueOf(area));
        sendEventWithType(context, map, "");
    }

    public static void reportAdSkip(Context context, AdParamsProvider.Builder params) {
        sendEventWithType(context, toMap(params, 0L), "");
    }

    public static void reportClickEyeClose(Context context, AdParamsProvider.Builder params) {
        sendEventWithType(context, toMap(params, 0L), "");
    }

    private static Map<String, String> toMap(BaseAppInfo appInfo, LaunchSource source, long timeConsume) {
        Map<String, String> map = new HashMap<>();
        if (appInfo != null) {
            putIfNotEmpty(map, "rpk_package", appInfo.getPackage());
            putIfNotEmpty(map, "rpk_version", String.valueOf(appInfo.getVersionCode()));
        }
        if (source != null) {
            putIfNotEmpty(map, "source_pkg", source.getPackageName());
            putIfNotEmpty(map, "source_type", source.getType());
        }
        if (timeConsume > 0L) {
            map.put("time_consume", String.valueOf(timeConsume));
        }
        map.put("sessionID", System.getProperty("runtime.session"));
        return map;
    }

    private static Map<String, String> toMap(AdParamsProvider.Builder params, long timeConsume) {
        Map<String, String> map = new HashMap<>();
        if (params != null) {
            putIfNotEmpty(map, "rpk_package", params.getPackageName());
            if (params.getVersionCode() > -1) {
                map.put("rpk_version", String.valueOf(params.getVersionCode()));
            }
            putIfNotEmpty(map, "source_pkg", params.getFromId());
            putIfNotEmpty(map, "source_type", params.getFromType());
            putIfNotEmpty(map, "page_path", params.getPagePath());
            putIfNotEmpty(map, "channel", params.getChannel());
        }
        if (timeConsume > 0L) {
            map.put("time_consume", String.valueOf(timeConsume));
        }
        map.put("sessionID", System.getProperty("runtime.session"));
        return map;
    }

    private static void putIfNotEmpty(Map<String, String> map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    private static void sendEvent(Context context, Map<String, String> map, String eventName) {
        if (context == null) {
            return;
        }
        StatisticsReporter.reportEvent(context, eventName, map, true);
    }

    private static void sendEventWithType(Context context, Map<String, String> map, String eventName) {
        if (context == null) {
            return;
        }
        StatisticsReporter.reportTrace(context, 1, eventName, map, true);
    }
}
