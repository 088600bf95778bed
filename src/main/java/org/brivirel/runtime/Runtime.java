package org.brivirel.runtime;

import android.content.Context;

/**
 * The process-wide runtime state: the application context the platform runs in (set by e when the
 * application starts) and whether the runtime loads lazily (b). l() and getInstance() return the
 * one instance; m() and getContext() the context.
 */
public class Runtime {

    private static final Runtime INSTANCE = new Runtime();

    private volatile Context context;
    private volatile boolean lazyLoad;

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

    public void b(boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
    }

    public boolean isLazyLoad() {
        return lazyLoad;
    }
}
