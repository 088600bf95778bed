package com.vivo.playengine.engine.listener;

/**
 * Told of the engine's report events.
 */
public interface ReportEventListener {
}
