package com.vivo.videoeditorsdk.render;

import com.vivo.videoeditorsdk.videoeditor.MediaSample;

/**
 * Where the editor's rendered output goes: an encoder in export, the speaker in preview.
 */
public interface RenderStage {
    void initialize();

    /**
     * Hands a sample on; a negative result means it was not taken.
     */
    int write(MediaSample sample);

    /**
     * No more samples follow.
     */
    void signalInputEos();

    default void prepare(MediaSample sample) {
        write(sample);
    }

    /** Drops what was written and not yet played. */
    default void flush() {
    }

    default void stop() {
    }

    default void pause() {
    }

    /** The next sample is at timeMs. */
    default void rebase(int timeMs) {
    }
}
