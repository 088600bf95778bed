package org.brivirel.runtime;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry of the providers the platform plugs into the runtime (statistics, sysop,
 * ads, maps ...), keyed by name. The application registers them at start; features look them up.
 * A later registration under the same name replaces the earlier one.
 */
public class ProviderManager {

    private static final ProviderManager DEFAULT = new ProviderManager();

    private final Map<String, Object> providers = new ConcurrentHashMap<>();

    public static ProviderManager getDefault() {
        return DEFAULT;
    }

    public void addProvider(String name, Object provider) {
        if (name == null || provider == null) {
            return;
        }
        providers.put(name, provider);
    }

    /** The provider registered under name, or null when none is. */
    @SuppressWarnings("unchecked")
    public <T> T getProvider(String name) {
        return name == null ? null : (T) providers.get(name);
    }

    public void removeProvider(String name) {
        if (name != null) {
            providers.remove(name);
        }
    }
}
