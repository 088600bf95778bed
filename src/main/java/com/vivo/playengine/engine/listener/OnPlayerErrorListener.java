package com.vivo.playengine.engine.listener;

/**
 * Told of the engine's playback errors.
 */
public interface OnPlayerErrorListener {
}
