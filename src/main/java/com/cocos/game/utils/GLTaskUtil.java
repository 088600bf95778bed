/*
 * Runs tasks on the JS thread, holding them in a queue while the game is paused and replaying them
 * in order on resume. One lazily created instance is shared. onPause sets the paused flag unless
 * the runtime should keep running in the background. onResume clears the flag and drains the queue
 * from a background executor.
 */
package com.cocos.game.utils;

import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.logging.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GLTaskUtil {
    private static final String TAG = "GLTaskUtil";

    private static GLTaskUtil _instance;
    private volatile boolean mIsPaused = false;
    public static final int TASK_MAX_LIMIT = 10000;
    private List<Runnable> mTasks = new CopyOnWriteArrayList<>();


    private GLTaskUtil() {

    }

    public static GLTaskUtil getInstance() {
        if (_instance == null) {
            _instance = new GLTaskUtil();
        }
        return _instance;
    }

    public void executeTask(final Runnable task) {
        if (task == null)
            return;
        try {
            if (!mIsPaused) {
                GameRuntime.getInstance().runOnJsThread(task);
            } else {
                // The queue is bounded: a task arriving when more than 10000 are queued first
                // pushes the oldest one to the JS thread right away instead of dropping it. Size
                // 10001 drops to 10000 and then returns to 10001, so the queue never grows past
                // 10001.
                if (mTasks.size() > TASK_MAX_LIMIT) {
                    final Runnable t = mTasks.remove(0);
                    GameRuntime.getInstance().runOnJsThread(new Runnable() {
                        @Override
                        public void run() {
                            t.run();
                        }
                    });
                }
                mTasks.add(task);
            }
        } catch (OutOfMemoryError e) {
            // On out-of-memory, all queued tasks are discarded rather than run.
            LogUtils.logWtf(TAG, "OutOfMemoryError failed!");
            mTasks.clear();
            System.gc();
            System.runFinalization();
        } catch (Exception e) {
            LogUtils.logWtf(TAG, "executeTask failed!");
        }
    }

    private void _resumeTask() {
        if (ListUtils.isEmpty(mTasks))
            return;
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                // Without an activity, the queue is left untouched for a later resume.
                if (GameRuntime.getInstance().getActivity() == null)
                    return;
                try {
                    // The copy-on-write list iterates over a snapshot, so removing items inside
                    // the loop is allowed, and tasks are posted in the order they were queued.
                    for (final Runnable task : mTasks) {
                        GameRuntime.getInstance().runOnJsThread(new Runnable() {
                            @Override
                            public void run() {
                                task.run();
                            }
                        });
                        // The task is removed after it is posted. remove(Object) drops the first
                        // equal entry.
                        mTasks.remove(task);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public void onPause() {
        if (GameRuntime.getInstance().shouldBackRunning())
            return;
        mIsPaused = true;
    }

    public void onResume() {
        mIsPaused = false;
        _resumeTask();
    }
}
