package com.vivo.widget.view.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.widget.video.VideoPlayerProxy;
import com.vivo.widget.video.VideoStateListener;

import org.brivirel.component.Component;
import org.brivirel.widgets.video.VideoPlayer;

import java.util.HashMap;

/**
 * The view of com.vivo.widget's video element (the vendor video SDK's view, which no served
 * package gives): the video drawn on a TextureView by a player of the platform's player manager
 * (through a VideoPlayerProxy), a poster, a title bar, the MediaController bar, and
 * VideoTouchHelper's seek, volume and brightness gestures. Player states: 0 idle, 1 preparing,
 * 2 prepared, 3 playing, 4 paused, 5 stopped, 6 completed, -1 error.
 */
public class VivoVideoView extends FrameLayout implements MediaController.MediaPlayerControl,
        VideoPlayer.VideoPlayerListener {
    private static final long TIME_UPDATE_INTERVAL = 250;

    /**
     * The player's events as the video element hands them to the page.
     */
    public interface PlayerListener {
        void onPrepared(VideoPlayer vivoPlayer);

        void onIdle();

        void onPreparing();

        void onStart();

        void onPlaying();

        void onPause();

        void onFinish();

        boolean onError(int what, int extra, HashMap<String, Object> params);

        void onTimeUpdate(long currentTime);

        void onSeeking(long currentTime);

        void onSeeked(long currentTime);

        void onBufferingStart();

        void onBufferingEnd();

        void onFullscreenChange(boolean isFullScreen);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextureView textureView;
    private final ImageView posterView;
    private final TextView titleView;
    private final MediaController controller;
    private final VideoTouchHelper touchHelper;
    private VideoStateListener player;
    private PlayerListener playerListener;
    private Component component;
    private Uri dataSource;
    private boolean autoPlay;
    private boolean enableCache;
    private String objectFit = "contain";
    private int videoWidth;
    private int videoHeight;
    private boolean controllerVisible = true;
    private boolean titleBarEnabled = true;
    private boolean fullscreen;
    private boolean resumedPlaying;
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalLayoutParams;
    private int normalOrientation;

    private final Runnable timeUpdate = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying()) {
                return;
            }
            controller.update();
            if (playerListener != null) {
                playerListener.onTimeUpdate(getCurrentPosition());
            }
            handler.postDelayed(this, TIME_UPDATE_INTERVAL);
        }
    };

    public VivoVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        posterView = new ImageView(context);
        posterView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        posterView.setVisibility(GONE);
        addView(posterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(0x99000000);
        titleView.setVisibility(GONE);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        controller = new MediaController(context, this);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        touchHelper = new VideoTouchHelper(this, this);
    }

    public void setComponent(Component component) {
        this.component = component;
    }

    public Component getComponent() {
        return component;
    }

    /**
     * The player is made when the view first needs it; it takes a pooled player of the platform's
     * player manager (the "PlayerManagerProvider") when it first plays or prepares.
     */
    private VideoStateListener getPlayer() {
        if (player == null) {
            player = new VideoPlayerProxy();
            player.setTextureView(textureView);
            player.setPlayerListener(this);
        }
        return player;
    }

    public void setDataSource(Uri uri) {
        dataSource = uri;
        VideoStateListener videoPlayer = getPlayer();
        if (videoPlayer != null) {
            videoPlayer.setCaptionPath(enableCache && uri != null ? uri.toString() : null);
            videoPlayer.setDataSource(uri, null);
        }
        if (uri != null && autoPlay) {
            start();
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (autoPlay && dataSource != null && !isPlaying()) {
            start();
        }
    }

    public void setPoster(Uri uri) {
        posterView.setImageURI(uri);
        posterView.setVisibility(uri != null && !isPlaying() ? VISIBLE : GONE);
    }

    public void setMuted(boolean muted) {
        VideoStateListener videoPlayer = getPlayer();
        if (videoPlayer != null) {
            videoPlayer.setSoundMuted(muted);
        }
    }

    public void setContollerVisibility(boolean visible) {
        controllerVisible = visible;
        controller.setVisibility(visible ? VISIBLE : GONE);
        updateTitleBar();
    }

    /**
     * "contain" shows the whole video, "cover" fills the view and crops, "fill" stretches it.
     */
    public void setObjectFit(String objectFit) {
        this.objectFit = objectFit;
        applyObjectFit();
    }

    private void applyObjectFit() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        LayoutParams params = (LayoutParams) textureView.getLayoutParams();
        if ("fill".equals(objectFit) || videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
        } else {
            float scale = "cover".equals(objectFit)
                    ? Math.max((float) viewWidth / videoWidth, (float) viewHeight / videoHeight)
                    : Math.min((float) viewWidth / videoWidth, (float) viewHeight / videoHeight);
            params.width = Math.round(videoWidth * scale);
            params.height = Math.round(videoHeight * scale);
        }
        textureView.setLayoutParams(params);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(new Runnable() {
            @Override
            public void run() {
                applyObjectFit();
            }
        });
    }

    /**
     * With the cache on, the source is played through the video cache under its address as key
     * (the key the player reads from its caption path).
     */
    public void setEnableCache(boolean enableCache) {
        this.enableCache = enableCache;
        VideoStateListener videoPlayer = getPlayer();
        if (videoPlayer != null) {
            videoPlayer.setCaptionPath(enableCache && dataSource != null ? dataSource.toString() : null);
        }
    }

    public void setTitleBarEnabled(boolean enabled) {
        titleBarEnabled = enabled;
        updateTitleBar();
    }

    public void setTitle(String title) {
        titleView.setText(title);
        updateTitleBar();
    }

    private void updateTitleBar() {
        titleView.setVisibility(titleBarEnabled && controllerVisible && fullscreen
                && titleView.getText().length() > 0 ? VISIBLE : GONE);
    }

    public PlayerListener getPlayerListener() {
        return playerListener;
    }

    public void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
    }

    @Override
    public void start() {
        VideoStateListener videoPlayer = getPlayer();
        if (videoPlayer == null || dataSource == null) {
            return;
        }
        videoPlayer.start();
        if (playerListener != null) {
            playerListener.onStart();
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void setCurrentTime(int millis) {
        seekTo(millis);
    }

    @Override
    public void seekTo(long position) {
        if (player == null) {
            return;
        }
        if (playerListener != null) {
            playerListener.onSeeking(position);
        }
        player.seekTo(position);
        controller.update();
        if (playerListener != null) {
            playerListener.onSeeked(position);
        }
    }

    /**
     * Makes the player ready to start without playing (preload="auto").
     */
    public void preLoad() {
        VideoStateListener videoPlayer = getPlayer();
        if (videoPlayer != null && dataSource != null) {
            videoPlayer.preLoad();
        }
    }

    public void setBufferEnable(boolean enabled) {
        VideoStateListener videoPlayer = getPlayer();
        if (videoPlayer != null) {
            videoPlayer.setBufferEnabled(enabled);
        }
    }

    /**
     * Moves the view over the whole window, in the given orientation.
     */
    public void requestFullscreen(int orientation) {
        Activity activity = getActivity();
        if (fullscreen || activity == null || !(getParent() instanceof ViewGroup)) {
            return;
        }
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalLayoutParams = getLayoutParams();
        normalOrientation = activity.getRequestedOrientation();
        normalParent.removeView(this);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        activity.setRequestedOrientation(orientation);
        setFullscreen(true);
    }

    public void exitFullscreen() {
        Activity activity = getActivity();
        if (!fullscreen || activity == null) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        normalParent.addView(this, normalIndex, normalLayoutParams);
        activity.setRequestedOrientation(normalOrientation);
        setFullscreen(false);
    }

    private void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        updateTitleBar();
        if (playerListener != null) {
            playerListener.onFullscreenChange(fullscreen);
        }
    }

    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void onActivityResume() {
        if (resumedPlaying) {
            resumedPlaying = false;
            start();
        }
    }

    public void onActivityPause() {
        resumedPlaying = isPlaying();
        pause();
    }

    /**
     * Gives the player back to the player manager.
     */
    public void destroy() {
        handler.removeCallbacks(timeUpdate);
        if (player != null) {
            player.setPlayerListener(null);
            player.reset();
            player = null;
        }
        playerListener = null;
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.getPlayerState() == 3;
    }

    @Override
    public long getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    @Override
    public boolean isSeekable() {
        return player != null && player.isPrepared();
    }

    @Override
    public int getPlayerState() {
        return player == null ? 0 : player.getPlayerState();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && controllerVisible) {
            controller.setVisibility(controller.getVisibility() == VISIBLE ? GONE : VISIBLE);
            controller.update();
        }
        touchHelper.onTouchEvent(event);
        return true;
    }

    @Override
    public void onPlayerStateChanged(VideoPlayer videoPlayer, int playerState) {
        controller.update();
        if (playerState == 3) {
            posterView.setVisibility(GONE);
            handler.removeCallbacks(timeUpdate);
            handler.post(timeUpdate);
        } else {
            handler.removeCallbacks(timeUpdate);
        }
        if (playerListener == null) {
            return;
        }
        switch (playerState) {
            case 0:
                playerListener.onIdle();
                break;
            case 1:
                playerListener.onPreparing();
                break;
            case 2:
                playerListener.onPrepared(videoPlayer);
                break;
            case 3:
                playerListener.onPlaying();
                break;
            case 4:
                playerListener.onPause();
                break;
            case 6:
                playerListener.onFinish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onError(VideoPlayer videoPlayer, int what, int extra, HashMap<String, Object> params) {
        controller.update();
        return playerListener != null && playerListener.onError(what, extra, params);
    }

    @Override
    public void onLoadingChanged(VideoPlayer videoPlayer, boolean loading, int percent, int errorCode) {
        if (playerListener == null) {
            return;
        }
        if (loading) {
            playerListener.onBufferingStart();
        } else {
            playerListener.onBufferingEnd();
        }
    }

    @Override
    public void onVideoSizeChanged(VideoPlayer videoPlayer, int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        applyObjectFit();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    @Override
    public void onBufferLevelChange(String source, String mediaId, int bufferLevel, HashMap<String, Object> params) {
    }
}
