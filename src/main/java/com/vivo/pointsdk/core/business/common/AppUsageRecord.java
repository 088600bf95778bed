/*
 * Measures how long chosen apps have been in the foreground within a window that starts when this
 * object is created. initAppUsage collects package names from JSON and stores each one's
 * aggregated foreground time as a baseline in initTimeCache. getUsageInfo queries again and
 * reports, for each requested package, the growth over that baseline in whole seconds. Both
 * queries ask UsageStatsManager for aggregated stats from startTime to now.
 */
package com.vivo.pointsdk.core.business.common;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.vivo.pointsdk.utils.Logger;
import com.vivo.pointsdk.core.PointManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app 使用情况（时长）
 */
public class AppUsageRecord {
    /**
     * Fixed start of every query window, taken at construction.
     */
    private final long startTime = System.currentTimeMillis();

    // <包名，初始化使用时长>
    private final Map<String, Long> initTimeCache = new HashMap<>();
    /**
     * Grows across initAppUsage calls, and names are never removed.
     */
    private final List<String> packageNames = new ArrayList<>();

    /**
     * Appends each object's non-empty package_name that is not already listed, in array order. A
     * non-object element throws JSONException and ends the loop there, keeping the names added so
     * far.
     */
    private void collectPackageNames(JSONArray packageArray, List<String> packageNames) {
        if (packageArray == null) {
            return;
        }
        if (packageNames == null) {
            packageNames = new ArrayList<>();
        }
        try {
            for (int i = 0; i < packageArray.length(); i++) {
                JSONObject jsonObject = packageArray.getJSONObject(i);
                if (jsonObject != null) {
                    String packageName = jsonObject.optString("package_name");
                    if (!TextUtils.isEmpty(packageName) && !packageNames.contains(packageName)) {
                        Logger.debug("AppUsageRecord", "save package to cache: " + packageName);
                        packageNames.add(packageName);
                    }
                }
            }
        } catch (JSONException e) {
            Logger.error("AppUsageRecord", "setPackageList error " + packageArray);
        }
    }

    /**
     * 按时间
     *
     * @return map<包名,统计结果>
     */
    public Map<String, UsageStats> queryUsageStats() {
        // Returns stats keyed by package name. Any exception yields an empty map, so every package
        // then looks unused.
        try {
            Context context = PointManager.getInstance().getContext();
            @SuppressWarnings("WrongConstant") UsageStatsManager usageStatsManager =
                    (UsageStatsManager) context.getSystemService("usagestats");
            DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss", Locale.getDefault());
            long endTime = System.currentTimeMillis();
            // 统计开始的日期时间
            Log.d("AppUsageRecord", "beginTime=" + dateFormat.format(new Date(startTime)) + " ,endTime=" + dateFormat.format(new Date(endTime)));
            // 查询统计数据
            return usageStatsManager.queryAndAggregateUsageStats(startTime, endTime);
        } catch (Exception e) {
            Logger.info("AppUsageRecord", "queryUsageStats error", e);
            return new ArrayMap<>();
        }
    }

    /**
     * 缓存初始使用时长
     *
     * @param packageArray 包名数组
     */
    public void initAppUsage(JSONArray packageArray) {
        Logger.info("AppUsageRecord", "initAppUsage： " + packageArray);
        collectPackageNames(packageArray, packageNames);

        Map<String, UsageStats> tempAllStats = queryUsageStats();
        for (String packageName : packageNames) {
            // A package with no stats is stored with 0, so its later growth is measured from zero.
            if (!tempAllStats.containsKey(packageName)) {
                initTimeCache.put(packageName, 0L);
                Logger.debug("AppUsageRecord", "not app history:" + packageName);
                continue;
            }
            UsageStats targetUsageStats = tempAllStats.get(packageName);
            if (targetUsageStats == null) {
                Logger.error("AppUsageRecord", "queryUsageStats error, targetUsageStats is null. " + packageName);
                initTimeCache.put(packageName, 0L);
                continue;
            }
            Logger.info("AppUsageRecord", "has app history:" + packageName + ", time = " + targetUsageStats.getTotalTimeInForeground());
            // An existing entry, including a 0 stored before, is kept, so repeated calls never
            // move a baseline.
            if (!initTimeCache.containsKey(packageName)) {
                Logger.info("AppUsageRecord", "save to cache:" + packageName + ", time = " + targetUsageStats.getTotalTimeInForeground());
                initTimeCache.put(packageName, targetUsageStats.getTotalTimeInForeground());
            }
        }
        Logger.info("AppUsageRecord", "mAppInitTimeCache size： " + initTimeCache.size());
    }

    /**
     * 查询每个包的使用时长
     *
     * @param pkgArray 包名数组
     * @return jsonArray
     * {<br>
     * "package_name":"xxx",<br>
     * "use_time":int
     * }
     */
    public String getUsageInfo(JSONArray pkgArray) throws Exception {
        // A null array gives "" rather than "[]".
        if (pkgArray == null) {
            return "";
        }
        Logger.debug("AppUsageRecord", "getUsageInfo: " + pkgArray);
        Map<String, UsageStats> targetUsageStats = queryUsageStats();
        JSONArray retArray = new JSONArray();
        for (int i = 0; i < pkgArray.length(); i++) {
            String key = pkgArray.getString(i);
            JSONObject pkgObject = new JSONObject();
            UsageStats usageStats = targetUsageStats.get(key);
            Logger.debug("AppUsageRecord", "get UsageInfo form api:" + key + ", time = " + usageStats);
            // use_time stays 0 without stats or without a baseline. Otherwise it is the growth in
            // whole seconds, e.g. baseline 60000 ms and current 185500 ms give (185500 - 60000) /
            // 1000 = 125.
            long totalTime = 0;
            if (usageStats != null) {
                Long initTime = initTimeCache.get(key);
                Logger.debug("AppUsageRecord", "get UsageInfo cache:" + key + ", time = " + initTime);
                if (initTime != null) {
                    totalTime = (usageStats.getTotalTimeInForeground() - initTime) / 1000;
                }
            }
            pkgObject.put("package_name", key);
            pkgObject.put("use_time", totalTime);
            retArray.put(pkgObject);
        }
        return retArray.toString();
    }
}
