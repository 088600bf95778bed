/*
 * Holds VideoControl settings for a player that may not be attached yet. Each setter stores its
 * value and forwards it when a player exists, and onAttached replays all stored values onto a
 * newly attached player.
 */
package org.dornetor.vivo.video;

import org.dornetor.widgets.video.VideoPlayerImpl;

public class VideoControlWrapper extends VideoPlayerImpl<VideoControl> implements VideoControl {
    private boolean autoPlay;
    /**
     * Starts as true and is forwarded as setBufferEnabled's argument.
     */
    private boolean muted = true;
    private boolean controlsVisible;
    private boolean playRequested;

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (player != null) {
            player.setAutoPlay(autoPlay);
        }
    }

    @Override
    public void setBufferEnabled(boolean muted) {
        this.muted = muted;
        if (player != null) {
            player.setBufferEnabled(muted);
        }
    }

    @Override
    public void play() {
        // Attaches a player on demand. playRequested holds the request only until a player is
        // attached and has started playback.
        if (player == null) {
            attachPlayer();
        }
        // If attachPlayer leaves player null, playRequested becomes true and onAttached starts
        // playback later. If a player is attached, the flag is false and play runs at once.
        playRequested = player == null;
        if (player != null) {
            player.play();
        }
    }

    @Override
    public void setControlsVisible(boolean controlsVisible) {
        this.controlsVisible = controlsVisible;
        if (player != null) {
            player.setControlsVisible(controlsVisible);
        }
    }

    // replays the stored settings onto the newly attached player
    @Override
    protected void onAttached() {
        super.onAttached();
        player.setAutoPlay(autoPlay);
        player.setBufferEnabled(muted);
        player.setControlsVisible(controlsVisible);
        // The flag is cleared before play so a pending request is replayed only once.
        if (playRequested) {
            playRequested = false;
            player.play();
        }
    }
}
