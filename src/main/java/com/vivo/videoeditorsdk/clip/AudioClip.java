package com.vivo.videoeditorsdk.clip;

/**
 * The audio of a media file, played as background music.
 */
public class AudioClip extends MediaClip {
    float playbackSpeed = 1.0f;

    public AudioClip(String filePath) {
        super(filePath);
        videoEnabled = false;
    }

    public void setPlaybackSpeed(float playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
    }
}
