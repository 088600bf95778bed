package com.vivo.videoeditorsdk.clip;

import com.vivo.videoeditorsdk.videoeditor.MediaSample;

/**
 * An overlay that plays a video, whose sound is mixed into the timeline's audio.
 */
public abstract class VideoOverlay extends OverlayBase {

    /**
     * Mixes the overlay's audio at playtime into sample: -1 when it is not ready yet.
     */
    public abstract int mixAudio(int playtime, MediaSample sample);

    public abstract void clearAudioCache();
}
