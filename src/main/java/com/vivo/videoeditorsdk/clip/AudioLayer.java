package com.vivo.videoeditorsdk.clip;

import com.vivo.videoeditorsdk.media.AudioEditor;
import com.vivo.videoeditorsdk.videoeditor.MediaSample;

import java.nio.ByteBuffer;

/**
 * The background music of a project: an audio clip mixed into the timeline's audio.
 */
public class AudioLayer {
    private AudioClip clip;
    private MediaSample pendingFrame;
    private boolean started;

    public void setClip(AudioClip clip) {
        this.clip = clip;
    }

    public void prepare() {
        if (clip != null) {
            clip.onPrepared();
        }
    }

    public void start() {
        prepare();
        started = true;
    }

    public void seekTo(int timeMs) {
        pendingFrame = null;
        if (clip != null) {
            clip.seekTo(timeMs);
        }
    }

    /**
     * Seeks and reports this layer to the callback once there.
     */
    public void seekWithCallback(int timeMs, BaseClip.Callback callback) {
        seekTo(timeMs);
        if (callback != null) {
            callback.onResult(this);
        }
    }

    public int getDuration() {
        return clip != null ? clip.getDuration() : 0;
    }

    /**
     * Mixes the music's next samples into sample: 0 when mixed, 1 at the end of the music, -1
     * when its audio is not ready yet (the caller retries; the fetched frame is kept until
     * reset()).
     */
    public int fillAudioFrame(int playtime, MediaSample sample) {
        if (!started || clip == null) {
            return -1;
        }
        if (pendingFrame == null) {
            MediaSample frame = clip.getFrame(sample.sampleCount, 20);
            if (frame == null) {
                return -1;
            }
            pendingFrame = frame;
        }
        if (pendingFrame.size > 0) {
            byte[] target = ((ByteBuffer) sample.buffer).array();
            byte[] data = ((ByteBuffer) pendingFrame.buffer).array();
            AudioEditor.mixDataWithVolume(target, 1.0f, data, clip.getVolume(), Math.min(pendingFrame.size, target.length));
        }
        return (pendingFrame.flags & 4) != 0 ? 1 : 0;
    }

    /**
     * Forgets the frame mixed last, so the next fill reads on.
     */
    public void reset() {
        pendingFrame = null;
    }

    /**
     * Stops mixing until started again.
     */
    public void stop() {
        started = false;
        pendingFrame = null;
    }

    public void release() {
        stop();
        if (clip != null) {
            clip.release();
            clip = null;
        }
    }
}
