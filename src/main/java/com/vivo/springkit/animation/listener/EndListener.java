/*
 * Callback invoked when an animation ends, told whether it was canceled.
 */
package com.vivo.springkit.animation.listener;

public interface EndListener {
    void onEnd(boolean canceled);
}
