package com.vivo.playengine.preload.v2;

/**
 * Told of the progress of a preload task.
 */
public interface TaskProgressListener {
}
