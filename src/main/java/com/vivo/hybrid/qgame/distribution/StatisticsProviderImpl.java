/*
 * Receives statistics callbacks from the game runtime, logs each one, and forwards only a few of
 * them to StatisticsReporter. Count events with key "relaunch" are reported at once, and count
 * events in category "card" are posted to the main thread, where recordCardEvent maps the key to a
 * report event id and expands the JSON "source" parameter first. Count and calculate events also
 * store install and load timings in the InstallTimeTracker and LaunchTimeInfo singletons. The
 * other event kinds are only logged.
 */
package com.vivo.hybrid.qgame.distribution;

import android.text.TextUtils;

import com.vivo.logging.LogUtils;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.LaunchTimeInfo;
import com.vivo.hybrid.common.InstallTimeTracker;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.analytics.ReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.statistics.GameStatisticsProvider;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;

import java.util.HashMap;
import java.util.Map;

public class StatisticsProviderImpl implements GameStatisticsProvider {

    @Override
    public void recordCountEvent(final String appPackage, final String category, final String key) {
        // A fresh mutable map is passed because the full overload may add "app_packag" and
        // expandSource later removes and adds entries, which an immutable map would reject.
        recordCountEvent(appPackage, category, key, new HashMap<String, String>());
    }

    @Override
    public void recordCountEvent(final String appPackage, final String category, final String key,
                                 Map<String, String> params) {
        LogUtils.logDebug("StatisticsProviderImpl",
                "recordCountEvent: appPackage=" + appPackage + ", category=" + category
                        + ", key=" + key + ", params=" + params);

        // A null or empty key is still logged above but returns here, so it triggers no report, no
        // card event and no timing record; this check also keeps the string switch from throwing
        // on null.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        switch (key) {
            case "relaunch":
                params.put("app_packag", appPackage);
                // Relaunch is reported with type 2 on the caller's thread, using the same params
                // map that may later go to a card event.
                StatisticsReporter.reportTraceEvent(RuntimeApplicationDelegate.getInstance().getContext(), 2,
                        "001|000|00|022", params, false);
                break;
            default:
                break;
        }

        if ("card".equals(category)) {
            // The runnable holds the caller's own map, not a copy, so expandSource later changes
            // that same map on the main thread.
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    recordCardEvent(appPackage, category, key, params);
                }
            });
        }

        // 记录安排安装的时间
        if ("scheduleInstall".equals(key)) {
            // getRecord is keyed by appPackage, so the schedule and result times of one package
            // end up in the same record.
            InstallTimeTracker.getInstance().getRecord(appPackage).scheduleInstallTime = System.currentTimeMillis();
        }

        // 记录安装结果的时间
        if ("installResult".equals(key)) {
            InstallTimeTracker.getInstance().getRecord(appPackage).installResultTime = System.currentTimeMillis();
        }
    }

    @Override
    public void recordCalculateEvent(final String appPackage, String category, String key, long value) {
        // With null params, only loadDuration is updated for a "load" key, and loadEndTime keeps
        // its earlier value.
        recordCalculateEvent(appPackage, category, key, value, null);
    }

    @Override
    public void recordCalculateEvent(String appPackage, String category, String key, long value, Map<String, String> params) {
        if ("load".equals(key)) {
          LaunchTimeInfo.getInstance().loadDuration = value;
          // When params is given, it must hold a numeric "endTime"; a missing or non-numeric value
          // makes Long.parseLong throw NumberFormatException.
          if (params != null) {
            LaunchTimeInfo.getInstance().loadEndTime = Long.parseLong(params.get("endTime"));
          }
        }
        LogUtils.logDebug("StatisticsProviderImpl",
                "recordCalculateEvent: appPackage=" + appPackage + ", category=" + category
                        + ", key=" + key + ", value=" + value + ", params=" + params);
    }

    @Override
    public void recordNumericPropertyEvent(final String appPackage, String category, String key, long value) {
        // Numeric and string property events are only logged, whichever overload is called.
        recordNumericPropertyEvent(appPackage,category,key,value,null);
    }

    @Override
    public void recordNumericPropertyEvent(String appPackage, String category, String key, long value, Map<String, String> params) {
        LogUtils.logDebug("StatisticsProviderImpl",
                "recordNumericPropertyEvent: appPackage=" + appPackage + ", category=" + category
                        + ", key=" + key + ", value=" + value + ", params=" + params);
    }

    @Override
    public void recordStringPropertyEvent(final String appPackage, String category, String key, String value) {
        recordStringPropertyEvent(appPackage,category,key,value,null);
    }

    @Override
    public void recordStringPropertyEvent(String appPackage, String category, String key, String value, Map<String, String> params) {
        LogUtils.logDebug("StatisticsProviderImpl",
                "recordStringPropertyEvent: appPackage=" + appPackage + ", " + "category="
                        + category + ", key=" + key + ", value=" + value + ", params=" + params);
    }

    private void recordCardEvent(String appPackage, String category, String key, Map<String, String> params) {
        String reportEventId = "";
        // Type 1 is the default, and only "router" uses type 2; for example, key "show" becomes
        // EVENT_CARD_EXPOSURE with type 1.
        int type = 1;
        if ("router".equals(key)) {
            reportEventId = ReportHelper.EVENT_CARD_ROUTER;
            type = 2;
        } else if ("load".equals(key)) {
            reportEventId = ReportHelper.EVENT_CARD_LOAD_TIME;
        } else if ("show".equals(key)) {
            reportEventId = ReportHelper.EVENT_CARD_EXPOSURE;
        } else if ("cardError".equals(key)) {
            reportEventId = ReportHelper.EVENT_CARD_BINDER_EXCEPTION;
        } else if ("useDuration".equals(key)) {
            reportEventId = ReportHelper.EVENT_CARD_USE_DURATION;
        } else if ("rebindV8Service".equals(key)) {
            reportEventId = ReportHelper.EVENT_CARD_JS_LOAD_TIME;
        }
        // A card key outside the six mapped names leaves the id empty, so nothing is reported and
        // params is not changed.
        if (TextUtils.isEmpty(reportEventId)) {
            return;
        }

        params = expandSource(params);

        LogUtils.logDebug("StatisticsProviderImpl",
                "recordCardEvent: + reportEventId = " + reportEventId + " type = " + type
                        + " appPackage=" + appPackage + ", " + "category=" + category + ", key=" + key + ", params="
                        + params);
        StatisticsReporter.reportTraceEvent(RuntimeApplicationDelegate.getInstance().getContext(), type, reportEventId, params, false);
    }

    // Replaces the JSON "source" entry with its package, type and extra fields.
    private static Map<String, String> expandSource(Map<String, String> params) {
        // For example, {"source": json, "a": "1"} becomes {"a": "1", "source_pkg": ...,
        // "source_type": ..., plus extras}.
        if (params.containsKey("source")) {
            String source = params.remove("source");
            // An empty source value is still removed, and no fields are added in its place.
            if (TextUtils.isEmpty(source)) {
                return params;
            }
            Source fromJsonSource = Source.fromJson(source);
            // If the JSON cannot be parsed into a Source, the "source" entry is lost with nothing
            // put in its place.
            if (fromJsonSource != null) {
                params.put("source_pkg", fromJsonSource.getPackageName());
                params.put("source_type", fromJsonSource.getType());

                Map<String, String> allExtraMap = fromJsonSource.getAllExtraMap();
                if (allExtraMap.size() > 0) {
                    // Extras are put last, so an extra named source_pkg or source_type overwrites
                    // the value set just above.
                    params.putAll(allExtraMap);
                }
            }
        }
        return params;
    }
}
