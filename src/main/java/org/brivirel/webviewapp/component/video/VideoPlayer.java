/*
 * Abstract player that tracks a current state and a target state, manages audio focus and forwards
 * events to a single PlayerListener. Subclasses supply the engine through the do hooks and the
 * position methods. Calls to play and pause act on the engine only in a playback state, but they
 * always record the target, so a request made while preparing takes effect later. Subclasses
 * report progress through onPlaybackStateChanged, where STATE_PREPARED runs onPrepared; that step
 * enables seeking, seeks to startPosition and plays if the target is playing. Video size reports
 * resize the TextureView's surface buffer once both the size and the surface are known.
 */
package org.brivirel.webviewapp.component.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.util.Log;
import android.view.TextureView;

import org.brivirel.common.executors.BackgroundExecutor;

import java.util.Map;

public abstract class VideoPlayer {
    protected final Context context;
    protected TextureView textureView = null;

    private final AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    private PlayerListener playerListener;
    protected Uri uri;
    private Map<String, String> headers;
    protected int startPosition;

    /**
     * The state field is what the engine is currently in; targetState is what callers last asked
     * for. COMPLETED and ERROR from the engine overwrite both.
     */
    private int state = STATE_IDLE;
    private int targetState = STATE_IDLE;

    private boolean prepared;
    /**
     * Set only in onPrepared, and both are always equal; the gesture handler needs both to allow
     * seeking.
     */
    private boolean canSeekForward;
    private boolean canSeekBackward;

    /**
     * Only subclasses set this value; getBufferPercentage returns whatever was stored last.
     */
    private int bufferPercentage;

    private int videoWidth;
    private int videoHeight;

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 5;


    public VideoPlayer(Context context) {
        // The application context outlives any activity passed in, so keeping it does not tie the
        // player to that activity's lifetime.
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Runs the subclass prepare hook, then asks the TextureView, if one is set, to lay out and
     * redraw.
     */
    public final void refreshSurface() {
        doPrepare();
        if (textureView != null) {
            textureView.requestLayout();
            textureView.invalidate();
        }
    }

    public final void start() {
        doStart();
    }

    public final void play() {
        // Does nothing on the engine when idle, preparing, in error or already playing. The focus
        // request's result is not checked, so playback starts even if focus is denied.
        if (isInPlaybackState() && state != STATE_PLAYING) {
            requestAudioFocus();
            doPlay();
            state = STATE_PLAYING;
            if (playerListener != null) {
                playerListener.onPlayerStateChanged(STATE_PLAYING);
            }
        }

        targetState = STATE_PLAYING;
    }

    public final void pause() {
        // A prepared but unstarted player can also be paused.
        if (isInPlaybackState() && (state == STATE_PLAYING || state == STATE_PREPARED)) {
            abandonAudioFocus();
            doPause();
            state = STATE_PAUSED;
            if (playerListener != null) {
                playerListener.onPlayerStateChanged(STATE_PAUSED);
            }
        }

        targetState = STATE_PAUSED;
    }

    /**
     * Leaves state and targetState unchanged; any state change after release has to come from the
     * subclass.
     */
    public final void release() {
        abandonAudioFocus();
        doRelease();
    }

    /**
     * Set data source for video player
     */
    public void setDataSource(Uri uri) {
        setDataSource(uri, null);
    }

    public void setDataSource(Uri uri, Map<String, String> headers) {
        this.uri = uri;
        this.headers = headers;
        // Resets startPosition to 0, so a resume position has to be set after the data source.
        startPosition = 0;
    }

    /**
     * Passing false keeps a pending play request, so the next onPrepared still starts playback.
     */
    public void reset(boolean resetTargetState) {
        state = STATE_IDLE;
        if (resetTargetState) {
            targetState = STATE_IDLE;
        }

        if (playerListener != null) {
            playerListener.onPlayerStateChanged(STATE_IDLE);
        }
    }

    public void setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    public void setTextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    protected abstract void doPrepare();

    protected abstract void doStart();

    protected abstract void doPlay();

    protected abstract void doPause();

    protected abstract void doRelease();

    public abstract void setMuted(boolean mute);

    public abstract void seekTo(int position);

    public abstract int getCurrentPosition();

    public abstract int getDuration();


    private boolean requestAudioFocus() {
        // Created once and reused, so abandonAudioFocus passes the same listener object the
        // request registered.
        if (audioFocusListener == null) {
            audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int i) {
                    Log.d("Player", "onAudioFocusChange:" + i + "  thread:" + Thread.currentThread());
                    // Focus changes are handed to the background executor, so
                    // PlayerListener.onAudioFocusChange runs off the thread that delivered the
                    // callback.
                    BackgroundExecutor.getDefault().execute(() -> {
                        handleFocusChange(i);
                    });
                }

                private void handleFocusChange(int i) {
                    switch (i) {
                        case AudioManager.AUDIOFOCUS_LOSS:
                        // Transient loss is reported as AUDIOFOCUS_LOSS, so the listener sees one
                        // loss code. Other codes, such as loss with ducking, are not forwarded.
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            if (playerListener != null) {
                                playerListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN:
                            if (playerListener != null) {
                                playerListener.onAudioFocusChange(i);
                            }
                            break;
                    }
                }
            };
        }
        return audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) ==
                AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private void abandonAudioFocus() {
        if (audioFocusListener != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    public Uri getUri() {
        return uri;
    }

    public int getTargetState() {
        return targetState;
    }

    // --- listener callbacks

    protected void onPlaybackStateChanged(int playbackState) {
        switch (playbackState) {
            // IDLE only notifies the listener and leaves state as it is; reset is what sets IDLE.
            case STATE_IDLE:
                if (playerListener != null) {
                    playerListener.onPlayerStateChanged(playbackState);
                }
                break;
            case STATE_PREPARING:
                state = STATE_PREPARING;
                if (playerListener != null) {
                    playerListener.onPlayerStateChanged(playbackState);
                }
                break;
            case STATE_PREPARED:
                // PREPARED is not stored directly; onPrepared sets it and then applies the start
                // position and the target.
                onPrepared();
                break;
            case STATE_COMPLETED:
                state = STATE_COMPLETED;
                targetState = STATE_COMPLETED;
                if (playerListener != null) {
                    playerListener.onPlayerStateChanged(playbackState);
                }
                break;
            case STATE_ERROR:
                state = STATE_ERROR;
                targetState = STATE_ERROR;
                if (playerListener != null) {
                    playerListener.onPlayerStateChanged(playbackState);
                }
                break;
            default:
                break;
        }
    }

    protected void onPlayerError(int errorCode, int extra) {
        if (playerListener != null) {
            playerListener.onPlayerError(errorCode, extra);
        }
    }

    protected void onPlayerVideoSizeChanged(int width, int height) {
        videoWidth = width;
        videoHeight = height;

        SurfaceTexture surfaceTexture = (textureView != null) ? textureView.getSurfaceTexture() : null;
        // Zero dimensions or a missing surface skip the resize, but the listener is told about the
        // size in every case.
        if (videoWidth != 0 && videoHeight != 0 && surfaceTexture != null) {
            surfaceTexture.setDefaultBufferSize(width, height);
            textureView.requestLayout();
        }

        if (playerListener != null) {
            playerListener.onVideoSizeChanged(width, height);
        }
    }

    protected void onRenderedFirstFrame() {
        if (playerListener != null) {
            playerListener.onRenderedFirstFrame();
        }
    }

    protected void onLoadingChanged(boolean loading) {
        if (playerListener != null) {
            playerListener.onLoadingChanged(loading);
        }
    }

    protected void setBufferPercentage(int bufferPercentage) {
        this.bufferPercentage = bufferPercentage;
    }

    private void onPrepared() {
        state = STATE_PREPARED;
        prepared = true;
        // A duration of 0 or less leaves seeking disabled in both directions.
        canSeekBackward = canSeekForward = getDuration() > 0;

        if (playerListener != null) {
            playerListener.onPlayerStateChanged(STATE_PREPARED);
        }

        int startPosition = this.startPosition;
        if (startPosition != 0) {
            seekTo(startPosition);
        }

        // The buffer size is applied only when both the video size and the surface are known.
        // Otherwise onPlayerVideoSizeChanged applies it later.
        if (videoWidth != 0 && videoHeight != 0 && textureView != null
                && textureView.getSurfaceTexture() != null) {
            textureView.getSurfaceTexture().setDefaultBufferSize(videoWidth, videoHeight);

            // If the target is not playing, a player that was sought or is already past the start
            // reports PAUSED to the listener, while state itself stays PREPARED.
            if (targetState == STATE_PLAYING) {
                play();
            } else if (!isPlaying() && (startPosition != 0 || getCurrentPosition() > 0)) {
                if (playerListener != null) {
                    playerListener.onPlayerStateChanged(STATE_PAUSED);
                }
            }
        } else {
            if (targetState == STATE_PLAYING) {
                play();
            }
        }
    }

    // --- status

    public boolean isInPlaybackState() {
        // True only for PREPARED, PLAYING, PAUSED and COMPLETED.
        return (state != STATE_ERROR && state != STATE_IDLE && state != STATE_PREPARING);
    }

    public int getState() {
        return state;
    }

    public boolean isPlaying() {
        return isInPlaybackState()
                && state == STATE_PLAYING;
    }

    public boolean isPreparing() {
        return state == STATE_PREPARING;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public boolean canSeekForwardNow() {
        return canSeekForward;
    }

    public boolean canSeekBackwardNow() {
        return canSeekBackward;
    }

    public int getBufferPercentage() {
        return bufferPercentage;
    }


    // --- Player listener
    public interface PlayerListener {

        /**
         * onPlayerError ignores the boolean this returns.
         */
        boolean onPlayerError(int errorCode, int extra);

        void onPlayerStateChanged(int state);

        void onVideoSizeChanged(int width, int height);

        void onRenderedFirstFrame();

        void onLoadingChanged(boolean isLoading);

        void onAudioFocusChange(int type);
    }


}
