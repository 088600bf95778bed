package org.brivirel;

import org.brivirel.runtime.ProviderManager;
import org.brivirel.statistics.StatisticsProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The shortcut statistics of the running app: each desktop shortcut it installs, updates or whose
 * prompt the user rejects, with the shortcut's name and where the request came from ("api" ...),
 * reported to the platform's "statistics" provider under the running app's package (runtime.app).
 */
public class Statistics {
    private static final String CATEGORY = "shortcut";

    private static final Statistics INSTANCE = new Statistics();

    public static Statistics getInstance() {
        return INSTANCE;
    }

    public void recordShortcutInstall(String name, String scene) {
        report("shortcutInstall", params(name, scene));
    }

    public void recordShortcutUpdate(String name, String scene) {
        report("shortcutUpdate", params(name, scene));
    }

    public void recordShortcutReject(String name, boolean forbidden, String scene) {
        Map<String, String> params = params(name, scene);
        params.put("forbidden", String.valueOf(forbidden));
        report("shortcutReject", params);
    }

    private Map<String, String> params(String name, String scene) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("scene", scene);
        return params;
    }

    private void report(String key, Map<String, String> params) {
        StatisticsProvider provider = ProviderManager.getDefault().getProvider("statistics");
        if (provider != null) {
            provider.reportEventParams(System.getProperty("runtime.app", ""), CATEGORY, key, params);
        }
    }
}
