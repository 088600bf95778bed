/*
 * Backs BaseVideoPlayer with the player SDK's UnitedPlayer of type EXO_PLAYER. The player is
 * created lazily in prepare; until then, and after release, every operation is a no-op or returns
 * a default. SDK state changes are translated into AbstractVideoPlayer's integer play states,
 * while errors and video size changes arrive through one inner listener. onRelease and a failed
 * setDataSource both release the player and set the field to null, so the next prepare builds a
 * fresh one.
 */
package org.dornetor.vivo.video;

import android.content.Context;
import android.view.Surface;

import com.vivo.hybrid.logging.Logger;
import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.model.PlayerParams;
import com.vivo.playersdk.player.UnitedPlayer;
import com.vivo.playersdk.player.base.IMediaPlayer;

import java.io.IOException;
import java.util.Map;

class UnitedVideoPlayer extends BaseVideoPlayer {
    private IMediaPlayer player;
    private PlayerErrorListener errorListener;

    public UnitedVideoPlayer(Context context) {
        super(context);
    }

    @Override
    protected void setBufferSuspended(boolean suspended) {
        // The SDK receives the inverted value.
        if (player != null) {
            player.setSuspendBuffering(!suspended);
        }
    }

    @Override
    protected void setSilent(boolean silent) {
        if (player != null) {
            player.setSilence(silent);
        }
    }

    @Override
    public long getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public long getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        // Without a player the duration is -1, while position and buffered percent fall back to 0.
        return -1L;
    }

    @Override
    public int getBufferedPercent() {
        if (player != null) {
            return player.getCurrentBufferedPercent();
        }
        return 0;
    }

    @Override
    protected void onSeekTo(long targetTime) {
        if (player != null) {
            player.seekTo(targetTime);
        }
    }

    @Override
    protected void prepare(boolean preloadOnly) {
        // Without a data source nothing is created or prepared.
        if (dataSource == null) return;

        if (player == null) {
            PlayerParams params = new PlayerParams(null);
            // The cache flag is read only here, when the player is built, so later changes do not
            // reach an existing player.
            params.setCacheMedia(isCacheEnabled());
            params.setRunInWorkThread(true);
            player = new UnitedPlayer(context, Constants.PlayerType.EXO_PLAYER, params);
            errorListener = new PlayerErrorListener();
            player.setOnErrorListener(errorListener);
            player.setOnVideoSizeChangedListener(errorListener);

            // A surface set before the player existed is applied now, since setSurface ignores
            // calls while the player is null.
            if (surface != null) {
                player.setSurface(surface);
            }

            player.addPlayListener(new PlayerListenerAdapter() {
                @Override
                public void onStateChanged(Constants.PlayerState currentState) {
                    super.onStateChanged(currentState);
                    // SDK states map onto play states 0 for IDLE, 2 for PREPARED, 3 for BEGIN_PLAY
                    // and STARTED, and 6 for PLAYBACK_COMPLETED. The buffering states toggle
                    // setBuffering instead, and any other state is ignored.
                    switch (currentState) {
                        case IDLE:
                            onPlayStateChanged(0);
                            break;
                        case PREPARED:
                            onPlayStateChanged(2);
                            break;
                        case BUFFERING_START:
                            setBuffering(true);
                            break;
                        case BUFFERING_END:
                            setBuffering(false);
                            break;
                        case BEGIN_PLAY:
                        case STARTED:
                            onPlayStateChanged(3);
                            break;
                        case PLAYBACK_COMPLETED:
                            onPlayStateChanged(6);
                            break;
                    }
                }
            });
        }

        // The data source is set on every prepare call, including when an existing player is
        // reused.
        try {
            player.setDataSource(context, dataSource);
        } catch (IOException e) {
            Logger.error("VivoPlayer", "onPrepare: ", e);
            // Releases the player so the next prepare builds a fresh one, and reports the error
            // state to listeners.
            player.release();
            player = null;
            onPlayStateChanged(-1);
            return;
        }

        // Preparation finishes asynchronously; state 2 arrives later through the listener
        // registered above. preloadOnly is not read in this method.
        player.prepareAsync();
    }

    @Override
    protected void onStart() {
        if (player != null) {
            player.start();
        }
    }

    @Override
    protected void onPause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onStop() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    protected void setSurface(Surface surface) {
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    protected void onRelease() {
        // Stops and detaches the surface before releasing, then clears the field so later calls
        // become no-ops until the next prepare.
        if (player != null) {
            player.stop();
            player.setSurface(null);
            player.release();
            player = null;
        }
    }

    /**
     * One object serves as both the error and the size-change listener, and prepare registers it
     * for both.
     */
    private class PlayerErrorListener implements IMediaPlayer.OnErrorListener, IMediaPlayer.OnVideoSizeChangedListener {
        @Override
        public boolean onError(IMediaPlayer mediaPlayer, int what, int extra, Map<String, Object> map) {
            // Reports play state -1 first, then forwards the what and extra codes through
            // notifyError.
            onPlayStateChanged(-1);
            notifyError(what, extra);
            return false;
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer mediaPlayer, int width, int height) {
            notifyVideoSizeChanged(width, height);
        }
    }
}
