package org.brivirel.common.utils;

import android.os.Handler;
import android.os.Looper;

/** The main thread: a(runnable, delayMillis) runs runnable on it after the delay. */
public class ai {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void a(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }
}
