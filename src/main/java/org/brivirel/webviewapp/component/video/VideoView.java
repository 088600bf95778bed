package org.brivirel.webviewapp.component.video;

import android.content.Context;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.brivirel.webviewapp.component.NativeComponent;

/**
 * The view of a web app's video component: the player's texture, the poster over it until the
 * video plays, and the events the component turns into page events (prepared, pause, completion,
 * error, time update, full screen). Tapping the view plays or pauses while the controls are shown.
 */
public class VideoView extends FrameLayout {

    private static final int TIME_UPDATE_INTERVAL = 250;

    public interface PreparedListener {
        void onPrepared(VideoPlayer player);
    }

    public interface PauseListener {
        void onPause();
    }

    public interface CompletionListener {
        void onCompletion();
    }

    public interface ErrorListener {
        boolean onError(int what, int extra);
    }

    public interface TimeUpdateListener {
        void onTimeUpdate();
    }

    public interface FullscreenChangeListener {
        void onFullscreenChange(boolean fullScreen);
    }

    private final TextureView textureView;
    private final ImageView posterView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private VideoPlayer player;
    private NativeComponent nativeComponent;
    private PreparedListener preparedListener;
    private PauseListener pauseListener;
    private CompletionListener completionListener;
    private ErrorListener errorListener;
    private TimeUpdateListener timeUpdateListener;
    private FullscreenChangeListener fullscreenChangeListener;

    private boolean fullscreen;
    private boolean autoPlay;
    private boolean controlsVisible = true;
    /** Set while the activity pauses the video, so that pause is no page event. */
    private boolean pausedByLifecycle;
    private String objectFit = "contain";

    private final Runnable timeUpdate = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                if (timeUpdateListener != null) {
                    timeUpdateListener.onTimeUpdate();
                }
                handler.postDelayed(this, TIME_UPDATE_INTERVAL);
            }
        }
    };

    private final VideoPlayer.PlayerListener playerListener = new VideoPlayer.PlayerListener() {
        @Override
        public boolean onPlayerError(int errorCode, int extra) {
            handler.removeCallbacks(timeUpdate);
            return errorListener != null && errorListener.onError(errorCode, extra);
        }

        @Override
        public void onPlayerStateChanged(int state) {
            switch (state) {
                case VideoPlayer.STATE_PREPARED:
                    if (preparedListener != null) {
                        preparedListener.onPrepared(player);
                    }
                    break;
                case VideoPlayer.STATE_PLAYING:
                    posterView.setVisibility(View.GONE);
                    handler.removeCallbacks(timeUpdate);
                    handler.post(timeUpdate);
                    break;
                case VideoPlayer.STATE_PAUSED:
                    handler.removeCallbacks(timeUpdate);
                    if (!pausedByLifecycle && pauseListener != null) {
                        pauseListener.onPause();
                    }
                    break;
                case VideoPlayer.STATE_COMPLETED:
                    handler.removeCallbacks(timeUpdate);
                    if (completionListener != null) {
                        completionListener.onCompletion();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            applyObjectFit();
        }

        @Override
        public void onRenderedFirstFrame() {
            posterView.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onAudioFocusChange(int type) {
        }
    };

    public VideoView(Context context) {
        super(context);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        posterView = new ImageView(context);
        posterView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        posterView.setVisibility(View.GONE);
        addView(posterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!controlsVisible || player == null) {
                    return;
                }
                if (player.isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        });
    }

    public void setNativeComponent(NativeComponent component) {
        this.nativeComponent = component;
    }

    public NativeComponent getNativeComponent() {
        return nativeComponent;
    }

    public VideoPlayer getPlayer() {
        return player;
    }

    public void setPlayer(VideoPlayer player) {
        if (this.player != null) {
            this.player.setPlayerListener(null);
        }
        this.player = player;
        if (player != null) {
            player.setTextureView(textureView);
            player.setPlayerListener(playerListener);
        }
    }

    /** A new source (null clears it) is prepared at once; with autoplay it plays once prepared. */
    public void setVideoURI(Uri uri) {
        if (player == null) {
            return;
        }
        handler.removeCallbacks(timeUpdate);
        // release() also resets the player (ExoVideoPlayer.doRelease).
        player.release();
        player.setDataSource(uri);
        if (uri != null) {
            if (autoPlay) {
                player.play();
            }
            player.refreshSurface();
        }
    }

    /** Plays at once when prepared, else opens the player and plays once it is. */
    public void start() {
        if (player == null) {
            return;
        }
        player.play();
        if (!player.isInPlaybackState()) {
            player.start();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public int getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public void setMuted(boolean muted) {
        if (player != null) {
            player.setMuted(muted);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void switchControlsVisibility(boolean visible) {
        this.controlsVisible = visible;
    }

    /** "contain" (the default) shows the whole video, "cover" fills the view and crops, "fill" stretches. */
    public void setObjectFit(String objectFit) {
        this.objectFit = objectFit == null ? "contain" : objectFit;
        applyObjectFit();
    }

    public void setPoster(Uri poster) {
        if (poster == null) {
            posterView.setImageDrawable(null);
            posterView.setVisibility(View.GONE);
            return;
        }
        posterView.setImageURI(poster);
        if (player == null || !player.isPlaying()) {
            posterView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /** Where the view stood before it went fullscreen, to put it back on exit. */
    private android.view.ViewGroup normalParent;
    private int normalIndex;
    private android.view.ViewGroup.LayoutParams normalLayoutParams;

    /** Moves the view over the whole window, with the system bars hidden. */
    public void requestFullscreen() {
        if (fullscreen || !(getContext() instanceof android.app.Activity)
                || !(getParent() instanceof android.view.ViewGroup)) {
            return;
        }
        android.view.ViewGroup decor = (android.view.ViewGroup) ((android.app.Activity) getContext())
                .getWindow().getDecorView();
        normalParent = (android.view.ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalLayoutParams = getLayoutParams();
        normalParent.removeView(this);
        decor.addView(this, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        fullscreen = true;
        if (fullscreenChangeListener != null) {
            fullscreenChangeListener.onFullscreenChange(true);
        }
    }

    /** Puts the view back where it stood before requestFullscreen. */
    public void exitFullscreen() {
        if (!fullscreen) {
            return;
        }
        if (getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
        if (normalParent != null) {
            normalParent.addView(this, Math.min(normalIndex, normalParent.getChildCount()),
                    normalLayoutParams);
        }
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        normalParent = null;
        fullscreen = false;
        if (fullscreenChangeListener != null) {
            fullscreenChangeListener.onFullscreenChange(false);
        }
    }

    /** Pauses and goes back to the start. */
    public void stop() {
        if (player != null) {
            player.pause();
            player.seekTo(0);
        }
    }

    /** Seeks to position, in milliseconds. */
    public void setCurrentTime(int position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    public void savePauseResumeFlag() {
        pausedByLifecycle = true;
    }

    public void resetPauseResumeFlag() {
        pausedByLifecycle = false;
    }

    public void setOnPreparedListener(PreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnPauseListener(PauseListener listener) {
        this.pauseListener = listener;
    }

    public void setOnCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void setOnTimeUpdateListener(TimeUpdateListener listener) {
        this.timeUpdateListener = listener;
    }

    public void setOnFullscreenChangeListener(FullscreenChangeListener listener) {
        this.fullscreenChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyObjectFit();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.removeCallbacks(timeUpdate);
        if (player != null && player.isPlaying()) {
            handler.post(timeUpdate);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(timeUpdate);
        super.onDetachedFromWindow();
    }

    private void applyObjectFit() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int videoWidth = player == null ? 0 : player.getVideoWidth();
        int videoHeight = player == null ? 0 : player.getVideoHeight();
        Matrix matrix = new Matrix();
        if (viewWidth > 0 && viewHeight > 0 && videoWidth > 0 && videoHeight > 0
                && !"fill".equals(objectFit)) {
            float widthRatio = (float) viewWidth / videoWidth;
            float heightRatio = (float) viewHeight / videoHeight;
            float scale = "cover".equals(objectFit) ? Math.max(widthRatio, heightRatio)
                    : Math.min(widthRatio, heightRatio);
            matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight,
                    viewWidth / 2f, viewHeight / 2f);
        }
        textureView.setTransform(matrix);
    }
}
