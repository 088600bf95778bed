package org.brivirel.widgets.video.a;

/** Hands out the video player manager. */
public interface PlayerManagerFactory {
    PlayerManager getPlayerManager();
}
