/*
 * Reports ad-SDK requests by matching each URL against rules from cloud configuration. One
 * instance, created through the holder class, reads the "vivoThirdAdSdk" array once into triples
 * of pattern, action type and SDK type. report takes the first rule whose pattern matches the
 * whole URL and, when both types are non-empty, sends a statistics event.
 */
package com.vivo.hybrid.ad.report;

import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.brivirel.runtime.Runtime;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 监测广告SDK
 */
public class VivoAdSDKReportHelper {

    /**
     * Holds pattern, action type and SDK type at indexes 0, 1 and 2; filled only by init, so the
     * rules never change after construction.
     */
    private List<String[]> monitorRules = new ArrayList<>(8);

    private VivoAdSDKReportHelper() {
        init();
    }

    /**
     * The holder class is initialized on the first call, and JVM class initialization yields a
     * single instance even with concurrent callers.
     */
    public static VivoAdSDKReportHelper getInstance() {
        return Holder.INSTANCE;
    }

    public void report(String packageName, String url, String featureName) {
        if (TextUtils.isEmpty(url)){
            return;
        }
        String ACTION_TYPE = "";
        String SDK_TYPE = "";
        Map<String, String> params = new HashMap<>(8);

        //平台根据下发的正则表达式对url进行匹配，若url与某条正则一致则属于对应的action、sdkType
        if (!monitorRules.isEmpty()) {
            for (String[] arr : monitorRules) {
                if (monitorRules != null && monitorRules.size() > 0) {
                    try {
                        // Pattern.matches must match the entire URL, so a pattern for a fragment
                        // needs wildcards on both sides; a rule with invalid syntax is skipped.
                        if (Pattern.matches(arr[0], url)) {
                            ACTION_TYPE = arr[1];
                            SDK_TYPE = arr[2];
                            break;
                        }
                    } catch (PatternSyntaxException e) {
                        Logger.e("VivoAdSDKReportHelper", "the expression's syntax is invalid");
                    }
                }
            }
        }
        long reportTime = System.currentTimeMillis();
        Logger.i("VivoAdSDKReportHelper", "doMonitorReport "
                + "rpk: " + packageName
                + " url: " + url
                + " ACTION_TYPE: " + ACTION_TYPE
                + " SDK_TYPE: " + SDK_TYPE
                + " FEATURE_NAME: " + featureName
                + " reportTime: " + reportTime);

        // A URL that matches no rule, or matches a rule with an empty type, is only logged.
        if (!TextUtils.isEmpty(ACTION_TYPE) && !TextUtils.isEmpty(SDK_TYPE)) {
            params.put("rpk_package", packageName);
            params.put("url", url);
            params.put("action_type", ACTION_TYPE);
            params.put("sdk_type", SDK_TYPE);
            params.put("feature_name",featureName);
            params.put("report_time", String.valueOf(reportTime));
            params.put("sessionID", System.getProperty("runtime.session"));
            sendReport(params);
        }
    }

    private void init() {
        try {
            ConfigManager2 mConfig = ConfigManager2.getInstance(Runtime.getInstance().getContext());
            JSONArray arr = mConfig.getJSONArray("vivoThirdAdSdk");
            // A missing or empty array leaves no rules, so report never sends; an exception stops
            // reading but keeps the rules already added.
            if (arr != null && arr.length() > 0) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jsonObject = (JSONObject) arr.get(i);
                    String url = jsonObject.optString("url");
                    String ACTION_TYPE = jsonObject.optString("actionType");
                    String SDK_TYPE = jsonObject.optString("sdkType");
                    Logger.i("VivoAdSDKReportHelper", "VivoAdSDKReportHelper url: " + url
                            + " actionType: " + ACTION_TYPE + " sdkType: " + SDK_TYPE);
                    monitorRules.add(new String[]{url, ACTION_TYPE, SDK_TYPE});
                }
            }
        } catch (Exception e) {
            Logger.d("VivoAdSDKReportHelper", "get data from cloud control error.", e);
        }
    }

    private static void sendReport(Map<String, String> params) {
        if (params == null) {
            return;
        }
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "00183|022", params, true);
    }

    static class Holder {
        static final VivoAdSDKReportHelper INSTANCE  = new VivoAdSDKReportHelper();
    }
}
