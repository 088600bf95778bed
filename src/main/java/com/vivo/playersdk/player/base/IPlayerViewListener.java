package com.vivo.playersdk.player.base;

import com.vivo.playersdk.common.Constants;

/**
 * Playback events the player's views listen to.
 */
public interface IPlayerViewListener {
    void onStateChanged(Constants.PlayerState playerState);

    void onVideoSizeChanged(int width, int height, int textureWidth, float scaleFactorY);

    void onError(int code, String message);

    void onBufferingUpdate(int percent);

    void onBufferingSpeedUpdate(long speed);

    void onCmd(Constants.PlayCMD playCMD);

    void onReleased();
}
