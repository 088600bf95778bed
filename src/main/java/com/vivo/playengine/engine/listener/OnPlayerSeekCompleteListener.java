package com.vivo.playengine.engine.listener;

/**
 * Told when a seek of the engine has landed.
 */
public interface OnPlayerSeekCompleteListener {
}
