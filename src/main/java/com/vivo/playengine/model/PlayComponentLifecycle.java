package com.vivo.playengine.model;

/**
 * A part of the play engine that follows its page's lifecycle; a part with nothing to do at a
 * step keeps the default.
 */
public interface PlayComponentLifecycle {
    default void pause() {
    }

    default void resume() {
    }

    default void destroy() {
    }
}
