package org.brivirel.runtime;

/**
 * The runtime's configuration listeners under their short names: a() is the registry
 * (ConfigurationRegistry), a(listener) adds and b(listener) removes one; each listener hears every
 * configuration change with the night mode before and after it (m).
 */
public interface d_2 {
    public interface a_2 {
        void onConfigurationChanged(m configurationInfo);
    }

    static d_2 a() {
        return ConfigurationRegistry.getInstance();
    }

    void a(a_2 listener);

    void b(a_2 listener);
}
