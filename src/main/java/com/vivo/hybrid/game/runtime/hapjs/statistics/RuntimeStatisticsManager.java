package com.vivo.hybrid.game.runtime.hapjs.statistics;

import com.vivo.hybrid.game.runtime.hapjs.runtime.GameProviderManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The game runtime's own events about a running game (the permission prompt), recorded through
 * the "gamestatistics" provider.
 */
public class RuntimeStatisticsManager {
    private static final RuntimeStatisticsManager INSTANCE = new RuntimeStatisticsManager();

    public static RuntimeStatisticsManager getDefault() {
        return INSTANCE;
    }

    /** The player answered the prompt for a permission: granted or not, and "don't ask again". */
    public void recordPermissionPrompt(String pkg, String permission, boolean accept, boolean forbidden) {
        Object provider = GameProviderManager.getDefault().getProvider("gamestatistics");
        if (!(provider instanceof GameStatisticsProvider)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("permission", permission);
        params.put("accept", String.valueOf(accept));
        params.put("forbidden", String.valueOf(forbidden));
        ((GameStatisticsProvider) provider).recordCountEvent(pkg, "permission", "permissionPrompt", params);
    }
}
