/*
 * Adds autoplay, buffering, play and controls-visibility operations to the video player interface.
 * BaseVideoPlayer and VideoControlWrapper implement it.
 */
package org.dornetor.vivo.video;

import org.dornetor.widgets.video.VideoPlayerInterface;

public interface VideoControl extends VideoPlayerInterface {
    void setAutoPlay(boolean autoPlay);
    void setBufferEnabled(boolean muted);
    void play();
    void setControlsVisible(boolean controlsVisible);
}
