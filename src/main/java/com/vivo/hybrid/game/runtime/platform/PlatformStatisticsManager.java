package com.vivo.hybrid.game.runtime.platform;

import com.vivo.hybrid.game.runtime.hapjs.runtime.GameProviderManager;
import com.vivo.hybrid.game.runtime.hapjs.statistics.GameStatisticsProvider;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;

import java.util.HashMap;
import java.util.Map;

/**
 * The platform's own events about a game (the shortcut prompt, the install and loading results),
 * recorded through the
 * "gamestatistics" provider under the "app" category.
 */
public class PlatformStatisticsManager {
    private static final String CATEGORY_APP = "app";
    private static final PlatformStatisticsManager INSTANCE = new PlatformStatisticsManager();

    public static PlatformStatisticsManager getDefault() {
        return INSTANCE;
    }

    public void recordShortcutPromptShow(String pkg, String scene, Source source) {
        record(pkg, "shortcutPromptShow", scene, source, null);
    }

    public void recordShortcutPromptAccept(String pkg, String scene, Source source) {
        record(pkg, "shortcutPromptAccept", scene, source, null);
    }

    public void recordShortcutPromptReject(String pkg, boolean forbidden, String scene, Source source) {
        record(pkg, "shortcutPromptReject", scene, source, String.valueOf(forbidden));
    }

    /**
     * The end of an install the launch waited for: its status and error code.
     */
    public void recordAppInstallResult(String pkg, int status, int errorCode) {
        recordResult(pkg, "appInstallResult", status, errorCode);
    }

    /**
     * The end of loading a game's package: its status and error code.
     */
    public void recordAppLoadingResult(String pkg, int status, int errorCode) {
        recordResult(pkg, "appLoadingResult", status, errorCode);
    }

    private void recordResult(String pkg, String key, int status, int errorCode) {
        Map<String, String> params = new HashMap<>();
        params.put("status", String.valueOf(status));
        params.put("errorCode", String.valueOf(errorCode));
        recordCount(pkg, key, params);
    }

    private void record(String pkg, String key, String scene, Source source, String forbidden) {
        Map<String, String> params = new HashMap<>();
        params.put("scene", scene);
        if (forbidden != null) {
            params.put("forbidden", forbidden);
        }
        if (source != null) {
            params.put("source", source.toJson().toString());
        }
        recordCount(pkg, key, params);
    }

    private void recordCount(String pkg, String key, Map<String, String> params) {
        Object provider = GameProviderManager.getDefault().getProvider("gamestatistics");
        if (!(provider instanceof GameStatisticsProvider)) {
            return;
        }
        ((GameStatisticsProvider) provider).recordCountEvent(pkg, CATEGORY_APP, key, params);
    }
}
