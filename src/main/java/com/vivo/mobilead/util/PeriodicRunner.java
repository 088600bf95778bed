/*
 * Runs a task repeatedly on the Looper given to the constructor, posting one tick at a time
 * through a Handler. The start delay also becomes the interval between runs, and stop ends the
 * chain.
 */
package com.vivo.mobilead.util;

import android.os.Handler;
import android.os.Looper;

import com.vivo.ad.mobilead.SafeRunnable;

public class PeriodicRunner {

    private Handler handler;
    private long intervalMillis = 1000;
    private boolean stopped;
    private Runnable task;
    private Runnable tickRunnable = new SafeRunnable() {
        @Override
        public void safelyRun() {
            // Checked before the task, so a tick that runs after stop does nothing and posts
            // nothing.
            if (stopped) {
                // 判断如果已经stop了，不再执行下一个
                return;
            }
            if (task != null) {
                task.run();
            }
            // The next tick is posted only after the task returns, so each interval is counted
            // from the end of a run.
            handler.postDelayed(tickRunnable, intervalMillis);
        }
    };

    public PeriodicRunner(Looper looper) {
        handler = new Handler(looper);
    }

    public void start(Runnable task, long startDelayMillis){
        // A negative delay schedules nothing. stopped is never reset, so start after stop posts
        // one tick that returns at once.
        if (startDelayMillis < 0) {
            return;
        }
        intervalMillis = startDelayMillis;
        this.task = task;
        handler.postDelayed(tickRunnable, startDelayMillis);
    }

    public void stop() {
        stopped = true;
        handler.removeCallbacks(tickRunnable);
    }
}
