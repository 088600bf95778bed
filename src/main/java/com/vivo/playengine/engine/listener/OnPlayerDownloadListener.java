package com.vivo.playengine.engine.listener;

/**
 * Told of a play model being downloaded for offline play.
 */
public interface OnPlayerDownloadListener {
}
