package org.brivirel.vcard.common.executors;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The card runtime's executors: getInstance() runs tasks on a shared pool of worker threads,
 * ui() on the main thread.
 */
public class TaskExecutor implements Executor {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private static final TaskExecutor BACKGROUND = new TaskExecutor(createPool());
    private static final TaskExecutor UI = new TaskExecutor(new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    });

    private final Executor executor;

    private TaskExecutor(Executor executor) {
        this.executor = executor;
    }

    private static Executor createPool() {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(CPU_COUNT + 1, CPU_COUNT * 2 + 1, 30L,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    public static TaskExecutor getInstance() {
        return BACKGROUND;
    }

    /**
     * One background thread with a looper, in order: what runs there may make handlers (a card's
     * mock activity is built on it).
     */
    public static TaskExecutor background() {
        return LOOPER_BACKGROUND;
    }

    private static final TaskExecutor LOOPER_BACKGROUND = new TaskExecutor(new Executor() {
        private Handler handler;

        @Override
        public synchronized void execute(Runnable command) {
            if (handler == null) {
                HandlerThread thread = new HandlerThread("CardBackground");
                thread.start();
                handler = new Handler(thread.getLooper());
            }
            handler.post(command);
        }
    });

    public static TaskExecutor ui() {
        return UI;
    }

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }

    public void execute(final TaskCallback task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = task.doInBackground();
                UI.execute(new Runnable() {
                    @Override
                    public void run() {
                        task.onPostExecute(result);
                    }
                });
            }
        });
    }

    /** The same as execute(TaskCallback). */
    public void executeTask(TaskCallback task) {
        execute(task);
    }

    /** Runs the command on these threads once the delay (ms) has passed. */
    public void executeDelayed(final Runnable command, long delay) {
        DELAY_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                execute(command);
            }
        }, delay);
    }

    private static final Handler DELAY_HANDLER = new Handler(Looper.getMainLooper());
}
