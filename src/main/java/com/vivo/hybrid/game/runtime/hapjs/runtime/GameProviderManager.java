package com.vivo.hybrid.game.runtime.hapjs.runtime;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The game runtime's providers (distribution, permission ...) by name: whoever serves one adds it,
 * the users look it up and cast it to the interface they expect; null when none was added.
 */
public class GameProviderManager {
    private static final GameProviderManager DEFAULT = new GameProviderManager();

    private final Map<String, Object> mProviders = new ConcurrentHashMap<>();

    public static GameProviderManager getDefault() {
        return DEFAULT;
    }

    public void addProvider(String name, Object provider) {
        mProviders.put(name, provider);
    }

    public Object getProvider(String name) {
        return mProviders.get(name);
    }
}
