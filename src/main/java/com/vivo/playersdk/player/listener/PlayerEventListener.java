package com.vivo.playersdk.player.listener;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.exoplayer2.video.i;
import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.common.LogEx;
import com.vivo.playersdk.core.PlayerCore;
import com.vivo.playersdk.player.base.PlayerMediaInfo;
import com.vivo.playersdk.player.exoplayer.ExoPlayerImpl;

/**
 * Turns ExoPlayer's events, and the calls ExoPlayerImpl makes on the player, into the SDK's player
 * states, info codes and callbacks.
 */
public class PlayerEventListener implements Player.Listener {
    private static final String TAG = "PlayerEventListener";
    /** Info codes of MediaStateController: buffering started, first frame rendered. */
    private static final int INFO_BUFFERING_START = 1002;
    private static final int INFO_RENDER_START = 1003;
    /** Error category of the ExoPlayer errors. */
    private static final int ERROR_CATEGORY_EXO = 200000;

    private final ExoPlayerImpl player;
    private final PlayerMediaInfo mediaInfo;
    private final PlayerCore playerCore;
    private boolean prepared;
    private boolean buffering;
    private boolean seeking;
    private boolean playWhenReady;

    public PlayerEventListener(ExoPlayerImpl player, PlayerMediaInfo mediaInfo, PlayerCore playerCore) {
        this.player = player;
        this.mediaInfo = mediaInfo;
        this.playerCore = playerCore;
    }

    public void onOpen() {
        prepared = false;
        buffering = false;
        player.notifyPlayerState(Constants.PlayerState.INITIALIZED);
    }

    public void onPrepareAsync() {
        player.notifyPlayerState(Constants.PlayerState.PREPARING);
    }

    public void onStart() {
        playWhenReady = true;
    }

    public void onPause() {
        playWhenReady = false;
        if (prepared) {
            player.notifyPlayerState(Constants.PlayerState.PAUSED);
        }
    }

    public void onSeekTo() {
        seeking = true;
    }

    public void onStop() {
        playWhenReady = false;
        player.notifyPlayerState(Constants.PlayerState.STOPPED);
    }

    public void onReset() {
        prepared = false;
        buffering = false;
        seeking = false;
        playWhenReady = false;
        player.notifyPlayerState(Constants.PlayerState.IDLE);
    }

    public void onRelease() {
        prepared = false;
        // pausePlayback tells the listeners the player is released
        player.pausePlayback();
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        LogEx.d(TAG, "onPlaybackStateChanged " + state);
        switch (state) {
            case Player.STATE_BUFFERING:
                if (prepared && !buffering) {
                    buffering = true;
                    player.sendEvent(INFO_BUFFERING_START, 0, null);
                    player.notifyPlayerState(Constants.PlayerState.BUFFERING_START);
                }
                break;
            case Player.STATE_READY:
                if (!prepared) {
                    prepared = true;
                    player.notifyPlayerState(Constants.PlayerState.PREPARED);
                    // pauseDispatch tells the OnPreparedListener
                    player.pauseDispatch();
                }
                if (buffering) {
                    buffering = false;
                    player.notifyPlayerState(Constants.PlayerState.BUFFERING_END);
                }
                if (seeking) {
                    seeking = false;
                    // resumePlayback tells the OnSeekCompleteListener
                    player.resumePlayback();
                }
                break;
            case Player.STATE_ENDED:
                player.notifyPlayerState(Constants.PlayerState.PLAYBACK_COMPLETED);
                // releasePlayer tells the OnCompletionListener and stops the traffic count
                player.releasePlayer();
                break;
            default:
                break;
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        if (isPlaying) {
            player.notifyPlayerState(Constants.PlayerState.STARTED);
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        player.sendEvent(INFO_RENDER_START, 0, null);
        player.notifyPlayerState(Constants.PlayerState.RENDER_STARTED);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        mediaInfo.updateVideoSize(new i(videoSize.width, videoSize.height));
        player.notifyEvent(videoSize.width, videoSize.height);
        player.notifyEventPair(videoSize.width, videoSize.height);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        LogEx.e(TAG, "onPlayerError " + error.getErrorCodeName() + ": " + error.getMessage());
        player.notifyPlayerState(Constants.PlayerState.ERROR);
        player.notifyErrorEvent(error.errorCode, error.getMessage(), null);
        player.sendEventWithParams(ERROR_CATEGORY_EXO, error.errorCode, null);
    }
}
