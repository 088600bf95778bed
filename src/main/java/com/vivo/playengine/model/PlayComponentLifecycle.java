package com.vivo.playengine.model;

/**
 * A part of the play engine that follows its page's lifecycle.
 */
public interface PlayComponentLifecycle {
    void pause();

    void resume();

    void destroy();
}
