/*
 * Callback that receives a failure as an exception.
 */
package com.vivo.hybrid.game.jsruntime;

public interface ErrorCallback {
    void onError(Exception e);
}
