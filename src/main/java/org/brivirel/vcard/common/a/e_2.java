package org.brivirel.vcard.common.a;

import android.os.Handler;
import android.os.Looper;

/**
 * The card runtime's main-thread executor under its short name, as the platform's card widgets
 * call it: d() is the executor, a(task) runs the task on the main thread and gives the future
 * that can cancel it before it runs.
 */
public class e_2 {
    private static final e_2 UI = new e_2();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static e_2 d() {
        return UI;
    }

    public f_2 a(Runnable task) {
        f_2 future = new f_2(handler, task);
        handler.post(future);
        return future;
    }
}
