/*
 * Wraps one BasePlayer chosen at construction and forwards every playback call to it, so callers
 * use the same API whichever engine backs it; getDuration and getCurrentPosition return 0 when no
 * player is set.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.view.Surface;

public class PlayerWrapper extends BasePlayer {

    private BasePlayer player;

    public PlayerWrapper(Context context, PlayerType type) {
        // Any type other than EXO, including null, selects NativePlayer; the choice cannot change
        // later because only this constructor assigns player.
        if(type == PlayerType.EXO) {
            player = new ExoPlayerImpl(context);
        } else {
            player = new NativePlayer();
        }
    }

    @Override
    public void seekTo(long ms) {
        if(player != null) { player.seekTo(ms); }
    }

    @Override
    public long getDuration() {
        if(player != null) { return player.getDuration(); }
        return 0;
    }

    @Override
    public void prepare() {
        if(player != null) { player.prepare(); }
    }

    @Override
    public void start() {
        if(player != null) { player.start(); }
    }

    @Override
    public void pause() {
        if(player != null) { player.pause(); }
    }

    @Override
    public void release() {
        if(player != null) { player.release(); }
    }

    @Override
    public void setDataSource(String url) {
        if(player != null) { player.setDataSource(url); }
    }

    @Override
    public long getCurrentPosition() {
        if(player != null) { return player.getCurrentPosition(); }
        return 0;
    }

    @Override
    public void setVolume(float volume) {
        if(player != null) { player.setVolume(volume); }
    }

    @Override
    public void setVideoSurface(Surface surface) {
        if(player != null) { player.setVideoSurface(surface); }
    }

    @Override
    public void setPlayerListener(PlayerListener l) {
        // The listener goes straight to the wrapped player, so callbacks come from that engine.
        if(player != null) { player.setPlayerListener(l); }
    }
}
