package org.brivirel.bridge;

import org.brivirel.runtime.HapEngine;

/**
 * The running app's manager as widgets and permission callbacks see it: getInstalledAppContext() is the
 * app's context (Android context and package), getHapEngine() the engine of that package.
 */
public class RunningApp {
    private final InstalledAppContext applicationContext;
    private final HybridManager hybridManager;

    public RunningApp(InstalledAppContext applicationContext) {
        this.applicationContext = applicationContext;
        this.hybridManager = null;
    }

    /** The app that hybridManager runs, whose activity a permission request may ask in. */
    public RunningApp(HybridManager hybridManager) {
        this.applicationContext = hybridManager.getHapContext();
        this.hybridManager = hybridManager;
    }

    /** The manager of the running app, null when this was made from an app context alone. */
    public HybridManager getHybridManager() {
        return hybridManager;
    }

    public InstalledAppContext getInstalledAppContext() {
        return applicationContext;
    }

    public HapEngine getHapEngine() {
        return applicationContext == null ? null : HapEngine.getInstance(applicationContext.packageName());
    }

    /** The activity the app runs in, null when this was made from an app context alone. */
    public android.app.Activity getActivity() {
        return hybridManager == null ? null : hybridManager.getActivity();
    }
}
