/*
 * Receives countdown progress on each tick, with an enable flag, and a final completion call.
 */
package com.vivo.hybrid.game.dialog;

public interface CountdownCallback {
    void onTick(boolean enable, long countdown);

    void onFinish();
}
