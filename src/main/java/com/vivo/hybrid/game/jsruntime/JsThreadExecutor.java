/*
 * Posts a runnable to a JS thread, with a timer-delay flag.
 */
package com.vivo.hybrid.game.jsruntime;

public interface JsThreadExecutor {
    void runOnJsThread(Runnable runnable, boolean isTimerDelay);
}
