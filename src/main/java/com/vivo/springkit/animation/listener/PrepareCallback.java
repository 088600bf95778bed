/*
 * Callback interface with one no-argument method, onPrepare, returning nothing.
 */
package com.vivo.springkit.animation.listener;

public interface PrepareCallback {
    void onPrepare();
}
