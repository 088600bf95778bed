package com.vivo.ad.mobilead;

/**
 * A clock that gives the media position and the speed media plays at.
 */
public interface MediaClock {

    long getPositionUs();

    PlaybackParameters setPlaybackParameters(PlaybackParameters playbackParameters);

    PlaybackParameters getPlaybackParameters();
}
