package org.brivirel.runtime;

/**
 * The runtime's configuration listeners under their short names: getRegistry() is the registry
 * (ConfigurationRegistry), register(listener) adds and unregister(listener) removes one; each listener hears every
 * configuration change with the night mode before and after it (NightModeChange).
 */
public interface ConfigurationListeners {
    public interface Listener {
        void onConfigurationChanged(NightModeChange configurationInfo);
    }

    static ConfigurationListeners getRegistry() {
        return ConfigurationRegistry.getInstance();
    }

    void register(Listener listener);

    void unregister(Listener listener);
}
