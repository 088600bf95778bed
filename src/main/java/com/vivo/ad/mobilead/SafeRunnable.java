/*
 * Runs subclass work through safelyRun, catching and discarding every Throwable so run never
 * fails.
 */
package com.vivo.ad.mobilead;

/**
 * 安全执行的runnable
 */
public abstract class SafeRunnable implements Runnable {

    public static final String TAG = "SafeRunnable";

    @Override
    public void run() {
        try {
            safelyRun();
        } catch (Throwable e) {
        }
    }

    public abstract void safelyRun();
}
