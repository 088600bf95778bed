/*
 * Defines the contract a video widget drives: setting the source and view, display and audio
 * options, playback control and queries, and forwarding of the host's lifecycle. A nested listener
 * is how an implementation reports errors, loading, video size, state, audio focus and buffer
 * levels.
 */
package org.brivirel.widgets.video;

import android.net.Uri;
import android.view.TextureView;

import java.util.HashMap;
import java.util.Map;

public interface VideoPlayer {
    void setSource(Uri dataUri);

    /**
     * ExoVideoPlayer.prepare calls this with both arguments null.
     */
    void setDataSource(Uri dataUri, Map<String, String> headers);

    String getSourceUrl();

    void setTextureView(TextureView textureView);

    void setFullscreen(boolean fullscreen);

    void setPictureInPicture(boolean pip);

    void setBackgroundPlayback(boolean enabled);

    void setAudioStreamType(int streamType);

    void setVideoScaleType(int videoScaleType);

    void setSoundMuted(boolean muted);

    void setTitle(String title);

    void setCurrentIndex(int currentIndex);

    long getCurrentPosition();

    void seekTo(long position);

    void setAutoPlay(boolean autoPlay);

    /**
     * ExoVideoPlayer turns looping on only for "infinite" and ignores null or empty input.
     */
    void setLoopMode(String loopMode);

    void setCaptionPath(String captionPath);

    int getPlayerState();

    int getErrorCode();

    boolean isPrepared();

    void prepare();

    void start();

    boolean isBuffering();

    void pause();

    void reset();

    void resume();

    void stop();

    void destroy();

    void attachView();

    void detachView();

    int getVideoWidth();

    int getVideoHeight();

    boolean isCompleted();

    /**
     * ExoVideoPlayer returns -1 when there is no player or the stream has no fixed end.
     */
    long getDuration();

    String getCacheKey();

    void setUserAgent(String userAgent);

    void setMediaId(String mediaId);

    Uri getSourceUri();

    int getBufferPercent();

    long getBufferedPosition();

    void setPlaybackSpeed(float playbackSpeed);

    float getPlaybackSpeed();

    boolean isUriSupported(Uri dataUri);

    void setControlsVisible(boolean visible);

    void setPlayerListener(VideoPlayerListener listener);

    /** The host activity's lifecycle, handed on to the player. */
    void onStop();

    void onPause();

    void onResume();

    /** Where playback starts: seeks at once when prepared, else once it is. */
    void setStartPosition(long position);

    interface VideoPlayerListener {
        boolean onError(VideoPlayer videoPlayer, int what, int extra, HashMap<String, Object> params);

        /**
         * ExoVideoPlayer reaches this through notifyLoadingChanged when buffering starts and ends.
         */
        void onLoadingChanged(VideoPlayer videoPlayer, boolean loading, int percent, int errorCode);

        void onVideoSizeChanged(VideoPlayer videoPlayer, int videoWidth, int videoHeight);

        void onPlayerStateChanged(VideoPlayer videoPlayer, int playerState);

        void onAudioFocusChange(int focusChange);

        void onBufferLevelChange(String source, String mediaId, int bufferLevel, HashMap<String, Object> params);
    }
}
