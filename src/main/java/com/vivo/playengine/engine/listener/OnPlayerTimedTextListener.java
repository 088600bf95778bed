package com.vivo.playengine.engine.listener;

/**
 * Told of the timed text (subtitles) of the playing media.
 */
public interface OnPlayerTimedTextListener {
}
