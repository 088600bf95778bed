/*
 * Static holder for one ValueSource and one Releasable; releaseCurrent calls release only when a
 * Releasable is set.
 */
package com.vivo.hybrid.game.hooks;

public class HookRegistry {
    private static ValueSource provider;
    private static Releasable releasable;

    public static ValueSource getProvider() {
        return provider;
    }

    public static void releaseCurrent() {
        if (null != releasable) {
            releasable.release();
        }
    }
}
