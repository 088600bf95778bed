package com.vivo.playengine.engine.listener;

/**
 * Decides the seeks of an engine in its owner's place.
 */
public interface SeekDelegate {
}
