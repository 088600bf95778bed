/*
 * Drives video playback through a UnitedPlayer set up as an ExoPlayer, which is built on the first
 * prepare and then reused until release. startPlayback creates the player and its listeners, fills
 * the shared PlayerParams with the current dataUri and DRM settings, and calls openPlay. Later
 * start, pause, stop and release calls act only when a player exists. State changes, buffering,
 * info events and errors come back through listeners into updateState, notifyLoadingChanged, the
 * report methods and notifyError. Loop mode, speed and surface are kept in fields, so values set
 * before the player exists are applied when it is built.
 */
package org.brivirel.widgets.video;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.vivo.hybrid.util.Logger;
import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.common.LogEx;
import com.vivo.playersdk.model.PlayerParams;
import com.vivo.playersdk.player.UnitedPlayer;
import com.vivo.playersdk.player.base.IMediaPlayer;
import com.vivo.playersdk.player.base.IPlayerListener;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.runtime.HapEngine;

public class ExoVideoPlayer extends BaseVideoPlayer {

    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(null).build();
    /**
     * Read once when the class loads, and consulted only by isPreloadTest.
     */
    private static final String playerCtrlProp =
            Logger.getSystemProperty("persist.sys.qappvideo.ctrl", "vivopro");
    /**
     * The only loop-mode string that turns looping on; setLoopMode compares the trimmed argument
     * with it.
     */
    private final String loopMode = "infinite";
    private final int defaultTimeout = 30 * 1000;
    private final int longTimeout = defaultTimeout + (3 * 1000);
    private final int shortTimeout = 5 * 1000;
    private final int mediumTimeout = 10 * 1000;
    // 0: dash, 2: hls, 4: other
    private int manifestType = 4;
    private IMediaPlayer player;
    /**
     * Set only by setLoopMode, and false until a loop mode is given; startPlayback applies it to a
     * newly built player.
     */
    private boolean infiniteLoop;
    private PlayerErrorAndSizeListener errorListener;
    boolean buffering;// 当前是否正在缓冲
    /**
     * Each info event handled by infoListener ORs in its own bit; the value is only logged next to
     * infoMask.
     */
    int infoFlags = 0x000;
    // data ready(001)、fistFrame(002)、firstGopFrame(004)、VideoDecodeStart(008)、AudioDecodeStart(0010)、VideoDEcodedEnd(0020)、AudioDecodeEnd(0040)
    int infoMask = 0x1ff;
    private PlayerParams playerParams = null;
    /**
     * Maps the player's numeric info codes to log lines and infoFlags bits, using the names the
     * log lines give them; codes 102 and 200 only log.
     */
    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (what == 100) {
                LogEx.i("ExoPlayer_INFO", " DataReady this = " + player);
                infoFlags |= 0x001;
            } else if (what == 1002) {
                HashMap<String, String> params = new HashMap<>();
                params.put("planVersionCode", String.valueOf(2));
                params.put("playerType", "ExoPlayer");
                // Only the first-frame event is reported onward, with the same plan version and
                // player type fields as the start report.
                reportFirstFrame(params);
                LogEx.i("ExoPlayer_INFO", " FirstFrameState this = " + player);
                infoFlags |= 0x002;
            } else if (what == 107) {
                LogEx.i("ExoPlayer_INFO", " FirstGopFrame this = " + player);
                infoFlags |= 0x004;
            } else if (what == 102) {
                LogEx.i("ExoPlayer_INFO", " DropFrames this = " + player);
            } else if (what == 103) {
                LogEx.i("ExoPlayer_INFO", " VideoDecodeStart this = " + player);
                infoFlags |= 0x008;
            } else if (what == 104) {
                LogEx.i("ExoPlayer_INFO", " AudioDecodeStart this = " + player);
                infoFlags |= 0x010;
            } else if (what == 105) {
                LogEx.i("ExoPlayer_INFO", " VideoDecodedEnd this = " + player);
                infoFlags |= 0x020;
            } else if (what == 106) {
                LogEx.i("ExoPlayer_INFO", " AudioDecodedEnd this = " + player);
                infoFlags |= 0x040;
            } else if (what == 200) {
                LogEx.i("ExoPlayer_INFO", " MSG_INFO_MEDIA_REACH_TO_END  this = " + player);
            }
            LogEx.i("ExoPlayer_INFO", " infoValue = " + infoFlags + " maxValue = " + infoMask);
            return false;
        }
    };

    public ExoVideoPlayer(
            Context context,
            HapEngine hapEngine,
            boolean debug,
            String mark) {
        super(context, hapEngine, debug);
        // A null or empty mark falls back to "default" and is folded into an ExoPlayer user-agent
        // string; startPlayback sends it as the player's user agent and onError sends it as the
        // error mark.
        sourceTag = Util.getUserAgent(context, TextUtils.isEmpty(mark) ? "default" : mark);
    }

    @Override
    protected boolean isPreloadTest() {
        // True only when the system property read at class load equals the test value.
        return "vivotest".equals(playerCtrlProp);
    }

    @Override
    protected void doPrepare(boolean playWhenReady) {
        // With no source there is nothing to open, so preparing does nothing until a data URI is
        // set.
        if (dataUri == null) {
            return;
        }
        startPlayback(playWhenReady);
    }

    /**
     * Builds the player on first use, or again after doRelease cleared it. It then rewrites the
     * shared params with the current URI and DRM settings and opens them; playWhenReady decides
     * whether playback begins once the player is prepared.
     */
    private void startPlayback(boolean playWhenReady) {
        // Clears the code and title that onError records, so a new attempt starts without them.
        retryCount = -1;
        mediaTitle = null;
        if (player == null || playerParams == null) {
            // A local params object is built here and stored in the field only after the player
            // and all its listeners are set up.
            PlayerParams playerParams = new PlayerParams();
            playerParams.setUserAgent(sourceTag);
            playerParams.setRunInWorkThread(true);
            playerParams.setCacheMedia(false);
            player = new UnitedPlayer(appContext, Constants.PlayerType.EXO_PLAYER, playerParams);
            errorListener = new PlayerErrorAndSizeListener();
            player.setOnErrorListener(errorListener);
            player.setOnVideoSizeChangedListener(errorListener);
            if (surface != null) {
                player.setSurface(surface);
            }
            setBackgroundPlayback(isMuted());
            // Reapplies the stored speed now that a player exists; while player is null,
            // setPlaybackSpeed only stores the value.
            setPlaybackSpeed(playbackSpeed);
            // Applies the loop mode chosen before this player was built; setLoopMode updates an
            // existing player directly.
            player.setLooping(infiniteLoop);
            player.setOnInfoListener(infoListener);
            // Translates the player's states into the base class's integer states. INITIALIZED,
            // PAUSED and STOPPED leave the state as it is.
            player.addPlayListener(new EmptyPlayerListener() {
                @Override
                public void onStateChanged(Constants.PlayerState playerState) {
                    super.onStateChanged(playerState);
                    switch (playerState) {
                        case IDLE:
                            // IDLE does not overwrite state -1, which onError sets, or state 5, so
                            // those states remain when the player drops back to idle.
                            if (getPlayerState() == -1) {
                                break;
                            }
                            if (getPlayerState() == 5) {
                                break;
                            }
                            updateState(0);
                            break;
                        case INITIALIZED:
                            break;
                        case PREPARED:
                            updateState(2);
                            break;
                        case STARTED:
                            updateState(3);
                            break;
                        case PAUSED:
                            break;
                        case PLAYBACK_COMPLETED:
                            updateState(6);
                            break;
                        case STOPPED:
                            break;
                        // Buffering start and end are reported as loading changes with the current
                        // state. The buffering flag makes sure an end is reported only after a
                        // start.
                        case BUFFERING_START:
                            buffering = true;
                            notifyLoadingChanged(buffering, getPlayerState(), 0);
                            break;
                        case BUFFERING_END:
                            if (buffering) {
                                buffering = false;
                                notifyLoadingChanged(buffering, getPlayerState(), 0);
                            }
                            break;
                        default:
                            break;
                    }
                    // Any state change clears rendering, which seekInternal sets just before it
                    // seeks.
                    if (rendering) {
                        rendering = false;
                    }
                }
            });
            this.playerParams = playerParams;
        }
        player.setPlayWhenReady(playWhenReady);
        // The same params object is reused for every open, so the URL and DRM fields are rewritten
        // each time.
        playerParams.setPlayUrl(dataUri.toString());
        if (drmEnabled) {
            playerParams.setLicenseUri(licenseUrl);
            playerParams.setProvisionUri(provisionUrl);
        } else {
            // Without DRM, license and provision URIs left over from an earlier DRM source are
            // blanked so they do not carry over to this source.
            if (!TextUtils.isEmpty(playerParams.getLicenseUri())) {
                playerParams.setLicenseUri("");
            }
            if (!TextUtils.isEmpty(playerParams.getProvisionUri())) {
                playerParams.setProvisionUri("");
            }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("planVersionCode", String.valueOf(2));
        params.put("playerType", "ExoPlayer");
        // Start report with plan version 2 and the ExoPlayer type, sent just before openPlay.
        reportVideoStart(params);
        stopped = true;
        player.openPlay(playerParams);
    }

    @Override
    protected void doStart() {
        // Starting and pausing only toggle playWhenReady on an existing player; before doPrepare
        // has built one, they do nothing.
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    protected void doPause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void doStop() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    protected void doRelease() {
        // Stops the player and detaches its surface before releasing it, then drops the reference
        // so the next prepare builds a new player with new params and listeners.
        if (player != null) {
            player.stop();
            player.setSurface(null);
            player.release();
            player = null;
        }
    }

    @Override
    public long getDuration() {
        // Returns -1 when there is no player or isFiniteStream finds no fixed end; seekInternal
        // depends on this to refuse seeks.
        if (player != null && isFiniteStream()) {
            return player.getDuration();
        }
        return -1;
    }

    @Override
    protected void applyLooping(boolean suspend) {
        // Passes the flag to the player's suspend-buffering setting; without a player, only a
        // warning is logged.
        if (player != null) {
            player.setSuspendBuffering(suspend);
        } else {
            Log.w("ExoPlayer", "onSuspendBufferChanged mPlayer is null.");
        }
    }

    /**
     * Chooses by manifestType: DASH is finite when its manifest is not dynamic, HLS when its media
     * playlist has an end tag, and type 4 always. A manifest of the wrong class, or none yet,
     * counts as not finite. Callers must hold a player, because the DASH and HLS cases read its
     * manifest.
     */
    private boolean isFiniteStream() {
        switch (manifestType) {
            case 0:
                Object dashManifest = player.getCurrentManifest();
                if (dashManifest instanceof DashManifest) {
                    return !((DashManifest) dashManifest).dynamic;
                }
                return false;
            case 2:
                Object manifest = player.getCurrentManifest();
                if (manifest instanceof HlsManifest) {
                    HlsManifest hlsManifest = (HlsManifest) manifest;
                    return hlsManifest.mediaPlaylist != null && hlsManifest.mediaPlaylist.hasEndTag;
                }
                return false;
            case 4:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void prepare() {
        setDataSource(null, null);
    }

    @Override
    public long getCurrentPosition() {
        // Returns 0 until isPreparedState reports the player prepared.
        if (player != null && isPreparedState()) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    protected void seekInternal(long position) {
        // Seeks only when the duration is positive, so open-ended streams (duration -1) and
        // zero-length media ignore the request. rendering is set first and is cleared by the next
        // state change.
        if (player != null && getDuration() > 0) {
            rendering = true;
            player.seekTo(position);
        }
    }

    @Override
    public int getBufferPercent() {
        if (player != null) {
            return player.getCurrentBufferedPercent();
        }
        return 0;
    }

    @Override
    public long getBufferedPosition() {
        if (player != null) {
            return player.getBufferedPosition();
        }
        return 0;
    }

    @Override
    public void setCurrentIndex(int currentIndex) {

    }

    @Override
    public boolean isUriSupported(Uri uri) {
        return false;
    }

    @Override
    public void setCaptionPath(String captionPath) {

    }

    @Override
    public void setAudioStreamType(int audioStreamType) {

    }

    @Override
    public void applyMute(boolean mute) {
        if (player != null) {
            // Mute maps to volume 0 and unmute to full volume 1; without a player, nothing is
            // applied here.
            player.setVolume(mute ? 0f : 1f);
        }
    }

    @Override
    public void setLoopMode(String loopMode) {
        // Null or empty input keeps the current mode. Otherwise only "infinite", after trimming
        // and compared case-sensitively, turns looping on, and any other string turns it off. For
        // example, " infinite " enables looping and "Infinite" disables it.
        if (TextUtils.isEmpty(loopMode)) {
            return;
        }
        if (this.loopMode.equals(loopMode.trim())) {
            infiniteLoop = true;
        } else {
            infiniteLoop = false;
        }
        if (player != null) {
            player.setLooping(infiniteLoop);
        }
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        prepared = autoPlay;
    }

    @Override
    public void setPlaybackSpeed(float playbackSpeed) {
        // The speed is always stored so startPlayback can reapply it. It reaches the player only
        // through UnitedPlayer.setSpeed, so the cast guard skips any other player type.
        this.playbackSpeed = playbackSpeed;
        if (player == null) {
            return;
        }
        UnitedPlayer exoPlayer = null;
        if (player instanceof UnitedPlayer) {
            exoPlayer = (UnitedPlayer) player;
        }
        if (exoPlayer != null) {
            exoPlayer.setSpeed(this.playbackSpeed);
        }
    }

    @Override
    protected void attachSurface(Surface surface) {
        // An existing player gets the surface at once; otherwise startPlayback applies the surface
        // field when it builds a player. A null surface is still passed on and also logged.
        if (player != null) {
            player.setSurface(surface);
        }
        if (surface == null) {
            Log.w("ExoPlayer", logPrefix + "onAttachSurface surface is null. " +
                    " player : " + hashCode());
        }
    }


    /**
     * No-op implementation of every IPlayerListener callback, so the anonymous listener in
     * startPlayback overrides only onStateChanged.
     */
    class EmptyPlayerListener implements IPlayerListener {
        @Override
        public void onStateChanged(Constants.PlayerState playerState) {
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
        }

        @Override
        public void onError(int code, String message, Map<String, Object> map) {
        }

        @Override
        public void onBufferingUpdate(int percent) {
        }

        @Override
        public void onBufferingSpeedUpdate(long speed) {
        }

        @Override
        public void onTrackChanged(int track) {
        }

        @Override
        public void onCmd(Constants.PlayCMD playCMD) {
        }

        @Override
        public void onReleased() {
        }
    }

    /**
     * A single instance is registered in startPlayback for both error and video-size callbacks.
     */
    private class PlayerErrorAndSizeListener
            implements IMediaPlayer.OnErrorListener, IMediaPlayer.OnVideoSizeChangedListener {

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra, Map<String, Object> extras) {
            // Moves to state -1 first; the state listener's IDLE case then keeps that state.
            updateState(-1);
            mediaTitle =
                    dataUri != null? dataUri.toString() : "";
            // The raw code is stored in retryCount, and startPlayback resets it to -1 on the next
            // attempt.
            retryCount = what;
            // Codes 200000, 300000 and 400000 become 0, 1 and 2 for listeners; any other code
            // passes through unchanged. For example, 300000 becomes 1.
            int errorWhat = what;
            if(what == 200000){
                errorWhat = 0;
            }else if(what == 300000){
                errorWhat = 1;
            }else if(what == 400000){
                errorWhat = 2;
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("mark", TextUtils.isEmpty(sourceTag) ? "" : sourceTag);
            notifyError(errorWhat, extra, params);
            HashMap<String, String> params1 = new HashMap<>();
            params1.put("planVersionCode", String.valueOf(2));
            params1.put("playerType", "ExoPlayer");
            // playerMark only records whether a tag exists: "1" when sourceTag is non-empty, else
            // "0". The report gets the raw code, not the mapped one.
            params1.put("playerMark", TextUtils.isEmpty(sourceTag) ? "0" : "1");
            reportError(params1, what, extra);
            return false;
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height) {
            // Hands the new size to the base class.
            setVideoSize(width, height);
        }
    }
}
