package org.brivirel.common.b;

import org.brivirel.common.executors.BackgroundExecutor;

/**
 * The runtime's executors under the names of the platform code: a the background pool, c io,
 * d the main thread, e one ordered thread (tasks run one after another), f the background pool.
 */
public class e_2 {

    private static final h BACKGROUND = new h(BackgroundExecutor.background());
    private static final h IO = new h(BackgroundExecutor.io());
    private static final h UI = new h(BackgroundExecutor.ui());
    private static final h SINGLE = new h(BackgroundExecutor.single());

    public static h a() {
        return BACKGROUND;
    }

    public static h c() {
        return IO;
    }

    public static h d() {
        return UI;
    }

    public static h e() {
        return SINGLE;
    }

    public static h f() {
        return BACKGROUND;
    }
}
