package org.brivirel;

import org.brivirel.runtime.ProviderManager;
import org.brivirel.source.AppSource;
import org.brivirel.statistics.StatisticsProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the desktop shortcuts that other apps add or update for a quick app: the quick app, the
 * source the host named, the calling host with its signature, and the result, to the platform's
 * "statistics" provider.
 */
public class ShortcutReporter {
    private static final String CATEGORY = "shortcut";

    private static final ShortcutReporter INSTANCE = new ShortcutReporter();

    public static ShortcutReporter getInstance() {
        return INSTANCE;
    }

    public void recordShortcutInstall(String quickAppPkg, String sourcePkg, String callerPkg,
                                      String callerSign, AppSource source, boolean result) {
        Map<String, String> params = buildParams(sourcePkg, callerPkg, callerSign, result);
        if (source != null) {
            params.put("type", source.getType());
            params.putAll(source.getExtras());
        }
        report(quickAppPkg, "shortcutInstall", params);
    }

    public void recordShortcutUpdate(String quickAppPkg, String sourcePkg, String callerPkg,
                                     String callerSign, boolean result) {
        report(quickAppPkg, "shortcutUpdate", buildParams(sourcePkg, callerPkg, callerSign, result));
    }

    private Map<String, String> buildParams(String sourcePkg, String callerPkg, String callerSign,
                                            boolean result) {
        Map<String, String> params = new HashMap<>();
        params.put("sourcePkg", sourcePkg);
        params.put("callingPkg", callerPkg);
        params.put("callingSign", callerSign);
        params.put("result", String.valueOf(result));
        return params;
    }

    private void report(String quickAppPkg, String key, Map<String, String> params) {
        StatisticsProvider provider = ProviderManager.getDefault().getProvider("statistics");
        if (provider != null) {
            provider.reportEventParams(quickAppPkg, CATEGORY, key, params);
        }
    }
}
