package com.vivo.playersdk.player.base;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.vivo.playersdk.common.Constants;
import com.vivo.playersdk.model.MediaTrackInfo;
import com.vivo.playersdk.model.PlayerParams;
import com.vivo.playersdk.model.VideoTrackInfo;
import com.vivo.playersdk.player.custom.CustomTrackSelection;
import com.vivo.playersdk.player.listener.ExportTransferListener;
import com.vivo.playersdk.report.MediaLoadingInfo;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The player of the player SDK, in the shape of android.media.MediaPlayer plus the SDK's own
 * settings, listeners and reports.
 */
public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra, Map<String, Object> extras);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);

        /**
         * The same info with its media data; listeners that need no data keep this default.
         */
        default boolean onInfo(IMediaPlayer mp, int what, int extra, Map<String, String> mediaData) {
            return false;
        }
    }

    interface OnExtendInfoListener {
    }

    interface OnBufferChangedListener {
        boolean onBufferLevelChanged(IMediaPlayer mp, Constants.BufferLevelState state);
    }

    interface OnNetworkEventListener {
    }

    interface OnMediaInfoReportListener {
    }

    interface OnProxyCacheListener {
    }

    String appId();

    void openPlay(PlayerParams params);

    void setPlayerParams(PlayerParams params);

    void replacePlayerParams(PlayerParams params);

    void initPlayer();

    void resetBeforeInit();

    void setDataSource(String url) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException;

    void setDataSource(FileDescriptor fd, long offset, long length) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setExtractorDataSource(Context context, Uri uri);

    void prepareAsync() throws IllegalStateException;

    void start() throws IllegalStateException;

    void pause() throws IllegalStateException;

    void stop() throws IllegalStateException;

    void reset();

    void release();

    void seekTo(long msec) throws IllegalStateException;

    void seekTo(long position, int format) throws IllegalStateException;

    void setSeekParameters(long back, long forward);

    void setAdjustSeekOnlyOnce(boolean onlyOnce);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    boolean isPlaying();

    void setLooping(boolean looping);

    boolean isLooping();

    void setVolume(float volume);

    void setSilence(boolean silence);

    void setSpeed(float speed);

    void setSurface(Surface surface);

    void setDisplay(SurfaceHolder sh);

    void setVideoSurfaceView(SurfaceView surfaceView);

    void setVideoTextureView(TextureView textureView);

    void setScreenOnWhilePlaying(boolean screenOn);

    void setWakeMode(Context context, int mode);

    void setVideoTrackEnabled(boolean videoTrackEnabled);

    void setSkipNonReferenceFrame(boolean skip);

    void setSuperResolutionEnable(boolean enabled);

    void setIsPreload(boolean isPreload);

    void setPreloadMode(int preloadMode);

    int getPreloadMode();

    void setRetryWhenPreloadTimeOut(boolean isRetry);

    void setStopWorkWhenPause(boolean isStop);

    void setBufferDurationRange(int min, int max);

    void setBufferLevel(int step, int level);

    void setCompensationFrameLevel(int level);

    void setSuspendBuffering(boolean isEnabled);

    boolean getSuspendBuffering();

    void setAllowContinueBuffering(boolean isAllow);

    boolean isAllowContinueBuffering();

    void limitVideoMaxBitrate(float scale);

    void limitVideoMaxSize(int width, int height);

    void clearAllVideoLimit();

    void selectMediaTrack(int type, int index);

    CustomTrackSelection getTrackSelection();

    ArrayList<VideoTrackInfo> getVideoTrackList();

    VideoTrackInfo getSelectedVideoTrack();

    void selectVideoTrack(VideoTrackInfo track);

    void selectAutoVideoTrack();

    void setExportTransferListener(ExportTransferListener listener);

    int getSelectedMediaTrack(int type);

    int getMediaTrackCount(int mediaTrackType);

    HashMap<Integer, MediaTrackInfo> getMediaTrackMap(int type);

    String getMediaFormat(int mediaType, int selectionIndex);

    long getDuration();

    long getCurrentPosition();

    long getBufferedPosition();

    long getBufferedDuration();

    int getCurrentBufferedPercent();

    long getCachedPosition();

    void clearCachedPosition();

    long getBitrate();

    long getBitrateEstimate();

    long getRecentBufferingSpeed();

    int getAudioSessionId();

    int getVideoWidth();

    int getVideoHeight();

    float getVideoFrameRate();

    String getVideoFormat();

    String getAudioFormat();

    String getContainerFormat();

    String getMediaInfo();

    String getPlayingVideoTitle();

    Object getCurrentManifest();

    String getProxyUrl();

    String getSharedThirdPartyUrl();

    Constants.PlayerState getCurrentPlayState();

    boolean pendingPause();

    MediaLoadingInfo getLoadingInfo();

    Map<String, String> getMediaFirstFrameInfo();

    void addReportParams(Map<String, String> params);

    void setProxy(Map<String, String> rules);

    void addPlayListener(IPlayerListener listener);

    void addPlayListener(IPlayerListener listener, String key);

    void removePlayListener(IPlayerListener listener);

    void addPlayerViewListener(IPlayerViewListener listener);

    void removePlayerViewListener(IPlayerViewListener listener);

    void clearPlayerViewListener();

    void addLocalProxyListener(ILocalProxyListener listener);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnExtendInfoListener(OnExtendInfoListener listener);

    void setOnBufferChangedListener(OnBufferChangedListener listener);

    void setOnNetworkEventListener(OnNetworkEventListener listener);

    void setOnMediaInfoReportListener(OnMediaInfoReportListener listener);

    void setOnProxyCacheListener(OnProxyCacheListener listener);
}
