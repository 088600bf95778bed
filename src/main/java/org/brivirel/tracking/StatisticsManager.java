package org.brivirel.tracking;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.bridge.Request2;
import org.brivirel.render.Page;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.statistics.StatisticsListener2;

/**
 * The runtime's event recorder: each record call becomes one event of the app that runs, filed
 * through HybridMessage; the web first-screen milestones go to the "fs_web_statistics" provider.
 */
public class StatisticsManager {

    private static final String CATEGORY_APP = "app";
    private static final String CATEGORY_BRIDGE = "bridge";

    private static final StatisticsManager INSTANCE = new StatisticsManager();

    private final HybridMessage hybridMessage = new HybridMessage();
    private volatile String currentPackage;

    public static StatisticsManager getInstance() {
        return INSTANCE;
    }

    public HybridMessage getHybridMessage() {
        return hybridMessage;
    }

    public StatisticsListener2 getWebFsProvider() {
        return ProviderManager.getDefault().getProvider("fs_web_statistics");
    }

    private void record(String appPackage, String category, String key, Map<String, String> params) {
        hybridMessage.record(appPackage, category, key, params);
    }

    private static Map<String, String> params(String... keyValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    public void recordEventWithFlag(String packageName, String versionName, String eventType, boolean flag, String customParams) {
        currentPackage = packageName;
        record(packageName, CATEGORY_APP, eventType, params("rpk_version", versionName, "flag", String.valueOf(flag), "custom", customParams));
    }

    public void recordAppEvent(String reason) {
        record(currentPackage, CATEGORY_APP, "appEvent", params("reason", reason));
    }

    public void recordAppResume(String cause) {
        record(currentPackage, CATEGORY_APP, "appResume", params("cause", cause));
    }

    public void recordAppPause(String cause) {
        record(currentPackage, CATEGORY_APP, "appPause", params("cause", cause));
    }

    public void recordCount(String eventType, int timeUsed) {
        record(currentPackage, CATEGORY_APP, eventType, params("time_used", String.valueOf(timeUsed)));
    }

    public void recordAppExit(String reason) {
        record(currentPackage, CATEGORY_APP, "appExit", params("reason", reason));
    }

    public void recordRouterDetail(String currentPkg, String param, String status, String callerPkg, String from, boolean callerIsNative, String originalPkg, String originalSign) {
        record(currentPkg, CATEGORY_APP, "routerDetail", params("param", param, "status", status, "caller_pkg", callerPkg, "from", from,
                "caller_is_native", String.valueOf(callerIsNative), "original_pkg", originalPkg, "original_sign", originalSign));
    }

    public void recordMapEvent(String custom, Map<String, String> params) {
        record(custom, CATEGORY_APP, "routerNativeApp", params);
    }

    public void recordNamedEvent(String custom, Map<String, String> params) {
        record(custom, CATEGORY_APP, "routerNativeAppButton", params);
    }

    public void recordRpkEvent(String param, String custom, String eventType, boolean status, String pkg) {
        record(pkg, CATEGORY_APP, eventType, params("param", param, "custom", custom, "status", String.valueOf(status)));
    }

    public void recordRpkRouter(String currentApp, Map<String, String> params) {
        record(currentApp, CATEGORY_APP, "routerRpk", params);
    }

    public void recordRpkButton(String currentApp, Map<String, String> params) {
        record(currentApp, CATEGORY_APP, "routerRpkButton", params);
    }

    public void recordDetailEvent(String param, String custom, String eventType) {
        record(currentPackage, CATEGORY_APP, eventType, params("param", param, "custom", custom));
    }

    public void recordExtra(String key, String value) {
        record(currentPackage, CATEGORY_APP, "extra", params(key, value));
    }

    public void recordAttribute(String key, String value) {
        record(currentPackage, CATEGORY_APP, "attribute", params(key, value));
    }

    public void recordStringEvent(String key, String value) {
        record(currentPackage, CATEGORY_APP, key, params("value", value));
    }

    public void recordFailure(String key, String value) {
        record(currentPackage, CATEGORY_APP, "failure", params(key, value));
    }

    public void recordWarning(String key, String value) {
        record(currentPackage, CATEGORY_APP, "warning", params(key, value));
    }

    public void recordError(String key, String value) {
        record(currentPackage, CATEGORY_APP, "error", params(key, value));
    }

    public void recordInfo(String key, String value) {
        record(currentPackage, CATEGORY_APP, "info", params(key, value));
    }

    public void recordException(String param, String custom, Exception exception) {
        recordThrowable(param, custom, "exception", exception);
    }

    public void recordPage(Page page) {
        if (page == null) {
            return;
        }
        record(currentPackage, CATEGORY_APP, "page", params("page_name", page.getName(), "page_path", page.getPath()));
    }

    public void recordEvent(String param, String custom, String eventType, boolean status, boolean flag) {
        record(currentPackage, CATEGORY_APP, eventType, params("param", param, "custom", custom,
                "status", String.valueOf(status), "flag", String.valueOf(flag)));
    }

    public void recordThrowable(String key, String versionName, String eventType, Throwable throwable) {
        record(currentPackage, CATEGORY_APP, eventType, params("key", key, "rpk_version", versionName,
                "exception", throwable == null ? null : throwable.toString()));
    }

    public void recordBatchEvent(String param) {
        record(currentPackage, CATEGORY_APP, "batch", params("param", param));
    }

    public void recordBridgeEvent(Request2 request, Map<String, String> params) {
        record(packageOf(request), CATEGORY_BRIDGE, actionOf(request), params);
    }

    public void recordBridgeKeyEvent(Request2 request, String status, String params) {
        record(packageOf(request), CATEGORY_BRIDGE, actionOf(request), params("status", status, "params", params));
    }

    public void recordBridgeExtra(Request2 request, Map<String, String> args) {
        record(packageOf(request), CATEGORY_BRIDGE, actionOf(request), args);
    }

    public void recordFsEvent(String request, String params) {
        record(currentPackage, CATEGORY_APP, "fs", params("request", request, "params", params));
    }

    private static String packageOf(Request2 request) {
        return request == null || request.getApplicationContext() == null ? null : request.getApplicationContext().getPackage();
    }

    private static String actionOf(Request2 request) {
        return request == null ? null : request.getAction();
    }
}
