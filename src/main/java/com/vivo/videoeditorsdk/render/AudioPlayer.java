package com.vivo.videoeditorsdk.render;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.vivo.videoeditorsdk.util.Logger;
import com.vivo.videoeditorsdk.videoeditor.MediaSample;
import com.vivo.videoeditorsdk.videoeditor.ValueProvider;

import java.nio.ByteBuffer;

/**
 * Plays the preview's 16-bit PCM on an AudioTrack and is the preview's clock: getValue() is the
 * time in ms of the sample being heard.
 */
public class AudioPlayer implements RenderStage, ValueProvider {
    private static final String TAG = "AudioPlayer";
    private int channelCount = 2;
    private int sampleRate = 44100;
    private AudioTrack track;
    private int baseMs;
    private long framesAtBase;

    public void configure(int channelCount, int sampleRate) {
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
    }

    @Override
    public synchronized void initialize() {
        if (track != null) {
            return;
        }
        int channelMask = channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelMask,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 4096), AudioTrack.MODE_STREAM);
        track.play();
        framesAtBase = 0;
    }

    @Override
    public synchronized int write(MediaSample sample) {
        if (track == null || sample == null || sample.size <= 0) {
            return -1;
        }
        if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            track.play();
        }
        ByteBuffer buffer = (ByteBuffer) sample.buffer;
        return track.write(buffer.array(), 0, sample.size);
    }

    @Override
    public synchronized void signalInputEos() {
        Logger.info(TAG, "audio eos");
    }

    @Override
    public synchronized void flush() {
        if (track != null) {
            track.pause();
            track.flush();
            framesAtBase = track.getPlaybackHeadPosition() & 0xffffffffL;
        }
    }

    @Override
    public synchronized void stop() {
        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }
    }

    @Override
    public synchronized void pause() {
        if (track != null) {
            track.pause();
        }
    }

    @Override
    public synchronized void rebase(int timeMs) {
        baseMs = timeMs;
        framesAtBase = track != null ? track.getPlaybackHeadPosition() & 0xffffffffL : 0;
    }

    @Override
    public synchronized int getValue() {
        if (track == null) {
            return baseMs;
        }
        long frames = (track.getPlaybackHeadPosition() & 0xffffffffL) - framesAtBase;
        return baseMs + (int) (frames * 1000 / sampleRate);
    }
}
