package com.vivo.playengine.engine.listener;

/**
 * Told when the size of the playing video changes.
 */
public interface OnPlayerVideoSizeChangedListener {
}
