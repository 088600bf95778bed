package com.vivo.hybrid.common.utils;

import android.content.Context;

import com.vivo.hybrid.common.HybridContext;

/**
 * The application context of the running process: the application that HybridContext holds.
 */
public class ContextHolder {

    private ContextHolder() {
    }

    /**
     * Null until the process's application has set HybridContext.
     */
    public static Context get() {
        return HybridContext.getApplication();
    }
}
