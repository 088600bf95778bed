/*
 * Adds to VideoPlayer the mute, buffer, preload and controller-visibility calls that
 * VideoPlayerProxy records and replays.
 */
package com.vivo.widget.video;

import org.brivirel.widgets.video.VideoPlayer;

public interface VideoStateListener extends VideoPlayer {
    public void setMuted(boolean muted);

    public void setBufferEnabled(boolean autoplay);

    public void preLoad();

    public void setControllerVisibility(boolean controllerVisible);
}
