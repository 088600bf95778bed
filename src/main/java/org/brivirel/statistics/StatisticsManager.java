package org.brivirel.statistics;

import org.brivirel.bridge.ApplicationContext;
import org.brivirel.bridge.Request2;
import org.brivirel.runtime.ProviderManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The statistics of the features' pay, authorization and face-check steps: each is reported, with
 * the app's package and the step's details, to the platform's "statistics" provider.
 * getDefault() and getInstance() are the one instance.
 */
public class StatisticsManager {
    private static final String CATEGORY_PAY = "pay";
    private static final String CATEGORY_VERIFY = "verify";

    private static final StatisticsManager INSTANCE = new StatisticsManager();

    public static StatisticsManager getDefault() {
        return INSTANCE;
    }

    public static StatisticsManager getInstance() {
        return INSTANCE;
    }

    public void recordPayStart(Request2 request, Map<String, String> params) {
        report(packageOf(request), CATEGORY_PAY, "payStart", params);
    }

    public void recordPayResult(Request2 request, Map<String, String> params) {
        report(packageOf(request), CATEGORY_PAY, "payResult", params);
    }

    public void recordAliPayAuth(String pkg, Map<String, String> params, boolean start) {
        report(pkg, CATEGORY_PAY, start ? "aliPayAuthStart" : "aliPayAuthResult", params);
    }

    public void recordFaceDetectResult(String pkg, int code) {
        Map<String, String> params = new HashMap<>();
        params.put("code", String.valueOf(code));
        report(pkg, CATEGORY_VERIFY, "faceDetectResult", params);
    }

    private static String packageOf(Request2 request) {
        ApplicationContext context = request == null ? null : request.getApplicationContext();
        return context == null ? "" : context.getPackage();
    }

    private static void report(String pkg, String category, String key, Map<String, String> params) {
        StatisticsProvider provider = ProviderManager.getDefault().getProvider("statistics");
        if (provider != null) {
            provider.reportEventParams(pkg, category, key,
                    params == null ? new HashMap<String, String>() : params);
        }
    }
}
