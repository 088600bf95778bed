package com.vivo.proxy.system;

import android.content.Context;

/**
 * Holds the application context that the http dns part was set up with.
 */
public final class ContextHolder {
    private static volatile Context sContext;

    private ContextHolder() {
    }

    public static void setContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    /**
     * Null until setContext has been called.
     */
    public static Context getContext() {
        return sContext;
    }
}
