package org.brivirel.common.b;

import org.brivirel.common.executors.BackgroundExecutor;

/**
 * A task handed to one of the runtime's executors (e_2): b() does the work where the executor
 * runs it, and a(result) then gets its result on the main thread.
 */
public abstract class a_2<T> implements Runnable {

    protected abstract T b();

    protected abstract void a(T result);

    @Override
    public final void run() {
        final T result = b();
        BackgroundExecutor.ui().execute(new Runnable() {
            @Override
            public void run() {
                a(result);
            }
        });
    }
}
