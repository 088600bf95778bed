package com.vivo.hybrid.game.runtime.platform.utils;

import android.os.Process;

import com.vivo.logging.LogUtils;

/**
 * The game process's uncaught-exception handler: the crash is logged, then handed on to the
 * handler that was in place before, or the process ends when there was none.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";

    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    public CrashHandler() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        LogUtils.logError(TAG, "uncaught exception in thread " + thread.getName(), throwable);
        if (mDefaultHandler != null && mDefaultHandler != this) {
            mDefaultHandler.uncaughtException(thread, throwable);
        } else {
            Process.killProcess(Process.myPid());
            System.exit(10);
        }
    }
}
