package org.brivirel.runtime;

import android.content.Context;
import android.util.Log;

/**
 * The process-wide runtime state: the application context the platform runs in (a, set by e when
 * the application starts) and whether the runtime loads lazily (b). l() and getInstance() return
 * the one instance: the platform's runtime (PLATFORM_RUNTIME) where the platform is built in, a
 * plain Runtime otherwise. m() and getContext() return the context. When the platform runs as a
 * plugin inside a host app, the host sets the context itself (setContext); it also calls init with
 * the certificate fingerprint it was signed with and turns plugin mode on, which the plugin's
 * PluginManager keeps and answers (isPluginMode), so the runtime keeps neither.
 *
 * e(context) runs the start once: a(context) before anything else, a() in every process, then,
 * unless the runtime loads lazily, b(context), b() and c() that set up the running app. The
 * platform's runtime overrides these steps.
 */
public class Runtime {
    private static final String TAG = "Runtime";
    private static final String PLATFORM_RUNTIME = "com.vivo.hybrid.main.application.AppRuntime";

    private static final Runtime INSTANCE = create();

    protected volatile Context a;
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

    public static Runtime l() {
        return INSTANCE;
    }

    public Context getContext() {
        return a;
    }

    public Context m() {
        return a;
    }

    public void e(Context context) {
        this.a = context.getApplicationContext() == null ? context
                : context.getApplicationContext();
        synchronized (this) {
            if (started) {
                return;
            }
            started = true;
        }
        a(this.a);
        a();
        if (!lazyLoad) {
            b(this.a);
            b();
            c();
        }
    }

    /** Before anything else of the start, with the context already set. */
    protected void a(Context context) {
    }

    /** The start every process runs. */
    public void a() {
    }

    /** The start of the running app, given the base context. */
    protected void b(Context base) {
    }

    /** After b(base). */
    public void b() {
    }

    /** The last step of the start. */
    public void c() {
    }

    /** The provider registered under providerName, or null. */
    protected <T> T a(String providerName) {
        return ProviderManager.getDefault().getProvider(providerName);
    }

    /** The app's state: 0 when this runtime does not follow its activities. */
    public int f() {
        return 0;
    }

    public void setContext(Context context) {
        this.a = context;
    }

    public void setPluginMode(boolean pluginMode) {
    }

    public void b(boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
    }

    public boolean isLazyLoad() {
        return lazyLoad;
    }
}
