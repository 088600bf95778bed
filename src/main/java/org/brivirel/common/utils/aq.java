package org.brivirel.common.utils;

/** ThreadUtils2 under the names of the platform code: a posts to the main thread, b is on it. */
public class aq {

    public static void a(Runnable r) {
        ThreadUtils2.runOnUiThread(r);
    }

    public static void a(Runnable r, long delayMillis) {
        ThreadUtils2.postDelayed(r, delayMillis);
    }

    public static boolean b() {
        return ThreadUtils2.isMainThread();
    }
}
