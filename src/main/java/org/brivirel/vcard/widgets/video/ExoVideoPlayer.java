/*
 * Implements the abstract player on a UnitedPlayer engine of the ExoPlayer type, which renders
 * into a Surface built from the TextureView's SurfaceTexture. prepare, which both surface hooks
 * call, creates the engine and its listeners on first use, then sets the data source and starts
 * asynchronous preparation. Engine state, error, size and info events are turned into the base
 * class's setState, dispatchError, setVideoSize, setLoading and dispatchFirstFrame calls. release
 * tears down the engine and the Surface together, so the next prepare builds a fresh engine. The
 * mute and looping flags live in fields so that each new engine gets them again.
 */
package org.brivirel.vcard.widgets.video;

import android.content.Context;
import android.view.Surface;

import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.common.LogEx;
import com.vivo.playersdk.model.PlayerParams;
import com.vivo.playersdk.player.UnitedPlayer;
import com.vivo.playersdk.player.base.IMediaPlayer;
import com.vivo.playersdk.player.base.IPlayerListener;

import java.io.IOException;
import java.util.Map;

import org.brivirel.card.sdk.utils.CardLogger;

public class ExoVideoPlayer extends AbstractVideoPlayer {
    private MediaEventListener mediaListener;
    private boolean looping;
    private boolean muted;
    private final String loopMode = "infinite";
    // 0 is checked as a DASH source, 2 as an HLS source, 4 as any other source
    private int streamType = 4;
    /**
     * Null until prepare creates it, and null again after release or a failed setDataSource.
     * isActive treats null as inactive, which guards the engine calls made through it.
     */
    IMediaPlayer mediaPlayer;
    private Surface surface;

    /**
     * 用于标识接口属性info上报的内容.
     */
    int infoFlags = 0;
    int infoMaxValue = 511;


    public ExoVideoPlayer(Context context) {
        super(context);
    }

    /**
     * Returns the engine duration only when the player is active and isLiveStream is true, and -1
     * otherwise. onPrepared reads -1 as unknown and leaves the player unseekable. With the default
     * streamType 4, the engine duration is used whenever the player is active.
     */
    @Override
    public int getDuration() {
        if (isActive() && isLiveStream()) {
            return (int) mediaPlayer.getDuration();
        }
        return -1;
    }

    /**
     * Returns true for streamType 4, for a DASH manifest whose dynamic flag is false, and for an
     * HLS manifest whose media playlist has an end tag. A missing manifest, a manifest of another
     * class, a null playlist, or any other streamType gives false.
     */
    private boolean isLiveStream() {
        switch (streamType) {
            case 0:
                Object manifest = mediaPlayer.getCurrentManifest();
                if (manifest instanceof DashManifest) {
                    return !((DashManifest) manifest).dynamic;
                }
                break;
            case 4:
                return true;
            case 2:
                Object hlsManifest = mediaPlayer.getCurrentManifest();
                if (hlsManifest instanceof HlsManifest) {
                    HlsManifest hls = (HlsManifest) hlsManifest;
                    if (hls.mediaPlaylist != null) {
                        return hls.mediaPlaylist.hasEndTag;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public int getCurrentPosition() {
        return isActive() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Ignored until onPrepared has found a positive duration. When active, the engine seeks at
     * once and any pending position is cleared; otherwise the value is kept for onPrepared to
     * apply.
     */
    @Override
    public void seekTo(int sec) {
        if (!isSeekable() || !hasDurationKnown()) {
            return;
        }
        if (isActive()) {
            mediaPlayer.seekTo(sec);
            pendingSeekPosition = 0;
        } else {
            pendingSeekPosition = sec;
        }
    }

    /**
     * Reads the engine directly, so the value stored through setBufferedPercent is not what
     * callers see here. Returns 0 with no engine.
     */
    @Override
    public int getBufferedPercent() {
        return mediaPlayer != null ? mediaPlayer.getCurrentBufferedPercent() : 0;
    }

    /**
     * Adds an engine-exists check on top of the state check, so an active result always comes with
     * a non-null mediaPlayer.
     */
    @Override
    public boolean isActive() {
        return mediaPlayer != null && super.isActive();
    }

    /**
     * The flag is stored even with no engine, and prepare calls this again after creating one, so
     * a mute set early still takes effect.
     */
    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
        if (mediaPlayer != null) {
            float volume = muted ? 0.0f : 1.0f;
            mediaPlayer.setVolume(volume);
        }
    }

    /**
     * prepare does nothing until there is a source URI and a SurfaceTexture. When an engine
     * already exists, it only sets the data source and prepares again.
     */
    @Override
    protected void onSurfaceReady() {
        prepare();
    }

    @Override
    protected void onSurfaceResume() {
        prepare();
    }

    /**
     * After completion (state 5) the engine is sent back to 0, so a start after the end replays
     * from the beginning.
     */
    @Override
    protected void play() {
        // in case play ended
        if (isActive() && getPlayerState() == 5) {
            mediaPlayer.seekTo(0);
        }
        mediaPlayer.setPlayWhenReady(true);
    }

    @Override
    protected void pause() {
        if (mediaPlayer.getPlayWhenReady()) {
            mediaPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Stopping fully releases the engine and clears targetState, so playing again needs a new
     * prepare.
     */
    @Override
    protected void stop() {
        release(true);
    }

    /**
     * Only with an engine does it reset the base state and notify, then stop and release the
     * engine and free the Surface. With no engine the call does nothing at all, base state
     * included.
     */
    @Override
    public void release(boolean cleartargetstate) {
        if (mediaPlayer != null) {
            super.release(cleartargetstate);
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            releaseSurface();
        }
    }

    private void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private void prepare() {
        if (sourceUri == null || textureView == null || textureView.getSurfaceTexture() == null) {
            return;
        }

        // Built with worker-thread execution and media caching off. Every listener and the
        // surface, looping and volume settings are attached before setDataSource and prepareAsync.
        if (mediaPlayer == null) {
            PlayerParams playerParams = new PlayerParams();
            playerParams.setRunInWorkThread(true);
            playerParams.setCacheMedia(false);
            mediaPlayer = new UnitedPlayer(context, Constants.PlayerType.EXO_PLAYER, playerParams);
            mediaListener = new MediaEventListener();
            mediaPlayer.setOnErrorListener(mediaListener);
            mediaPlayer.setOnVideoSizeChangedListener(mediaListener);
            surface = new Surface(textureView.getSurfaceTexture());
            mediaPlayer.setSurface(surface);
            mediaPlayer.setLooping(looping);
            mediaPlayer.setOnInfoListener(infoListener);
            setMuted(muted);
            mediaPlayer.addPlayListener(new PlayerListenerAdapter() {
                @Override
                public void onStateChanged(Constants.PlayerState state) {
                    super.onStateChanged(state);
                    switch (state) {
                        case IDLE:
                            // Keeps the callback from hearing idle (0) right after an error has
                            // been reported.
                            if (getPlayerState() != -1) {
                                setState(0);
                            }
                            break;
                        case PREPARED:
                            setState(2);
                            break;
                        case BUFFERING_START:
                            // The buffered percent is sampled only when buffering starts.
                            setBufferedPercent(mediaPlayer.getCurrentBufferedPercent());
                            setLoading(true);
                            break;
                        case BUFFERING_END:
                            setLoading(false);
                            break;
                        // Both map to setState(3), which the base class ignores, so playerState
                        // changes to started only through start().
                        case BEGIN_PLAY:
                        case STARTED:
                            setState(3);
                            break;
                        case PLAYBACK_COMPLETED:
                            setState(5);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        // On failure, the engine and the Surface are released and the error state is reported.
        // sourceUri is kept, so a later surface hook can try again.
        try {
            mediaPlayer.setDataSource(context, sourceUri);
        } catch (IOException e) {
            CardLogger.error("ExoPlayer", "onPrepare: ", e);
            mediaPlayer.release();
            mediaPlayer = null;
            releaseSurface();
            setState(-1);
            return;
        }

        // Preparation completes asynchronously; the PREPARED event comes back through the play
        // listener as setState(2).
        mediaPlayer.prepareAsync();
        setState(1);
    }

    /**
     * Several info codes each OR a different single bit (1 through 0x40) into infoFlags, so the
     * field collects which of those events have occurred since this object was created. Codes 102
     * and 200 only log, and 1002 also tells the callback the first frame was rendered.
     */
    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (what == 100) {
                LogEx.i("ExoPlayer_INFO"," DataReady this = " + mediaPlayer);
                infoFlags = infoFlags | 1;
            } else if (what == 1002) {
                dispatchFirstFrame();
                LogEx.i("ExoPlayer_INFO"," FirstFrameState this = " + mediaPlayer);
                infoFlags = infoFlags | 2;
            } else if (what == 107) {
                LogEx.i("ExoPlayer_INFO"," FirstGopFrame this = " + mediaPlayer);
                infoFlags = infoFlags | 4;
            } else if (what == 102) {
                LogEx.i("ExoPlayer_INFO"," DropFrames this = " + mediaPlayer);
            } else if (what == 103) {
                LogEx.i("ExoPlayer_INFO"," VideoDecodeStart this = " + mediaPlayer);
                infoFlags = infoFlags | 8;
            } else if (what == 104) {
                LogEx.i("ExoPlayer_INFO"," AudioDecodeStart this = " + mediaPlayer);
                infoFlags = infoFlags | 0x10;
            } else if (what == 105) {
                LogEx.i("ExoPlayer_INFO"," VideoDecodedEnd this = " + mediaPlayer);
                infoFlags = infoFlags | 0x20;
            } else if (what == 106) {
                LogEx.i("ExoPlayer_INFO"," AudioDecodedEnd this = " + mediaPlayer);
                infoFlags = infoFlags | 0x40;
            } else if (what == 200) {
                LogEx.i("ExoPlayer_INFO"," MSG_INFO_MEDIA_REACH_TO_END  this = " + mediaPlayer);
            }
            LogEx.i("ExoPlayer_INFO"," infoValue = " + infoFlags + " maxValue = " + infoMaxValue);
            return false;
        }
    };

    /**
     * An engine error sets state -1 before dispatching, so the callback hears the state change
     * first and then the codes. Size changes go straight to setVideoSize.
     */
    private class MediaEventListener implements IMediaPlayer.OnErrorListener,
            IMediaPlayer.OnVideoSizeChangedListener {
        @Override
        public boolean onError(IMediaPlayer player, int what, int extra, Map<String, Object> ext) {
            setState(-1);
            dispatchError(what, extra);
            return false;
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer player, int width, int height) {
            setVideoSize(width, height);
        }
    }

    /**
     * Gives every IPlayerListener method an empty body, so the anonymous subclass in prepare
     * overrides only onStateChanged.
     */
    class PlayerListenerAdapter implements IPlayerListener {
        @Override
        public void onStateChanged(Constants.PlayerState state) {
        }

        @Override
        public void onReleased() {
        }

        @Override
        public void onError(int errType, String errMsg, Map<String, Object> ext) {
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
        public void onCmd(Constants.PlayCMD cmd) {
        }

        @Override
        public void onTrackChanged(int trackIndex) {
        }
    }
}
