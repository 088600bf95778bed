/*
 * Builds the four splash-ad events listed above from the game package and its launch source, and
 * sends each through GameReportHelper.reportSingle as a non-instant report. Show, click and skip
 * also carry the screen orientation as 'h' or 'v', and whether the ad was loaded as '1' or '0'.
 */
package com.vivo.hybrid.game.runtime.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 闪屏广告上报：
 * 00189|068：闪屏广告请求事件
 * 00190|068：闪屏广告显示事件
 * 00191|068：闪屏广告点击事件
 * 00193|068：闪屏广告跳过事件
 */
public class GameSplashAdReportHelper {
    public static void reportSplashAdRequest(Context context, String packageName, String sourcePkg,
                                             String sourceType) {
        // Arguments are stored as given; a null argument goes into the map as a null value.
        Map<String, String> params = new HashMap<>();
        params.put("package", packageName);
        params.put("source_pkg", sourcePkg);
        params.put("source_type", sourceType);
        // reportSingle adds traceType and sessionID to this map before handing it off.
        GameReportHelper.reportSingle(context, "00189|068", params, false);
    }

    public static void reportSplashAdShow(Context context, String packageName, String sourcePkg,
                                          String sourceType, boolean isHorizontal, boolean isLoaded) {
        Map<String, String> params = new HashMap<>();
        params.put("package", packageName);
        params.put("source_pkg", sourcePkg);
        params.put("source_type", sourceType);
        // Orientation is reduced to one letter: true gives 'h', false gives 'v'.
        params.put("screen_orient", isHorizontal ? "h" : "v");
        params.put("is_loaded", isLoaded ? "1" : "0");
        // Show, click and skip send the same field set; only the event id passed here differs
        // between them.
        GameReportHelper.reportSingle(context, "00190|068", params, false);
    }

    public static void reportSplashAdClick(Context context, String packageName, String sourcePkg,
                                           String sourceType, boolean isHorizontal, boolean isLoaded) {
        Map<String, String> params = new HashMap<>();
        params.put("package", packageName);
        params.put("source_pkg", sourcePkg);
        params.put("source_type", sourceType);
        params.put("screen_orient", isHorizontal ? "h" : "v");
        params.put("is_loaded", isLoaded ? "1" : "0");
        // Same non-instant report type 2 as the other splash events, so none of them is sent as
        // instant.
        GameReportHelper.reportSingle(context, "00191|068", params, false);
    }

    public static void reportSplashAdSkip(Context context, String packageName, String sourcePkg,
                                          String sourceType, boolean isHorizontal, boolean isLoaded) {
        Map<String, String> params = new HashMap<>();
        params.put("package", packageName);
        params.put("source_pkg", sourcePkg);
        params.put("source_type", sourceType);
        params.put("screen_orient", isHorizontal ? "h" : "v");
        params.put("is_loaded", isLoaded ? "1" : "0");
        GameReportHelper.reportSingle(context, "00193|068", params, false);
    }
}
