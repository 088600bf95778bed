package org.brivirel.common.b;

import org.brivirel.common.executors.BackgroundExecutor;

/**
 * The runtime's executors of the platform code: background() the background pool, io(), ui() the
 * main thread, single() one ordered thread (tasks run one after another), defaultExecutor() the
 * background pool.
 */
public class PlatformExecutors {

    private static final RuntimeExecutor BACKGROUND = new RuntimeExecutor(BackgroundExecutor.background());
    private static final RuntimeExecutor IO = new RuntimeExecutor(BackgroundExecutor.io());
    private static final RuntimeExecutor UI = new RuntimeExecutor(BackgroundExecutor.ui());
    private static final RuntimeExecutor SINGLE = new RuntimeExecutor(BackgroundExecutor.single());

    public static RuntimeExecutor background() {
        return BACKGROUND;
    }

    public static RuntimeExecutor io() {
        return IO;
    }

    public static RuntimeExecutor ui() {
        return UI;
    }

    public static RuntimeExecutor single() {
        return SINGLE;
    }

    public static RuntimeExecutor defaultExecutor() {
        return BACKGROUND;
    }
}
