/*
 * Runs script strings and object-function calls through JNI and picks the thread for each call.
 * Timer-delayed calls, game-card mode and offscreen rendering go to the injected JsThreadExecutor,
 * always with the flag false. Other calls are queued as GL tasks.
 */
package com.vivo.hybrid.game.jsruntime;

import com.cocos.game.JNI;
import com.cocos.game.utils.GLTaskUtil;

public class ScriptExecutor {
    private JsThreadExecutor jsThreadExecutor;
    /**
     * Static, so it is shared across instances. GL tasks check it when they run, so a task that
     * runs before it is set does nothing.
     */
    public static boolean scriptReady = false;
    public ScriptExecutor(JsThreadExecutor jsThreadExecutor) {
        this.jsThreadExecutor = jsThreadExecutor;
    }

    public void executeScript(final String script, boolean isTimerDelay) {
        if (isTimerDelay || GameRuntime.getInstance().isGameCard() || GameRuntime.getInstance().isOffscreenRenderMode()) {
            jsThreadExecutor.runOnJsThread(new Runnable() {
                @Override
                public void run() {
                    JNI.executeVoidScript(script);
                }
            }, false);
        } else {
            GLTaskUtil.getInstance().executeTask(new Runnable() {
                @Override
                public void run() {
                    if (!scriptReady){
                        return;
                    }
                    JNI.executeVoidScript(script);
                }
            });
        }
    }

    public void executeObjectFunction(final String script, boolean isTimerDelay, final ParamsObject params) {
        if (isTimerDelay || GameRuntime.getInstance().isGameCard() || GameRuntime.getInstance().isOffscreenRenderMode()) {
            jsThreadExecutor.runOnJsThread(new Runnable() {
                @Override
                public void run() {
                    JNI.executeVoidObjectFunction(script, params);
                }
            }, false);
        } else {
            GLTaskUtil.getInstance().executeTask(new Runnable() {
                @Override
                public void run() {
                    if (!scriptReady){
                        return;
                    }
                    JNI.executeVoidObjectFunction(script, params);
                }
            });
        }
    }

    /**
     * Unlike the two execute methods, this forwards the caller's isTimerDelay flag unchanged.
     */
    void runOnJsThread(Runnable runnable, boolean isTimerDelay) {
        jsThreadExecutor.runOnJsThread(runnable, isTimerDelay);
    }
}
