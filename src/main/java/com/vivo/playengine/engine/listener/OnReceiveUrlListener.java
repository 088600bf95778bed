package com.vivo.playengine.engine.listener;

/**
 * Told of the play URL an engine resolved for a play model.
 */
public interface OnReceiveUrlListener {
}
