package org.brivirel.runtime;

import android.content.Context;

/**
 * The process-wide runtime state: the application context the platform runs in (set by e when the
 * application starts) and whether the runtime loads lazily (b). l() and getInstance() return the
 * one instance; m() and getContext() the context. When the platform runs as a plugin inside a
 * host app, the host sets the context itself (setContext), turns plugin mode on and hands the
 * certificate fingerprint it was signed with to init.
 */
public class Runtime {

    private static final Runtime INSTANCE = new Runtime();

    private volatile Context context;
    private volatile boolean lazyLoad;
    private volatile boolean pluginMode;
    private static volatile String certFingerprint;

    public static void init(String certFingerprint) {
        Runtime.certFingerprint = certFingerprint;
    }

    public static Runtime getInstance() {
        return INSTANCE;
    }

    public static Runtime l() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public Context m() {
        return context;
    }

    public void e(Context context) {
        this.context = context.getApplicationContext() == null ? context
                : context.getApplicationContext();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setPluginMode(boolean pluginMode) {
        this.pluginMode = pluginMode;
    }

    public void b(boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
    }

    public boolean isLazyLoad() {
        return lazyLoad;
    }
}
