/*
 * Keeps a playback state machine and audio-focus handling shared by concrete video players, which
 * supply the engine work (play, pause, stop, seek, surface setup) through abstract hooks. Public
 * controls such as start and pausePlayback check the current state, call the hook, update
 * playerState and report the new state to the optional PlayerCallback. Subclasses feed engine
 * events back in through setState, setVideoSize, dispatchError and the other protected
 * dispatchers. playerState records what the engine has reached and targetState what the caller
 * last asked for, so a start requested before preparation finishes is carried out when setState(2)
 * runs onPrepared. Audio focus is requested on each real start and given up when playback pauses
 * or stops.
 */
package org.brivirel.vcard.widgets.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.view.TextureView;

import java.util.Map;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.common.executors.TaskExecutor;

public abstract class AbstractVideoPlayer {
    protected final Context context;
    private final AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    private PlayerCallback callback;
    protected TextureView textureView = null;

    // States: -1 error, 0 idle, 1 preparing, 2 prepared, 3 started, 4 paused, 5 completed
    private int playerState = 0;
    /**
     * State the caller last requested: start sets 3 and pausePlayback sets 4. onPrepared reads it
     * to decide whether to begin playing. release(true) clears it to 0, and completion or error
     * overwrite it with 5 or -1.
     */
    private int targetState = 0;
    /**
     * Milliseconds to seek to once the player is prepared, where 0 means no seek. setDataSource
     * resets it so that a position meant for an old source is not applied to a new one.
     */
    protected int pendingSeekPosition;
    protected Uri sourceUri;
    private Map<String, String> headers;
    private int videoWidth;
    private int videoHeight;
    /**
     * Set only in onPrepared, and true only when the duration found there is positive.
     */
    private boolean seekable;
    private boolean hasDuration;
    private boolean prepared;
    /**
     * Stored by setBufferedPercent and returned by getBufferedPercent, unless a subclass overrides
     * that getter.
     */
    private int bufferedPercent;

    public AbstractVideoPlayer(Context context) {
        // Holding the application context instead of the passed one keeps a short-lived caller
        // context, such as an Activity, from being retained by the player.
        this.context = context.getApplicationContext();
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Lets the subclass (re)attach to the surface, then makes the TextureView re-measure and
     * redraw so a new surface or video size shows up.
     */
    public final void refresh() {
        onSurfaceReady();
        if (textureView != null) {
            textureView.requestLayout();
            textureView.invalidate();
        }
    }

    public final void resume() {
        onSurfaceResume();
    }

    /**
     * Only an active player that is not already started is told to play, with focus requested
     * first. targetState is set in every case, so a call made while idle or preparing takes effect
     * later when onPrepared finds targetState 3.
     */
    public final void start() {
        if (isActive() && playerState != 3) {
            requestAudioFocus();
            play();
            playerState = 3;
            if (callback != null) {
                callback.onPlayerStateChanged(3);
            }
        }
        targetState = 3;
    }

    /**
     * Pausing applies only from prepared (2) or started (3). In other states only the target
     * changes to 4, which stops onPrepared from starting playback on its own.
     */
    public final void pausePlayback() {
        if (isActive() && (playerState == 3 || playerState == 2)) {
            abandonAudioFocus();
            pause();
            playerState = 4;
            if (callback != null) {
                callback.onPlayerStateChanged(4);
            }
        }
        targetState = 4;
    }

    /**
     * Unlike pausePlayback, this runs in any state and leaves playerState to the subclass's stop
     * hook. Focus is given up first.
     */
    public final void stopPlayback() {
        abandonAudioFocus();
        stop();
    }

    public abstract int getDuration();

    public abstract int getCurrentPosition();

    public abstract void seekTo(int msec);

    public abstract void setMuted(boolean muted);

    public void setDataSource(Uri uri) {
        setDataSource(uri, null);
    }

    /**
     * Only records the source. Loading is left to the subclass, which does it through its surface
     * hooks.
     */
    public void setDataSource(Uri uri, Map<String, String> headers) {
        this.sourceUri = uri;
        this.headers = headers;
        this.pendingSeekPosition = 0;
    }

    protected abstract void onSurfaceReady();

    protected abstract void onSurfaceResume();

    /**
     * Start playback if possible
     */
    protected abstract void play();

    /**
     * Pause playback
     */
    protected abstract void pause();

    /**
     * Stop playback
     */
    protected abstract void stop();

    /**
     * Release media resources
     */
    public void release(boolean cleartargetstate) {
        // Going back to idle (0) makes isActive false. When cleartargetstate is false, a requested
        // start or pause survives and can be replayed after the next preparation.
        playerState = 0;
        if (cleartargetstate) {
            targetState = 0;
        }
        if (callback != null) {
            callback.onPlayerStateChanged(0);
        }
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public void setTextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    /**
     * The listener is built once and reused, so abandonAudioFocus passes the same instance that
     * was registered. Returns true only when the system grants focus for the music stream.
     */
    private boolean requestAudioFocus() {
        if (focusListener == null) {
            focusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    CardLogger.debug(
                            "Player",
                            "onAudioFocusChange:" + focusChange + "  thread:" + Thread.currentThread());
                    // Handling is moved onto the UI executor, so the callback runs there whatever
                    // thread delivered the change.
                    TaskExecutor.ui().execute(() -> applyFocusChange(focusChange));
                }

                private void applyFocusChange(int focusChange) {
                    // Transient and permanent loss are both reported as AUDIOFOCUS_LOSS. Other
                    // changes, such as the ducking variant, are not forwarded.
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS:
                            if (callback != null) {
                                callback.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN:
                            if (callback != null) {
                                callback.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
                            }
                            break;
                    }
                }
            };
        }
        return audioManager.requestAudioFocus(
                focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Does nothing when focus was never requested, because the listener only exists after the
     * first requestAudioFocus.
     */
    private void abandonAudioFocus() {
        if (focusListener != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
    }

    protected void dispatchError(int main, int sub) {
        if (callback != null) {
            callback.onPlayerError(main, sub);
        }
    }

    /**
     * The texture buffer is resized only when both dimensions are non-zero and a SurfaceTexture
     * exists; otherwise onPrepared repeats this step with the stored size. The callback hears
     * every size, zeros included.
     */
    protected void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        SurfaceTexture surface = textureView != null ? textureView.getSurfaceTexture() : null;
        if (videoWidth != 0 && videoHeight != 0 && surface != null) {
            surface.setDefaultBufferSize(width, height);
            textureView.requestLayout();
        }
        if (callback != null) {
            callback.onVideoSizeChanged(width, height);
        }
    }

    protected void dispatchFirstFrame() {
        if (callback != null) {
            callback.onRenderedFirstFrame();
        }
    }

    protected void setLoading(boolean loading) {
        if (callback != null) {
            callback.onLoadingChanged(loading);
        }
    }

    protected void setBufferedPercent(int percent) {
        bufferedPercent = percent;
    }

    /**
     * Runs when a subclass reports state 2. A duration of 0 or -1 leaves both seekable and
     * hasDuration false. Any pending seek is applied next, and then targetState decides whether to
     * start. A player that is not playing but already has a position (one it was sent to, or one
     * it has reached) makes the callback hear 4, while playerState itself stays 2.
     */
    private void onPrepared() {
        playerState = 2;
        prepared = true;
        int duration = getDuration();
        hasDuration = duration > 0;
        seekable = duration > 0;
        if (callback != null) {
            callback.onPlayerStateChanged(2);
        }

        // seekTo may reset the pending position, so keep the requested one
        int seekPosition = pendingSeekPosition;
        if (seekPosition != 0) {
            seekTo(seekPosition);
        }

        if (videoWidth != 0 && videoHeight != 0 && textureView != null
                && textureView.getSurfaceTexture() != null) {
            textureView.getSurfaceTexture().setDefaultBufferSize(videoWidth, videoHeight);
            if (targetState == 3) {
                start();
            } else if (!isPlaying() && (seekPosition != 0 || getCurrentPosition() > 0)) {
                if (callback != null) {
                    callback.onPlayerStateChanged(4);
                }
            }
        } else {
            // Video size or surface not known yet, but should start anyway.
            if (targetState == 3) {
                start();
            }
        }
    }

    /**
     * Active means prepared, started, paused or completed (2 to 5). Error, idle and preparing are
     * excluded, which keeps engine calls away from a player that is not ready.
     */
    public boolean isActive() {
        int state = playerState;
        return state != -1 && state != 0 && state != 1;
    }

    public int getPlayerState() {
        return playerState;
    }

    public boolean isPlaying() {
        // Only a started player (3) counts as playing.
        return isActive()
                && playerState == 3;
    }

    public boolean isPreparing() {
        return playerState == 1;
    }

    /**
     * Case 0 only notifies and leaves playerState as it is. Case 2 hands off to onPrepared.
     * Completion and error also overwrite targetState, so a later onPrepared does not start
     * playback by itself. Values 3, 4 and anything else are ignored, so state 3 comes only from
     * start().
     */
    protected void setState(int state) {
        switch (state) {
            case 0:
                if (callback != null) {
                    callback.onPlayerStateChanged(0);
                }
                break;
            case 1:
                playerState = 1;
                if (callback != null) {
                    callback.onPlayerStateChanged(1);
                }
                break;
            case 2:
                onPrepared();
                break;
            case 5:
                playerState = 5;
                targetState = 5;
                if (callback != null) {
                    callback.onPlayerStateChanged(5);
                }
                break;
            case -1:
                playerState = -1;
                targetState = -1;
                if (callback != null) {
                    callback.onPlayerStateChanged(-1);
                }
                break;
            default:
                break;
        }
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public boolean isSeekable() {
        return seekable;
    }

    public boolean hasDurationKnown() {
        return hasDuration;
    }

    public int getBufferedPercent() {
        return bufferedPercent;
    }

    public int getTargetState() {
        return targetState;
    }

    /**
     * Every notification is skipped while no callback is set. The boolean that onPlayerError
     * returns is not used by dispatchError.
     */
    public interface PlayerCallback {
        void onPlayerStateChanged(int state);

        boolean onPlayerError(int main, int sub);

        void onVideoSizeChanged(int width, int height);

        void onRenderedFirstFrame();

        void onLoadingChanged(boolean loading);

        void onAudioFocusChange(int focusChange);
    }
}
