/*
 * Gives every callback of the player SDK listener an empty body, so users override only what they
 * need, as UnitedVideoPlayer does for state changes.
 */
package org.dornetor.vivo.video;

import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.player.base.IPlayerListener;

import java.util.Map;

public class PlayerListenerAdapter implements IPlayerListener {
    @Override
    public void onCmd(Constants.PlayCMD playCMD) {}

    @Override
    public void onStateChanged(Constants.PlayerState playerState) {}

    @Override
    public void onError(int code, String message, Map<String, Object> map) {}

    @Override
    public void onBufferingUpdate(int percent) {}

    @Override
    public void onBufferingSpeedUpdate(long speed) {}

    @Override
    public void onVideoSizeChanged(int width, int height) {}

    @Override
    public void onTrackChanged(int track) {}

    @Override
    public void onReleased() {}
}
