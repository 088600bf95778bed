package org.dornetor.runtime;

import android.content.Context;

/**
 * Whether the platform runs as a plugin inside a host app (the embedding SDK's QuickAppService
 * inits it with the host's context and certificate fingerprint) or standalone as its own app.
 * In plugin mode the host's own providers serve files and shortcuts are added without the
 * platform's prompt.
 */
public class PluginManager {

    private static final PluginManager INSTANCE = new PluginManager();

    private volatile boolean pluginMode;
    private volatile Context hostContext;
    private volatile String certFingerprint;

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    /** The host app embeds the platform: plugin mode from now on. */
    public void init(Context context, String certFingerprint) {
        this.hostContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.certFingerprint = certFingerprint;
        this.pluginMode = true;
    }

    public boolean isPluginMode() {
        return pluginMode;
    }

    public boolean isStandalone() {
        return !pluginMode;
    }

    /** Files are shared through the platform's own provider unless a host embeds it. */
    public boolean useDefaultFileUri() {
        return !pluginMode;
    }

    public Context getHostContext() {
        return hostContext;
    }

    public String getCertFingerprint() {
        return certFingerprint;
    }
}
