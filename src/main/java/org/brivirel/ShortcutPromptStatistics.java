package org.brivirel;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.runtime.ProviderManager;
import org.brivirel.statistics.StatisticsProvider;

/**
 * The shortcut prompt's statistics: recordPromptShow() when the prompt shows, recordPromptAccept() when it is accepted, recordPromptReject() when
 * it is rejected (forbidden: the user asked not to be prompted again). Each goes to the
 * "statistics" provider as a shortcutPromptShow/Accept/Reject event, the scene as "sourceFrom".
 */
public class ShortcutPromptStatistics {
    private static final ShortcutPromptStatistics INSTANCE = new ShortcutPromptStatistics();

    public static ShortcutPromptStatistics getInstance() {
        return INSTANCE;
    }

    public void recordPromptShow(String pkg, String scene) {
        record(pkg, "shortcutPromptShow", scene, null);
    }

    public void recordPromptAccept(String pkg, String scene) {
        record(pkg, "shortcutPromptAccept", scene, null);
    }

    public void recordPromptReject(String pkg, boolean forbidden, String scene) {
        record(pkg, "shortcutPromptReject", scene, String.valueOf(forbidden));
    }

    private void record(String pkg, String key, String scene, String forbidden) {
        StatisticsProvider provider = ProviderManager.getDefault().getProvider("statistics");
        if (provider == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("sourceFrom", scene);
        if (forbidden != null) {
            params.put("promptForbidden", forbidden);
        }
        provider.reportEventParams(pkg, "app", key, params);
    }
}
