/*
 * Gathers web-app launch timestamps that arrive in several batches of params, keeping the first
 * value seen per key, and when a batch contains the mounted timestamp builds one map of stage
 * durations and reports it as a statistics event. The reported flag stops further batches after
 * that, so an instance reports at most once.
 */
package com.vivo.hybrid.main.adapter;

import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.statistics.StatisticsListener2;
import org.brivirel.runtime.Runtime;

public class WebFsStaticsProvider implements StatisticsListener2 {

    private static final String TAG = "WebFsScreenStaticsProviderImpl";
    /**
     * Timestamps are parsed with Long.parseLong in computeDuration, so they must be decimal
     * strings; "is_from_v5_install" is only passed through.
     */
    private String timingKeys[] = new String[]{"param_fs_web_createapp_begin", "param_fs_web_createapp_end", "param_fs_webapp_init_begin", "param_fs_webapp_init_end",
            "param_fs_web_res_prepared", "param_fs_web_native_launched", "param_fs_web_frontend_launched", "param_fs_web_data_prepared", "param_fs_web_mounted", "is_from_v5_install"};
    public boolean reported = false;
    private Map<String, String> timings = new HashMap<>();

    @Override
    public void reportParams(String packageName, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return;
        }
        if (reported) {
            return;
        }
        // First value wins: a key already held is not overwritten by later batches.
        for (String key : timingKeys)
            copyTiming(timings, params, key);
        // The mounted key triggers the report even if earlier stages never arrived.
        if (params.get("param_fs_web_mounted") != null) {
            reported = true;
            reportStatics(packageName);
        }
    }

    public Map<String, String> buildStatsMap(String packageName) {
        Map<String, String> statsMap = new HashMap<>();
        statsMap.put("pkg", packageName);
        copyTiming(statsMap, timings, "param_fs_web_res_prepared");
        copyTiming(statsMap, timings, "param_fs_web_mounted");
        copyTiming(statsMap, timings, "is_from_v5_install");
        Logger.info(TAG, "create app begin " + timings.get("param_fs_web_createapp_begin"));
        Logger.info(TAG, "create app end " + timings.get("param_fs_web_createapp_end"));
        // Each duration is end minus begin of two stored timestamps; see computeDuration for
        // missing keys.
        statsMap.put("sub_process_init_time", computeDuration(timings, "param_fs_web_createapp_begin", "param_fs_web_createapp_end"));
        statsMap.put("webapp_init_time", computeDuration(timings, "param_fs_webapp_init_begin", "param_fs_webapp_init_end"));
        statsMap.put("t1_web_native_launch_time", computeDuration(timings, "param_fs_web_res_prepared", "param_fs_web_native_launched"));
        statsMap.put("t2_web_frontend_launch_time", computeDuration(timings, "param_fs_web_native_launched", "param_fs_web_frontend_launched"));
        statsMap.put("t3_web_data_prepare_time", computeDuration(timings, "param_fs_web_frontend_launched", "param_fs_web_data_prepared"));
        statsMap.put("t4_web_render_time", computeDuration(timings, "param_fs_web_data_prepared", "param_fs_web_mounted"));
        return statsMap;
    }

    private void reportStatics(String packageName) {
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "00046|022", buildStatsMap(packageName), true);
    }

    /**
     * Copies only when the source has a value and the destination has none, so duplicates are
     * ignored.
     */
    private void copyTiming(Map<String, String> desMap, Map<String, String> srcMap, String key) {
        String value = srcMap.get(key);
        if (value != null && desMap.get(key) == null) {
            desMap.put(key, value);
        }
    }

    /**
     * A missing key counts as 0. Example: begin "1000", end "1250" gives "250"; a missing begin
     * gives the raw end timestamp. A non-numeric value throws NumberFormatException.
     */
    private String computeDuration(Map<String, String> timings, String beginKey, String endKey) {
        String beginStr = timings.get(beginKey);
        long beginTime = beginStr != null ? Long.parseLong(beginStr) : 0;
        String endStr = timings.get(endKey);
        long endTime = endStr != null ? Long.parseLong(endStr) : 0;
        return String.valueOf(endTime - beginTime);
    }


}
