/*
 * Keeps one lazily created instance whose runnable, once scheduled, kills the current process
 * after one minute on MainThread unless cancel() runs first. schedule() removes any pending post
 * before posting again, so repeated calls restart the 60-second countdown rather than queue
 * several kills.
 */
package com.vivo.hybrid.game.utils;

import android.os.Process;

import com.vivo.hybrid.game.runtime.brivirel.tm.CallbackRunnable;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;

public class TaskCleanupScheduler implements CallbackRunnable.Callback {
    private static TaskCleanupScheduler instance;
    /**
     * This field is static but is assigned in the private constructor, so it is set only once the
     * first getInstance() call creates the instance; cancel and schedule rely on that.
     */
    private static Runnable cleanupTask;

    public static synchronized TaskCleanupScheduler getInstance() {
        if (instance == null) {
            instance = new TaskCleanupScheduler();
        }
        return instance;
    }

    private TaskCleanupScheduler() {
        this.cleanupTask = new CallbackRunnable(this);
    }

    @Override
    public void callback() {
        ProcessUtils2.killProcess(Process.myPid());
    }

    public void cancel() {
        MainThread.removeCallbacks(cleanupTask);
    }

    public void schedule() {
        cancel();
        MainThread.postDelayed(cleanupTask, 60 * 1000L);
    }
}
