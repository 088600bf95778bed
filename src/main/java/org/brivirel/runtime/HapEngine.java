package org.brivirel.runtime;

import android.content.Context;

import org.brivirel.bridge.ApplicationContext;
import org.brivirel.model.BaseAppInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The engine of one app, one instance per package: the app's context and resources and the mode
 * it runs in (a normal app, a card, a debug run, or an app shown inside a host's view as a plugin). The card runtime keeps its own engine,
 * org.brivirel.vcard.runtime.HapEngine.
 */
public class HapEngine {

    public enum EngineMode {
        APP,
        CARD,
        DEBUG,
        PLUGIN
    }

    private static final Map<String, HapEngine> INSTANCES = new ConcurrentHashMap<>();

    private final Context context;
    private final String pkg;
    private volatile EngineMode mode = EngineMode.APP;
    private org.dornetor.bridge.AppDataPaths applicationContext;

    private HapEngine(Context context, String pkg) {
        this.context = context;
        this.pkg = pkg;
    }

    public static HapEngine getInstance(String pkg) {
        HapEngine engine = INSTANCES.get(pkg);
        if (engine == null) {
            engine = new HapEngine(Runtime.getInstance().getContext(), pkg);
            HapEngine previous = INSTANCES.putIfAbsent(pkg, engine);
            if (previous != null) {
                engine = previous;
            }
        }
        return engine;
    }

    public Context getContext() {
        return context;
    }

    public String getPackage() {
        return pkg;
    }

    public EngineMode getMode() {
        return mode;
    }

    public void setMode(EngineMode mode) {
        this.mode = mode;
    }

    public boolean isCardMode() {
        return mode == EngineMode.CARD;
    }

    /** The app's context: its data directories (an AppDataPaths, under the embedding bridge's names too). */
    public synchronized org.dornetor.bridge.AppDataPaths getApplicationContext() {
        if (applicationContext == null) {
            applicationContext = new org.dornetor.bridge.AppDataPaths(context, pkg);
        }
        return applicationContext;
    }

    public org.brivirel.runtime.AppResources.PackageResources getResourceManager() {
        return org.brivirel.runtime.AppResources.PackageResources.of(context, pkg);
    }

    /** The version code in the app's manifest, 0 when it cannot be read. */
    public int getVersionCode() {
        BaseAppInfo appInfo = getApplicationContext().getAppInfo();
        return appInfo == null ? 0 : appInfo.getVersionCode();
    }

    /** The design width of the app's manifest config, the default when it gives none. */
    public int getDesignWidth() {
        BaseAppInfo appInfo = getApplicationContext().getAppInfo();
        org.brivirel.model.ConfigInfo config = appInfo == null ? null : appInfo.getConfigInfo();
        return config == null ? org.brivirel.model.ConfigInfo.DEFAULT_DESIGN_WIDTH : config.getDesignWidth();
    }
}
