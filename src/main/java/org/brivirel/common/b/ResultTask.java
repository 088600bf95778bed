package org.brivirel.common.b;

import org.brivirel.common.executors.BackgroundExecutor;

/**
 * A task handed to one of the runtime's executors (PlatformExecutors): compute() does the work
 * where the executor runs it, and onResult(result) then gets its result on the main thread.
 */
public abstract class ResultTask<T> implements Runnable {

    protected abstract T compute();

    protected abstract void onResult(T result);

    @Override
    public final void run() {
        final T result = compute();
        BackgroundExecutor.ui().execute(new Runnable() {
            @Override
            public void run() {
                onResult(result);
            }
        });
    }
}
