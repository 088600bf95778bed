package org.brivirel.runtime;

import android.content.Context;
import android.util.Log;

/**
 * The process-wide runtime state: the application context the platform runs in (context, set by
 * onCreate when the application starts) and whether the runtime loads lazily (setLazyLoad).
 * getInstance() returns the one instance: the platform's runtime (PLATFORM_RUNTIME) where the
 * platform is built in, a plain Runtime otherwise. getContext() returns the context. When the
 * platform runs as a plugin inside a host app, the host sets the context itself (setContext); it
 * also calls init with the certificate fingerprint it was signed with and turns plugin mode on,
 * which the plugin's PluginManager keeps and answers (isPluginMode), so the runtime keeps neither.
 *
 * onCreate(context) runs the start once: onPreCreate(context) before anything else,
 * onAllProcessInit() in every process, then, unless the runtime loads lazily, doCreate(context),
 * onPostCreate() and onCreateFinished() that set up the running app. The platform's runtime
 * overrides these steps.
 */
public class Runtime {
    private static final String TAG = "Runtime";
    private static final String PLATFORM_RUNTIME = "com.vivo.hybrid.main.application.AppRuntime";

    private static final Runtime INSTANCE = create();

    protected volatile Context context;
    private volatile boolean lazyLoad;
    private volatile boolean started;

    private static Runtime create() {
        try {
            return (Runtime) Class.forName(PLATFORM_RUNTIME).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            Log.w(TAG, "no platform runtime, using the plain one", e);
            return new Runtime();
        }
    }

    public static void init(String certFingerprint) {
    }

    public static Runtime getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void onCreate(Context context) {
        this.context = context.getApplicationContext() == null ? context
                : context.getApplicationContext();
        synchronized (this) {
            if (started) {
                return;
            }
            started = true;
        }
        onPreCreate(this.context);
        onAllProcessInit();
        if (!lazyLoad) {
            doCreate(this.context);
            onPostCreate();
            onCreateFinished();
        }
    }

    /** Before anything else of the start, with the context already set. */
    protected void onPreCreate(Context context) {
    }

    /** The start every process runs. */
    public void onAllProcessInit() {
    }

    /** The start of the running app, given the base context. */
    protected void doCreate(Context base) {
    }

    /** After doCreate(base). */
    public void onPostCreate() {
    }

    /** The last step of the start. */
    public void onCreateFinished() {
    }

    /** The provider registered under providerName, or null. */
    protected <T> T getProvider(String providerName) {
        return ProviderManager.getDefault().getProvider(providerName);
    }

    /** The app's state: 0 when this runtime does not follow its activities. */
    public int getAppState() {
        return 0;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setPluginMode(boolean pluginMode) {
    }

    public void setLazyLoad(boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
    }

    public boolean isLazyLoad() {
        return lazyLoad;
    }
}
