/*
 * Keeps one application context for the SDK behind a read-write lock, so reads can run together
 * while a set runs alone. The static getters go through a singleton built on first use, and
 * getAppContext returns null until setAppContext has run.
 */
package com.vivo.mobilead.util;

import android.content.Context;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class AppContextHolder {
    private Context appContext;
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    private final Lock readLock = lock.readLock();
    private final Lock writeLock = lock.writeLock();

    public static void setAppContext(Context context) {
        getInstance().setContext(context);
    }

    public static Context getAppContext() {
        return getInstance().getContext();
    }

    public static AppContextHolder getInstance() {
        return ContextHolder.INSTANCE;
    }

    private AppContextHolder() {
    }

    public void setContext(Context context) {
        writeLock.lock();
        try {
            // Storing the application context rather than the passed one keeps an Activity from
            // being held; a null context throws here.
            appContext = context.getApplicationContext();
        } finally {
            writeLock.unlock();
        }
    }

    public Context getContext() {
        readLock.lock();
        try {
            return appContext;
        } finally {
            readLock.unlock();
        }
    }

    static class ContextHolder {
        public static AppContextHolder INSTANCE = new AppContextHolder();
    }
}
