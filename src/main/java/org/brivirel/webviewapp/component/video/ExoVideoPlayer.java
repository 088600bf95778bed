/*
 * Wraps a UnitedPlayer set up with the ExoPlayer backend so it fits the VideoPlayer base class,
 * and draws its frames into the TextureView's SurfaceTexture. doPrepare and doStart both go
 * through openPlayer. openPlayer builds the player the first time it is needed, wires its
 * listeners, sets the data source and calls prepareAsync. Callbacks from the player are turned
 * into numeric playback states and passed to onPlaybackStateChanged. reset stops and releases the
 * player and the surface, so the next openPlayer builds new ones. The muted and looping fields are
 * reapplied each time a player is built.
 */
package org.brivirel.webviewapp.component.video;

import android.content.Context;
import android.view.Surface;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.vivo.hybrid.log.Logger;
import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.common.LogEx;
import com.vivo.playersdk.model.PlayerParams;
import com.vivo.playersdk.player.UnitedPlayer;
import com.vivo.playersdk.player.base.IMediaPlayer;
import com.vivo.playersdk.player.base.IPlayerListener;

import java.io.IOException;
import java.util.Map;

public class ExoVideoPlayer extends VideoPlayer {


    /**
     * Null until openPlayer builds it, and null again after reset or after setDataSource fails;
     * many methods check it directly or through isInPlaybackState.
     */
    IMediaPlayer player;
    private boolean muted;
    private Surface surface;
    private boolean looping;
    private MediaSource mediaSource = null;
    private Timeline.Period period = null;
    // 0: DASH, 2: HLS, 4: other
    private int playerType = 4;
    // Bit set of the info messages received so far
    int infoFlags = 0;
    int maxInfoFlags = 511;
    private PlayerParams playerParams = null;
    /**
     * Sets one bit in infoFlags for each progress code it handles. For example, code 100 followed
     * by 1002 leaves infoFlags at 3. Code 1002 also calls onRenderedFirstFrame, and codes 102 and
     * 200 only log.
     */
    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {


        @Override
        public boolean onInfo(IMediaPlayer player, int what, int extra) {
            if (what == 100) {
                LogEx.i("ExoPlayer_INFO", " DataReady this = "+ExoVideoPlayer.this.player );
                infoFlags |= 1;
            } else if (what == 1002) {
                onRenderedFirstFrame();
                LogEx.i("ExoPlayer_INFO", " FirstFrameState this = "+ExoVideoPlayer.this.player );
                infoFlags |= 2;
            } else if (what == 107) {
                LogEx.i("ExoPlayer_INFO", " FirstGopFrame this = "+ExoVideoPlayer.this.player );
                infoFlags |= 4;
            } else if (what == 102) {
                LogEx.i("ExoPlayer_INFO", " DropFrames this = "+ExoVideoPlayer.this.player );
            } else if (what == 103) {
                LogEx.i("ExoPlayer_INFO", " VideoDecodeStart this = "+ExoVideoPlayer.this.player );
                infoFlags |= 0x8;
            } else if (what == 104) {
                LogEx.i("ExoPlayer_INFO", " AudioDecodeStart this = "+ExoVideoPlayer.this.player );
                infoFlags |= 0x10;
            } else if (what == 105) {
                LogEx.i("ExoPlayer_INFO", " VideoDecodedEnd this = "+ExoVideoPlayer.this.player );
                infoFlags |= 0x20;
            } else if (what == 106) {
                LogEx.i("ExoPlayer_INFO", " AudioDecodedEnd this = "+ExoVideoPlayer.this.player );
                infoFlags |= 0x40;
            } else if (what == 200) {
                LogEx.i("ExoPlayer_INFO", " MSG_INFO_MEDIA_REACH_TO_END  this = "+ExoVideoPlayer.this.player );
            }
            
            LogEx.i("ExoPlayer_INFO", " infoValue = " +infoFlags + " maxValue = "+maxInfoFlags );
                return false;
        }
    };

    /**
     * One object serves as both the error listener and the size listener. On an error it sets
     * state -1 before calling onPlayerError, so the base class is already in the error state when
     * that hook runs.
     */
    private class ExoPlayerListener implements IMediaPlayer.OnErrorListener, IMediaPlayer.OnVideoSizeChangedListener {

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra, Map<String, Object> obj) {
            onPlaybackStateChanged(-1);
            onPlayerError(what, extra);
            return false;
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer player, int width, int height) {
            onPlayerVideoSizeChanged(width, height);
        }
    }

    private ExoPlayerListener playerListener;

    public ExoVideoPlayer(Context context) {
        super(context);
    }

    @Override
    public int getDuration() {
        // Returns -1 whenever isSeekable is false, such as for an HLS playlist with no end tag or
        // a dynamic DASH manifest, so live streams report no duration.
        if (isInPlaybackState() && isSeekable()) {
            return (int) player.getDuration();
        } else {
            return -1;
        }
    }

    /**
     * Checks seekability according to playerType. Type 4 is always seekable. HLS is seekable only
     * when the media playlist carries its end tag, and DASH only when the manifest is not dynamic.
     * If the HLS manifest or its playlist is not there yet, the break falls through to false.
     */
    private boolean isSeekable() {
        switch(playerType) {
            case 4:
                return true;
            case 2:
                Object hlsManifest = player.getCurrentManifest();
                if (hlsManifest instanceof HlsManifest) {
                    HlsManifest manifest = (HlsManifest)hlsManifest;
                    if (manifest.mediaPlaylist != null) {
                        return manifest.mediaPlaylist.hasEndTag;
                    }
                }
                break;
            case 0:
                Object dashManifest = player.getCurrentManifest();
                if (dashManifest instanceof DashManifest) {
                    return !((DashManifest)dashManifest).dynamic;
                }
        }
        return false;
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return (int) player.getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    public void seekTo(int ms) {
        // A seek is honoured only when seeking both forward and backward is allowed. If the player
        // is not ready, the target is kept in startPosition. After a seek on a ready player,
        // startPosition is cleared to 0 so the old target is not applied again.
        if (canSeekForwardNow() && canSeekBackwardNow()) {
            if (isInPlaybackState()) {
                player.seekTo(ms);
                startPosition = 0;
            } else {
                startPosition = ms;
            }
        }
    }

    @Override
    public int getBufferPercentage() {
        if (player != null) {
            return player.getCurrentBufferedPercent();
        }
        return 0;
    }

    @Override
    public boolean isInPlaybackState() {
        return player != null && super.isInPlaybackState();
    }

    @Override
    public void setMuted(boolean muted) {
        // The flag is kept even when there is no player, so openPlayer can apply it to the next
        // player it builds.
        this.muted = muted;
        if (player != null) {
            player.setVolume(muted ? 0.0f : 1.0f);
        }
    }

    @Override
    protected void doPrepare() {
        // Prepare and start both reuse an existing player, but each call sets the data source and
        // starts preparation again.
        openPlayer();
    }

    @Override
    protected void doStart() {
        openPlayer();
    }

    @Override
    protected void doPlay() {
        // State 5: playback completed
        if (isInPlaybackState() && (getState() == 5)) {
            // After playback completes (state 5), a play request rewinds to 0 so playback starts
            // over instead of staying at the end.
            player.seekTo(0L);
        }
        player.setPlayWhenReady(true);
    }

    @Override
    protected void doPause() {
        if (player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void doRelease() {
        reset(true);
    }

    @Override
    public void reset(boolean holdSurface) {
        // Teardown happens only when a player exists. super.reset runs first, then stop, detaching
        // the surface, and release. The player drops the Surface before the Surface is released
        // below, which happens whether or not a player existed.
        if (player != null) {
            super.reset(holdSurface);
            player.stop();
            player.setSurface(null);
            player.release();
            player = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private void openPlayer() {
        // The Surface is built from the TextureView's SurfaceTexture, so a URI and an available
        // texture are both required. Otherwise the method returns and the state is left unchanged.
        if (uri == null || textureView == null || !textureView.isAvailable()) {
            return;
        }
        if (player == null) {
            PlayerParams playerParam = new PlayerParams();
            playerParam.setRunInWorkThread(true);
            playerParam.setCacheMedia(false);
            // The player runs its work on a worker thread and does not cache media, as set by the
            // two params above.
            player = new UnitedPlayer(context, Constants.PlayerType.EXO_PLAYER, playerParam);
            playerListener = new ExoPlayerListener();

            player.setOnErrorListener(playerListener);
            player.setOnVideoSizeChangedListener(playerListener);

            surface = new Surface(textureView.getSurfaceTexture());
            player.setSurface(surface);
            // Reapplies the stored muted and looping values, so any value set before a player
            // existed takes effect now.
            setMuted(muted);
            player.setLooping(looping);
            player.setOnInfoListener(infoListener);
            // Maps SDK player states onto the base class's numeric states. IDLE is ignored while
            // the state is -1, so an idle report that comes after an error does not hide the
            // error. BUFFERING_START records the buffered percentage before it flags loading.
            player.addPlayListener(new PlayerListenerAdapter(){
                @Override
                public void onStateChanged(Constants.PlayerState state){
                    super.onStateChanged(state);
                    // States: -1 error, 0 idle, 2 prepared, 3 playing, 5 completed
                    switch (state) {
                        case IDLE:
                            if (getState() != -1) {
                                onPlaybackStateChanged(0);
                            }
                            break;

                        case PLAYBACK_COMPLETED:
                            onPlaybackStateChanged(5);
                            break;

                        case BEGIN_PLAY:
                        case STARTED:
                            onPlaybackStateChanged(3);
                            break;
                        case BUFFERING_START:
                            setBufferPercentage(player.getCurrentBufferedPercent());
                            onLoadingChanged(true);
                            break;
                        case BUFFERING_END:
                            onLoadingChanged(false);
                            break;
                        case PREPARED:
                            onPlaybackStateChanged(2);
                            break;
                        default:
                            break;
                    }
                }
            });

        }
        try {
            player.setDataSource(context, uri);
        } catch (IOException e){
            Logger.d("ExoPlayer","onPrepare: ", e);
            // On failure the player is dropped, so the next openPlayer builds a new one. The state
            // is set to the error state, not to preparing.
            player.release();
            player = null;
            if (surface != null) {
                surface.release();
                surface = null;
            }
            onPlaybackStateChanged(-1);
            return;
        }
        // Preparation is asynchronous. State 1 is set straight away, and state 2 arrives later
        // through the PREPARED callback above.
        player.prepareAsync();
        // State 1: preparing
        onPlaybackStateChanged(1);
    }

    /**
     * An IPlayerListener whose methods do nothing, so the anonymous listener in openPlayer only
     * needs to override onStateChanged.
     */
    class PlayerListenerAdapter implements IPlayerListener {
        @Override
        public void onCmd(Constants.PlayCMD playCMD) {
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
        }

        @Override
        public void onTrackChanged(int trackType) {
        }

        @Override
        public void onStateChanged(Constants.PlayerState state) {
        }

        @Override
        public void onError(int what, String msg, Map<String, Object> objdata) {
        }

        @Override
        public void onBufferingUpdate(int percentage) {
        }

        @Override
        public void onBufferingSpeedUpdate(long speed) {
        }

        @Override
        public void onReleased() {
        }
    }

}
