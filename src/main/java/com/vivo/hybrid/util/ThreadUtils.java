package com.vivo.hybrid.util;

import com.vivo.hybrid.common.util.ThreadUtils2;

/** Posts work to the main thread. */
public class ThreadUtils {
    public static void postToMainThread(Runnable runnable) {
        ThreadUtils2.post(runnable);
    }
}
