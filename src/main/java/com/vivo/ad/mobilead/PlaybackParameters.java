package com.vivo.ad.mobilead;

/**
 * The speed and pitch media is played at.
 */
public final class PlaybackParameters {

    public static final PlaybackParameters DEFAULT = new PlaybackParameters(1f, 1f);

    public final float speed;
    public final float pitch;
    private final int scaledUsPerMs;

    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
        this.scaledUsPerMs = Math.round(speed * 1000f);
    }

    /**
     * The media time in microseconds that passes in timeMs of playout at this speed.
     */
    public long getMediaTimeUsForPlayoutTimeMs(long timeMs) {
        return timeMs * scaledUsPerMs;
    }
}
