/*
 * Reads a device power status by reflection on PowerManager and reacts when it changes. The
 * constructor caches the current value. isInLastMode takes a fresh reading without disturbing that
 * cache. registerLastModeListener installs a callback that compares each new value with the cached
 * one. Only a change into status 1 does more than log: it kills all hybrid processes. Because the
 * listener works from the shared cached status, its transitions depend on that cache starting from
 * a real reading.
 */
package com.vivo.hybrid.main.lastmode;

import android.content.Context;
import android.os.Build;
import android.os.OnLastModeStatusListener;
import android.os.PowerManager;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.util.PlatformProcessUtils;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;

public class LastModeAdapter {
    private final Context context;
    /**
     * Cached status. -1 means unknown or unreadable, and makes the listener skip transition
     * handling on its next callback.
     */
    private int lastModeStatus = -1;
    private static LastModeAdapter instance;

    private LastModeAdapter(Context context) {
        // Keeps the application context, so this process-wide singleton holds no Activity.
        this.context = context.getApplicationContext();
        updateLastModeStatus();
    }

    /**
     * Synchronized so that concurrent first calls create a single instance. The context passed on
     * later calls is ignored.
     */
    public synchronized static LastModeAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new LastModeAdapter(context);
        }
        return instance;
    }

    public void updateLastModeStatus() {
        int realStatus = -1;
        // Only API 29 and above are queried. Earlier versions leave the status at -1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            PowerManager powerManager = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
            int status = -1;
            try {
                // The getter is looked up by reflection. If it is absent, throws, or returns
                // something that is not an Integer, the exception is logged and status stays -1.
                Method method = powerManager.getClass().getMethod("getLastModeStatus");
                if(method != null) {
                    Object result = method.invoke(powerManager);
                    if(result != null) {
                        status = (int) result;
                    }
                }
            } catch (Exception e) {
                Logger.warn("LastModeAdapter", "updateLastModeStatus err: " + e.getMessage());
            }
            // Readings outside -1..2 are discarded; for example, a reading of 5 is stored as -1.
            if (status >= -1 && status <= 2) {
                realStatus = status;
            }
        }
        lastModeStatus = realStatus;
        Logger.info("LastModeAdapter", "updateLastModeStatus = " + realStatus);
    }

    public boolean isInLastMode(){
        // Saves the cache and restores it afterwards, so this fresh reading does not change the
        // previous value the listener compares against.
        int cachedStatus = lastModeStatus;
        updateLastModeStatus();
        boolean inLastMode = lastModeStatus == 1;
        lastModeStatus = cachedStatus;
        return inLastMode;
    }

    public void registerLastModeListener() {
        Logger.info("LastModeAdapter", "registerLastModeListener");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            PowerManager powerManager = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));

            try {
                // getDeclaredMethod finds only methods declared on the runtime class itself. Any
                // failure is logged and no listener is registered.
                Method method = powerManager.getClass().getDeclaredMethod("addLastModeStatusListener", Executor.class, OnLastModeStatusListener.class);
                method.invoke(powerManager, context.getMainExecutor(), new OnLastModeStatusListener() {
                    @Override
                    public void onLastModeStatusChanged(int newStatus, int keepState) {
                        Logger.debug("LastModeAdapter", "onLastModeStatusChanged:  " + lastModeStatus + " -> " + newStatus + ", keepTime = " + keepState);

                        // When the previous value is unknown, no transition fires; for example, -1
                        // -> 1 only records 1. Any value -> 1 enters, 1 -> 0 quits and 0 -> 2 is
                        // entering. Other changes, such as 2 -> 0 or 1 -> 2, only update the
                        // cache.
                        if (lastModeStatus != -1) {
                            if (lastModeStatus != 1 && newStatus == 1) {
                                onEnterIntoLastMode();
                            } else if (lastModeStatus == 1 && newStatus == 0) {
                                onQuitLastMode();
                            } else if (lastModeStatus == 0 && newStatus == 2) {
                                onEnteringLastMode();
                            }

                        }
                        // Runs on every callback, including callbacks whose transition is ignored.
                        lastModeStatus = newStatus;
                    }
                });
            } catch (Exception e) {
                Logger.error("LastModeAdapter", "registerLastModeListener err: ", e);
            }
        }
    }

    private void onEnteringLastMode() {
        Logger.info("LastModeAdapter", "onEnteringLastMode");
    }

    private void onQuitLastMode() {
        Logger.info("LastModeAdapter", "onQuitLastMode");
    }

    private void onEnterIntoLastMode() {
        Logger.info("LastModeAdapter", "onEnterIntoLastMode");
        PlatformProcessUtils.killAllHybridProcessSafely(context);
    }
}
