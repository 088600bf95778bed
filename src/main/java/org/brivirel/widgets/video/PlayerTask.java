package org.brivirel.widgets.video;

import android.net.Uri;
import android.util.Log;
import android.view.TextureView;

import org.brivirel.runtime.HapEngine;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.widgets.video.a.PlayerManagerFactory;

import java.util.Map;

/**
 * A player task: the VideoPlayer a video view holds, played by a pooled player (target) that the
 * player manager hands it and may take back for another task (releaseTarget()). Until a target
 * comes, the settings are kept and handed on in onTargetReady.
 */
public class PlayerTask<T extends VideoPlayer> implements PooledVideoPlayer {

    private static final String TAG = "PlayerTask";

    protected T target;

    private HapEngine engine;
    private boolean sandboxed;
    private String mark;
    private int videoWidth = -1;
    private int videoHeight = -1;
    private boolean pictureInPicture;

    private Uri sourceUri;
    private Map<String, String> headers;
    private TextureView textureView;
    private VideoPlayerListener listener;
    private boolean autoPlay;
    private boolean muted;
    private String loopMode;
    private float playbackSpeed = 1.0f;
    private long startPosition = -1;
    private String userAgent;
    private String mediaId;

    public HapEngine getHapEngine() {
        return engine;
    }

    public boolean isSandboxed() {
        return sandboxed;
    }

    public String getMark() {
        return mark;
    }

    public int getTaskVideoWidth() {
        return videoWidth;
    }

    public int getTaskVideoHeight() {
        return videoHeight;
    }

    public boolean isPipMode() {
        return pictureInPicture;
    }

    public void setPipMode(boolean pip) {
        pictureInPicture = pip;
    }

    public PooledVideoPlayer getPooledPlayer() {
        return target instanceof PooledVideoPlayer ? (PooledVideoPlayer) target : null;
    }

    /** The manager gives the player to another task: this one lets it go. */
    public void releaseTarget() {
        target = null;
    }

    /** Asks the player manager for a player when this task has none. */
    @SuppressWarnings("unchecked")
    protected void ensureTarget() {
        if (target != null) {
            return;
        }
        PlayerManagerFactory provider = ProviderManager.getDefault().getProvider("PlayerManagerProvider");
        org.brivirel.widgets.video.a.PlayerManager manager = provider == null ? null : provider.getPlayerManager();
        if (manager == null) {
            Log.w(TAG, "ensureTarget no player manager.");
            return;
        }
        target = (T) manager.obtainPlayer(this);
        if (target != null) {
            onTargetReady();
        }
    }

    /** Hands the kept settings on to the new player. */
    protected void onTargetReady() {
        target.setPlayerListener(listener);
        target.setSoundMuted(muted);
        target.setAutoPlay(autoPlay);
        target.setPlaybackSpeed(playbackSpeed);
        if (loopMode != null) {
            target.setLoopMode(loopMode);
        }
        if (textureView != null) {
            target.setTextureView(textureView);
        }
        if (userAgent != null) {
            target.setUserAgent(userAgent);
        }
        if (mediaId != null) {
            target.setMediaId(mediaId);
        }
        if (sourceUri != null) {
            target.setDataSource(sourceUri, headers);
        }
        if (startPosition >= 0) {
            target.setStartPosition(startPosition);
        }
    }

    @Override
    public void setSource(Uri dataUri) {
        setDataSource(dataUri, null);
    }

    @Override
    public void setDataSource(Uri dataUri, Map<String, String> headers) {
        this.sourceUri = dataUri;
        this.headers = headers;
        ensureTarget();
        if (target != null) {
            target.setDataSource(dataUri, headers);
        }
    }

    @Override
    public String getSourceUrl() {
        return target != null ? target.getSourceUrl() : (sourceUri == null ? null : sourceUri.toString());
    }

    @Override
    public void setTextureView(TextureView textureView) {
        this.textureView = textureView;
        if (target != null) {
            target.setTextureView(textureView);
        }
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        if (target != null) {
            target.setFullscreen(fullscreen);
        }
    }

    @Override
    public void setPictureInPicture(boolean pip) {
        if (target != null) {
            target.setPictureInPicture(pip);
        }
    }

    @Override
    public void setBackgroundPlayback(boolean enabled) {
        if (target != null) {
            target.setBackgroundPlayback(enabled);
        }
    }

    @Override
    public void setAudioStreamType(int streamType) {
        if (target != null) {
            target.setAudioStreamType(streamType);
        }
    }

    @Override
    public void setVideoScaleType(int videoScaleType) {
        if (target != null) {
            target.setVideoScaleType(videoScaleType);
        }
    }

    @Override
    public void setSoundMuted(boolean muted) {
        this.muted = muted;
        if (target != null) {
            target.setSoundMuted(muted);
        }
    }

    @Override
    public void setTitle(String title) {
        if (target != null) {
            target.setTitle(title);
        }
    }

    @Override
    public void setCurrentIndex(int currentIndex) {
        if (target != null) {
            target.setCurrentIndex(currentIndex);
        }
    }

    @Override
    public long getCurrentPosition() {
        return target != null ? target.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(long position) {
        if (target != null) {
            target.seekTo(position);
        }
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (target != null) {
            target.setAutoPlay(autoPlay);
        }
    }

    @Override
    public void setLoopMode(String loopMode) {
        this.loopMode = loopMode;
        if (target != null) {
            target.setLoopMode(loopMode);
        }
    }

    @Override
    public void setCaptionPath(String captionPath) {
        if (target != null) {
            target.setCaptionPath(captionPath);
        }
    }

    @Override
    public int getPlayerState() {
        return target != null ? target.getPlayerState() : 0;
    }

    @Override
    public int getErrorCode() {
        return target != null ? target.getErrorCode() : 0;
    }

    @Override
    public boolean isPrepared() {
        return target != null && target.isPrepared();
    }

    @Override
    public void prepare() {
        ensureTarget();
        if (target != null) {
            target.prepare();
        }
    }

    @Override
    public void start() {
        ensureTarget();
        if (target != null) {
            target.start();
        }
    }

    @Override
    public boolean isBuffering() {
        return target != null && target.isBuffering();
    }

    @Override
    public void pause() {
        if (target != null) {
            target.pause();
        }
    }

    @Override
    public void reset() {
        sourceUri = null;
        headers = null;
        if (target != null) {
            target.reset();
        }
    }

    @Override
    public void resume() {
        ensureTarget();
        if (target != null) {
            target.resume();
        }
    }

    @Override
    public void stop() {
        if (target != null) {
            target.stop();
        }
    }

    @Override
    public void destroy() {
        if (target != null) {
            target.destroy();
        }
    }

    @Override
    public void attachView() {
        if (target != null) {
            target.attachView();
        }
    }

    @Override
    public void detachView() {
        if (target != null) {
            target.detachView();
        }
    }

    @Override
    public int getVideoWidth() {
        return target != null ? target.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return target != null ? target.getVideoHeight() : 0;
    }

    @Override
    public boolean isCompleted() {
        return target != null && target.isCompleted();
    }

    @Override
    public long getDuration() {
        return target != null ? target.getDuration() : -1;
    }

    @Override
    public String getCacheKey() {
        return target != null ? target.getCacheKey() : mark;
    }

    @Override
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        if (target != null) {
            target.setUserAgent(userAgent);
        }
    }

    @Override
    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
        if (target != null) {
            target.setMediaId(mediaId);
        }
    }

    @Override
    public Uri getSourceUri() {
        return target != null ? target.getSourceUri() : sourceUri;
    }

    @Override
    public int getBufferPercent() {
        return target != null ? target.getBufferPercent() : 0;
    }

    @Override
    public long getBufferedPosition() {
        return target != null ? target.getBufferedPosition() : 0;
    }

    @Override
    public void setPlaybackSpeed(float playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
        if (target != null) {
            target.setPlaybackSpeed(playbackSpeed);
        }
    }

    @Override
    public float getPlaybackSpeed() {
        return target != null ? target.getPlaybackSpeed() : playbackSpeed;
    }

    @Override
    public boolean isUriSupported(Uri dataUri) {
        return target != null && target.isUriSupported(dataUri);
    }

    @Override
    public void setControlsVisible(boolean visible) {
        if (target != null) {
            target.setControlsVisible(visible);
        }
    }

    @Override
    public void setPlayerListener(VideoPlayerListener listener) {
        this.listener = listener;
        if (target != null) {
            target.setPlayerListener(listener);
        }
    }

    @Override
    public void onStop() {
        if (target != null) {
            target.onStop();
        }
    }

    @Override
    public void onPause() {
        if (target != null) {
            target.onPause();
        }
    }

    @Override
    public void onResume() {
        if (target != null) {
            target.onResume();
        }
    }

    @Override
    public void setStartPosition(long position) {
        this.startPosition = position;
        if (target != null) {
            target.setStartPosition(position);
        }
    }
}
