/*
 * Runs a drama category request on the task executor and blocks for up to five seconds waiting on
 * it. On a timeout, an interruption or a failure of the wait, it first marks itself timed out,
 * then cancels the request and reports error 40213 with a network-check message through the
 * service.
 */
package com.vivo.mobilead.unified.dj;

import com.vivo.ad.mobilead.AdRequestTasks;
import com.vivo.ad.mobilead.DJCategoryParser;
import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.mobilead.TaskExecutor;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

class DramaCategoryRequestTask extends SafeRunnable {

    final VivoDJServiceImpl outer;
    final IVivoDJService.IVDJDramaCallback callback;
    /**
     * Volatile because DramaCategoryCallback reads it on another thread, where it drops a result
     * that arrives after the timeout error was sent.
     */
    volatile boolean timedOut;

    DramaCategoryRequestTask(VivoDJServiceImpl vivoDJService, IVivoDJService.IVDJDramaCallback callback) {
        this.outer = vivoDJService;
        this.callback = callback;
    }

    @Override
    public void safelyRun() {
        Future<?> future = TaskExecutor.submit(new AdRequestTasks.GenericRequestTask(new DramaCategoryCallback(this), new DJCategoryParser()));
        try {
            // The value is discarded: the result reaches the caller through DramaCategoryCallback,
            // not through this future.
            future.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            timedOut = true;
            future.cancel(true);
            outer.notifyError(40213, "请求耗费时间太长，请检查网络状态是否良好", callback);
        }
    }
}
