package com.vivo.playersdk.player.base;

import com.vivo.playersdk.common.Constants;

import java.util.Map;

/**
 * Playback events a player's owner listens to.
 */
public interface IPlayerListener {
    void onStateChanged(Constants.PlayerState playerState);

    void onVideoSizeChanged(int width, int height);

    void onError(int code, String message, Map<String, Object> extras);

    void onBufferingUpdate(int percent);

    void onBufferingSpeedUpdate(long speed);

    void onTrackChanged(int track);

    void onCmd(Constants.PlayCMD playCMD);

    void onReleased();
}
