package com.vivo.playengine.engine.listener;

/**
 * Told when a change of resolution has taken effect.
 */
public interface OnDefinitionChangeCompleteListener {
}
