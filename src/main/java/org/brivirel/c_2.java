package org.brivirel;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.runtime.ProviderManager;
import org.brivirel.statistics.StatisticsProvider;

/**
 * The shortcut prompt's statistics: b() when the prompt shows, c() when it is accepted, a() when
 * it is rejected (forbidden: the user asked not to be prompted again). Each goes to the
 * "statistics" provider as a shortcutPromptShow/Accept/Reject event, the scene as "sourceFrom".
 */
public class c_2 {
    private static final c_2 INSTANCE = new c_2();

    public static c_2 a() {
        return INSTANCE;
    }

    public void b(String pkg, String scene) {
        record(pkg, "shortcutPromptShow", scene, null);
    }

    public void c(String pkg, String scene) {
        record(pkg, "shortcutPromptAccept", scene, null);
    }

    public void a(String pkg, boolean forbidden, String scene) {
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
