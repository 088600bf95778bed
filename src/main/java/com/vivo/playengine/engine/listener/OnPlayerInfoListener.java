package com.vivo.playengine.engine.listener;

/**
 * Told of the engine's info events.
 */
public interface OnPlayerInfoListener {
}
