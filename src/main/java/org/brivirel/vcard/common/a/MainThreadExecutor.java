package org.brivirel.vcard.common.a;

import android.os.Handler;
import android.os.Looper;

/**
 * The card runtime's main-thread executor, as the platform's card widgets call it: submit(task)
 * runs the task on the main thread and gives the future that can cancel it before it runs.
 */
public class MainThreadExecutor {
    private static final MainThreadExecutor UI = new MainThreadExecutor();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MainThreadExecutor getInstance() {
        return UI;
    }

    public MainThreadTask submit(Runnable task) {
        MainThreadTask future = new MainThreadTask(handler, task);
        handler.post(future);
        return future;
    }
}
