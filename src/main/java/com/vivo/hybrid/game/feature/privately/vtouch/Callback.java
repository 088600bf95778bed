/*
 * Listener interface through which VTouchManagerProxy hands back a VTouch result string.
 */
package com.vivo.hybrid.game.feature.privately.vtouch;

public interface Callback {

    void vTouchCallback(String result);
}
