package com.vivo.playengine.engine.listener;

/**
 * Told of the engine's buffering progress.
 */
public interface OnPlayerBufferingUpdateListener {
}
