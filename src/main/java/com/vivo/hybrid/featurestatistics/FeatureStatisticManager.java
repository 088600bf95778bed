/*
 * Collects invocation counts keyed by feature, action and result code, then drains them into one
 * statistics event. recordFeature finds or creates a FeatureInvoke for the key and increments it.
 * report walks every record, joins them into one string, removes them, and sends the string with
 * the package name and version. Both methods are synchronized on the singleton, so no count is
 * added while report is emptying the map. setPackageInfo should run before the first
 * recordFeature, because each record copies the package values only when it is created.
 */
package com.vivo.hybrid.featurestatistics;

import android.content.Context;

import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.log.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureStatisticManager {

    private ConcurrentHashMap<String, FeatureInvoke> features = new ConcurrentHashMap<>();
    private String packageName;
    private String packageVersion;

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private volatile static FeatureStatisticManager instance;

    private FeatureStatisticManager() {
    }

    public static FeatureStatisticManager getInstance() {
        if (instance == null) {
            synchronized (FeatureStatisticManager.class) {
                if (instance == null) {
                    instance = new FeatureStatisticManager();
                }
            }
        }
        return instance;
    }

    public void setPackageInfo(String packageName, String packageVersion) {
        this.packageName = packageName;
        this.packageVersion = packageVersion;
    }

    public synchronized void recordFeature(String feature, String action, String code, String isForeground) {
        String key = buildKey(feature, action, code);
        FeatureInvoke inv = features.get(key);
        // appState is not part of the key, so the isForeground value from the first call for a key
        // is the one reported for all of that key's counts.
        if (inv == null) {
            inv = new FeatureInvoke();
            inv.init(packageName, packageVersion, feature, action, code, isForeground);
            // Calls are serialised with report. putIfAbsent keeps the first instance and an
            // existing one is used instead, so no count lands on an object outside the map.
            FeatureInvoke old = features.putIfAbsent(key, inv);
            if (old != null) {
                inv = old;
            }
        }
        inv.increment();
    }

    public static String buildKey(String feature, String action, String code) {
        return feature + ":" + action + ":" + code;
    }

    public synchronized void report(Context context) {
        Logger.info("FeatureStatisticManager", String.format(Locale.getDefault(), "report %s: feature size=%d",
                packageName, features.size()));
        Iterator<FeatureInvoke> it = features.values().iterator();
        Map<String, String> params = new HashMap<>();
        StringBuilder sb = new StringBuilder();
        JSONObject jsonObject = new JSONObject();
        while (it.hasNext()) {
            FeatureInvoke inv = it.next();
            // 格式: feature#action#code#total#appState
            sb.append(inv.getFeatureName()).append("#").
                    append(inv.getActionName()).append("#").
                    append(inv.getCode()).append("#").
                    append(inv.getTotal()).append("#").
                    append(inv.getAppState());
            // The separator goes only between entries, e.g. two records give
            // "a#x#0#3#1;b#y#0#1#1".
            if (it.hasNext()) {
                sb.append(";");
            }
            // Removing through the values iterator deletes the entry from the map, so the next
            // report starts from zero; these counts are dropped even if the JSON step below fails.
            it.remove();
        }
        // 上报到统计平台
        if (sb.length() > 0) {
            try {
                jsonObject.put("data", sb.toString());
                jsonObject.put("rpk_package", packageName);
                jsonObject.put("rpk_version", packageVersion);
                params.put("group", jsonObject.toString());
                StatisticsReporter.report(context, "00399|022", params, true);
            } catch (JSONException e) {
                Logger.error("FeatureStatisticManager", "report failed :", e);
            }
        }
    }
}
