/*
 * Drives an ExoPlayer-type UnitedPlayer behind the AbstractVideoPlayer hooks. Calls such as
 * onPrepare, play, onPause, onSeekTo and onRelease are forwarded to one IMediaPlayer, which is
 * created lazily on the first prepare that has a uri. Player callbacks flow back the other way:
 * state changes become setState values, buffering edges become onBuffering calls, and errors and
 * video sizes go to notifyError and notifyVideoSize. Apart from prepare, which creates the player,
 * every override checks the player field for null first, so calls made before prepare or after
 * release do nothing. Duration and seeking depend on whether the current manifest describes a
 * stream with a fixed end.
 */
package org.dornetor.widgets.video;

import android.content.Context;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.common.LogEx;
import com.vivo.playersdk.model.PlayerParams;
import com.vivo.playersdk.player.UnitedPlayer;
import com.vivo.playersdk.player.base.IMediaPlayer;
import com.vivo.playersdk.player.base.IPlayerListener;
import org.dornetor.sdk.util.SdkLogger;

import java.io.IOException;
import java.util.Map;

public class ExoVideoPlayer extends AbstractVideoPlayer {

    private IMediaPlayer player;
    private ErrorAndSizeListener errorListener;
    /**
     * True between a BUFFERING_START and the next BUFFERING_END, so onBuffering(false) is reported
     * only after a matching onBuffering(true).
     */
    boolean buffering;

    public ExoVideoPlayer(Context context) {
        super(context);
    }

    @Override
    protected void onPrepare(boolean autoPlay) {
        openAndPrepare(autoPlay);
    }

    /**
     * Builds the player and attaches its listeners only when none exists; on every call it then
     * hands the player the current uri and starts asynchronous preparation. With no uri nothing
     * happens and the state is left unchanged.
     */
    private void openAndPrepare(boolean autoPlay) {
        if (uri == null) {
            return;
        }
        if (player == null) {
            PlayerParams params = new PlayerParams();
            params.setRunInWorkThread(true);
            params.setCacheMedia(false);

            player = new UnitedPlayer(context, Constants.PlayerType.EXO_PLAYER, params);
            errorListener = new ErrorAndSizeListener();
            player.setOnErrorListener(errorListener);
            player.setOnVideoSizeChangedListener(errorListener);
            // A surface set before the player existed is applied here, because setSurface only
            // forwards to a player that already exists.
            if (surface != null) {
                player.setSurface(surface);
            }
            applyMuted(isMuted());
            player.setOnInfoListener(infoListener);
            player.addPlayListener(new PlayerEventAdapter() {
                @Override
                public void onStateChanged(Constants.PlayerState state) {
                    super.onStateChanged(state);
                    switch (state) {
                        case IDLE:
                            // IDLE resets the state to 0 but leaves error state -1 and state 5 in
                            // place, so an idle report arriving after either one does not
                            // overwrite it.
                            if (getState() != -1 && getState() != 5) {
                                setState(0);
                            }
                            break;
                        case PREPARED:
                            setState(2);
                            break;
                        case BUFFERING_START:
                            buffering = true;
                            onBuffering(true);
                            break;
                        case BUFFERING_END:
                            if (buffering) {
                                buffering = false;
                                onBuffering(false);
                            }
                            break;
                        // BEGIN_PLAY and STARTED both map to state 3, so when both are reported
                        // the same value is simply set again.
                        case BEGIN_PLAY:
                        case STARTED:
                            setState(3);
                            break;
                        case PLAYBACK_COMPLETED:
                            setState(6);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        try {
            player.setDataSource(context, uri);
        } catch (IOException e) {
            SdkLogger.error("ExoPlayer", "onPrepare: ", e);
            // Releasing and clearing the player on a bad source means the next prepare builds a
            // fresh player with fresh listeners.
            player.release();
            player = null;
            // Enter the same error state that onError sets, so callers stop waiting for playback.
            setState(-1);
            return;
        }
        // Set before prepareAsync so that, when autoPlay is true, playback begins as soon as
        // preparation finishes with no further call.
        player.setPlayWhenReady(autoPlay);
        player.prepareAsync();
    }

    /**
     * No-op implementation of every IPlayerListener callback, so the anonymous listener in
     * openAndPrepare needs to override only onStateChanged.
     */
    class PlayerEventAdapter implements IPlayerListener {

        @Override
        public void onStateChanged(Constants.PlayerState state) {
        }

        @Override
        public void onTrackChanged(int track) {

        }

        @Override
        public void onReleased() {

        }

        @Override
        public void onVideoSizeChanged(int width, int height) {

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
        public void onCmd(Constants.PlayCMD cmd) {

        }
    }

    @Override
    protected void play() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onPause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onStop() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Detaches the surface before releasing, then clears the field so later calls see null and the
     * next prepare creates a new player.
     */
    @Override
    protected void onRelease() {
        if (player != null) {
            player.stop();
            player.setSurface(null);
            player.release();
            player = null;
        }
    }

    @Override
    public long getDuration() {
        // Returns -1 when there is no player or the stream has no fixed end. onSeekTo treats any
        // duration of 0 or less as not seekable, so for an HLS playlist without an end tag, which
        // gives -1 here, seeks are ignored.
        if (player == null || !isStaticStream()) {
            return -1;
        }
        return player.getDuration();
    }

    // 0: DASH stream, 2: HLS stream, 4: other streams
    private int playerType = 4;

    @Override
    protected void onSuspendBufferChanged(boolean suspend) {
        if (player != null) {
            // Passes the suspend flag straight to the player; with no player the request is only
            // logged and is not kept for later.
            player.setSuspendBuffering(suspend);
        } else {
            Log.w("ExoPlayer", "onSuspendBufferChanged mPlayer is null.");
        }
    }

    /**
     * True when the stream has a fixed end: a DASH manifest that is not dynamic, an HLS media
     * playlist with an end tag, or any stream of type 4. For types 0 and 2, a missing or
     * differently typed manifest, such as one not yet loaded, gives false.
     */
    private boolean isStaticStream() {
        switch (playerType) {
            case 0:
                Object manifestObj = player.getCurrentManifest();
                if (manifestObj instanceof DashManifest) {
                    DashManifest mpd = (DashManifest) manifestObj;
                    return !mpd.dynamic;
                }
                break;
            case 2:
                manifestObj = player.getCurrentManifest();
                if (manifestObj instanceof HlsManifest) {
                    HlsManifest manifest = (HlsManifest) manifestObj;
                    if (manifest.mediaPlaylist != null && manifest.mediaPlaylist.hasEndTag) {
                        return true;
                    }
                }
                break;
            case 4:
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public long getCurrentPosition() {
        // Reports 0 rather than asking the player when none exists or the base class does not
        // report it ready.
        if (player == null || !isReadyToPlay()) {
            return 0;
        }
        return player.getCurrentPosition();
    }

    @Override
    protected void onSeekTo(long time) {
        if (player == null || getDuration() <= 0) {
            return;
        }
        player.seekTo(time);
    }

    @Override
    public int getBufferedPercent() {
        if (player != null) {
            return player.getCurrentBufferedPercent();
        }
        return 0;
    }

    /**
     * One instance handles both the error and the video-size callbacks of the player created in
     * openAndPrepare.
     */
    private class ErrorAndSizeListener implements IMediaPlayer.OnErrorListener, IMediaPlayer.OnVideoSizeChangedListener {

        @Override
        public boolean onError(IMediaPlayer player, int what, int extra, Map<String, Object> extras) {
            // State -1 is set before notifying, so a listener that reads getState during the error
            // callback already sees it.
            setState(-1);
            notifyError(what, extra);
            return false;
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer player, int width, int height) {
            notifyVideoSize(width, height);
        }
    }

    // Bit mask of the startup stages reported through onInfo
    int infoValue = 0;
    /**
     * 511 has the nine low bits set; it is only printed beside infoValue and never compared with
     * it.
     */
    int maxInfoValue = 511;
    /**
     * Each recognised startup stage ORs its own bit into infoValue, while dropped frames and the
     * reach-to-end code are only logged. For example, DataReady followed by FirstFrameState leaves
     * infoValue at 3. This listener does not clear bits, so a reused player keeps the stages it
     * reported earlier.
     */
    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer player, int info, int extra) {
            if (info == 100) {
                LogEx.i("ExoPlayer_INFO", " DataReady this = " + ExoVideoPlayer.this.player);
                infoValue |= 1;
            } else if (info == 1002) {
                LogEx.i("ExoPlayer_INFO", " FirstFrameState this = " + ExoVideoPlayer.this.player);
                infoValue |= (1 << 1);
            } else if (info == 107) {
                LogEx.i("ExoPlayer_INFO", " FirstGopFrame this = " + ExoVideoPlayer.this.player);
                infoValue |= (1 << 2);
            } else if (info == 102) {
                LogEx.i("ExoPlayer_INFO", " DropFrames this = " + ExoVideoPlayer.this.player);
            } else if (info == 103) {
                LogEx.i("ExoPlayer_INFO", " VideoDecodeStart this = " + ExoVideoPlayer.this.player);
                infoValue |= (1 << 3);
            } else if (info == 104) {
                LogEx.i("ExoPlayer_INFO", " AudioDecodeStart this = " + ExoVideoPlayer.this.player);
                infoValue |= (1 << 4);
            } else if (info == 105) {
                LogEx.i("ExoPlayer_INFO", " VideoDecodedEnd this = " + ExoVideoPlayer.this.player);
                infoValue |= (1 << 5);
            } else if (info == 106) {
                LogEx.i("ExoPlayer_INFO", " AudioDecodedEnd this = " + ExoVideoPlayer.this.player);
                infoValue |= (1 << 6);
            } else if (info == 200) {
                LogEx.i("ExoPlayer_INFO", " MSG_INFO_MEDIA_REACH_TO_END  this = " + ExoVideoPlayer.this.player);
            }
            LogEx.i("ExoPlayer_INFO", " infoValue = " + infoValue + " maxValue = " + maxInfoValue);
            return false;
        }
    };

    @Override
    public void onMutedChanged(boolean mute) {
        if (player != null) {
            // Mute is applied as volume 0 and unmute as full volume 1.
            player.setVolume(mute ? 0f : 1f);
        }
    }

    @Override
    protected void setSurface(Surface surface) {
        // Before the player exists the call is dropped here; openAndPrepare applies the surface
        // field when it creates the player.
        if (player != null) {
            player.setSurface(surface);
        }
    }

}
