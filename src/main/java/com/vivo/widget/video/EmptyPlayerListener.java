/*
 * A no-op IPlayerListener. Every callback has an empty body, including state and track changes,
 * buffering, errors, size changes, release and commands. An instance can be passed wherever a
 * listener is required, and every player notification is discarded.
 */
package com.vivo.widget.video;

import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.player.base.IPlayerListener;

import java.util.Map;

public class EmptyPlayerListener implements IPlayerListener {
    @Override
    public void onStateChanged(Constants.PlayerState playerState) {

    }

    @Override
    public void onTrackChanged(int track) {

    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onBufferingSpeedUpdate(long speed) {

    }

    @Override
    public void onError(int code, String message, Map<String, Object> extras) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height) {

    }

    @Override
    public void onReleased() {

    }

    @Override
    public void onCmd(Constants.PlayCMD playCMD) {

    }
}
