package com.vivo.playersdk.player;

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
import com.vivo.playersdk.player.base.BasePlayerImpl;
import com.vivo.playersdk.player.base.ILocalProxyListener;
import com.vivo.playersdk.player.base.IMediaPlayer;
import com.vivo.playersdk.player.base.IPlayerListener;
import com.vivo.playersdk.player.base.IPlayerViewListener;
import com.vivo.playersdk.player.custom.CustomTrackSelection;
import com.vivo.playersdk.player.exoplayer.ExoPlayerImpl;
import com.vivo.playersdk.player.listener.ExportTransferListener;
import com.vivo.playersdk.report.MediaLoadingInfo;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The player the SDK's users create: one player of the requested type behind the IMediaPlayer
 * calls. Every type plays through ExoPlayerImpl, the one player implementation the SDK holds.
 */
public class UnitedPlayer implements IMediaPlayer {
    protected final BasePlayerImpl mPlayerImpl;

    public UnitedPlayer(Context context, Constants.PlayerType type, PlayerParams params) {
        mPlayerImpl = new ExoPlayerImpl(context, params, type != null ? type : Constants.PlayerType.EXO_PLAYER);
    }

    public UnitedPlayer(Context context, Constants.PlayerType type) {
        this(context, type, null);
    }

    public UnitedPlayer(Context context, PlayerParams params) {
        this(context, Constants.PlayerType.EXO_PLAYER, params);
    }

    public IMediaPlayer getPlayerImpl() {
        return mPlayerImpl;
    }

    @Override
    public String appId() {
        return mPlayerImpl.appId();
    }

    @Override
    public void openPlay(PlayerParams params) {
        mPlayerImpl.openPlay(params);
    }

    @Override
    public void setPlayerParams(PlayerParams params) {
        mPlayerImpl.setPlayerParams(params);
    }

    @Override
    public void replacePlayerParams(PlayerParams params) {
        mPlayerImpl.replacePlayerParams(params);
    }

    @Override
    public void initPlayer() {
        mPlayerImpl.initPlayer();
    }

    @Override
    public void resetBeforeInit() {
        mPlayerImpl.resetBeforeInit();
    }

    @Override
    public void setDataSource(String url) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mPlayerImpl.setDataSource(url);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mPlayerImpl.setDataSource(context, uri);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mPlayerImpl.setDataSource(context, uri, headers);
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException {
        mPlayerImpl.setDataSource(fd);
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mPlayerImpl.setDataSource(fd, offset, length);
    }

    @Override
    public void setExtractorDataSource(Context context, Uri uri) {
        mPlayerImpl.setExtractorDataSource(context, uri);
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        mPlayerImpl.prepareAsync();
    }

    @Override
    public void start() throws IllegalStateException {
        mPlayerImpl.start();
    }

    @Override
    public void pause() throws IllegalStateException {
        mPlayerImpl.pause();
    }

    @Override
    public void stop() throws IllegalStateException {
        mPlayerImpl.stop();
    }

    @Override
    public void reset() {
        mPlayerImpl.reset();
    }

    @Override
    public void release() {
        mPlayerImpl.release();
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        mPlayerImpl.seekTo(msec);
    }

    @Override
    public void seekTo(long position, int format) throws IllegalStateException {
        mPlayerImpl.seekTo(position, format);
    }

    @Override
    public void setSeekParameters(long back, long forward) {
        mPlayerImpl.setSeekParameters(back, forward);
    }

    @Override
    public void setAdjustSeekOnlyOnce(boolean onlyOnce) {
        mPlayerImpl.setAdjustSeekOnlyOnce(onlyOnce);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayerImpl.setPlayWhenReady(playWhenReady);
    }

    @Override
    public boolean getPlayWhenReady() {
        return mPlayerImpl.getPlayWhenReady();
    }

    @Override
    public boolean isPlaying() {
        return mPlayerImpl.isPlaying();
    }

    @Override
    public void setLooping(boolean looping) {
        mPlayerImpl.setLooping(looping);
    }

    @Override
    public boolean isLooping() {
        return mPlayerImpl.isLooping();
    }

    @Override
    public void setVolume(float volume) {
        mPlayerImpl.setVolume(volume);
    }

    @Override
    public void setSilence(boolean silence) {
        mPlayerImpl.setSilence(silence);
    }

    @Override
    public void setSpeed(float speed) {
        mPlayerImpl.setSpeed(speed);
    }

    @Override
    public void setSurface(Surface surface) {
        mPlayerImpl.setSurface(surface);
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        mPlayerImpl.setDisplay(sh);
    }

    @Override
    public void setVideoSurfaceView(SurfaceView surfaceView) {
        mPlayerImpl.setVideoSurfaceView(surfaceView);
    }

    @Override
    public void setVideoTextureView(TextureView textureView) {
        mPlayerImpl.setVideoTextureView(textureView);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mPlayerImpl.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        mPlayerImpl.setWakeMode(context, mode);
    }

    @Override
    public void setVideoTrackEnabled(boolean videoTrackEnabled) {
        mPlayerImpl.setVideoTrackEnabled(videoTrackEnabled);
    }

    @Override
    public void setSkipNonReferenceFrame(boolean skip) {
        mPlayerImpl.setSkipNonReferenceFrame(skip);
    }

    @Override
    public void setSuperResolutionEnable(boolean enabled) {
        mPlayerImpl.setSuperResolutionEnable(enabled);
    }

    @Override
    public void setIsPreload(boolean isPreload) {
        mPlayerImpl.setIsPreload(isPreload);
    }

    @Override
    public void setPreloadMode(int preloadMode) {
        mPlayerImpl.setPreloadMode(preloadMode);
    }

    @Override
    public int getPreloadMode() {
        return mPlayerImpl.getPreloadMode();
    }

    @Override
    public void setRetryWhenPreloadTimeOut(boolean isRetry) {
        mPlayerImpl.setRetryWhenPreloadTimeOut(isRetry);
    }

    @Override
    public void setStopWorkWhenPause(boolean isStop) {
        mPlayerImpl.setStopWorkWhenPause(isStop);
    }

    @Override
    public void setBufferDurationRange(int min, int max) {
        mPlayerImpl.setBufferDurationRange(min, max);
    }

    @Override
    public void setBufferLevel(int step, int level) {
        mPlayerImpl.setBufferLevel(step, level);
    }

    @Override
    public void setCompensationFrameLevel(int level) {
        mPlayerImpl.setCompensationFrameLevel(level);
    }

    @Override
    public void setSuspendBuffering(boolean isEnabled) {
        mPlayerImpl.setSuspendBuffering(isEnabled);
    }

    @Override
    public boolean getSuspendBuffering() {
        return mPlayerImpl.getSuspendBuffering();
    }

    @Override
    public void setAllowContinueBuffering(boolean isAllow) {
        mPlayerImpl.setAllowContinueBuffering(isAllow);
    }

    @Override
    public boolean isAllowContinueBuffering() {
        return mPlayerImpl.isAllowContinueBuffering();
    }

    @Override
    public void limitVideoMaxBitrate(float scale) {
        mPlayerImpl.limitVideoMaxBitrate(scale);
    }

    @Override
    public void limitVideoMaxSize(int width, int height) {
        mPlayerImpl.limitVideoMaxSize(width, height);
    }

    @Override
    public void clearAllVideoLimit() {
        mPlayerImpl.clearAllVideoLimit();
    }

    @Override
    public void selectMediaTrack(int type, int index) {
        mPlayerImpl.selectMediaTrack(type, index);
    }

    @Override
    public CustomTrackSelection getTrackSelection() {
        return mPlayerImpl.getTrackSelection();
    }

    @Override
    public ArrayList<VideoTrackInfo> getVideoTrackList() {
        return mPlayerImpl.getVideoTrackList();
    }

    @Override
    public VideoTrackInfo getSelectedVideoTrack() {
        return mPlayerImpl.getSelectedVideoTrack();
    }

    @Override
    public void selectVideoTrack(VideoTrackInfo track) {
        mPlayerImpl.selectVideoTrack(track);
    }

    @Override
    public void selectAutoVideoTrack() {
        mPlayerImpl.selectAutoVideoTrack();
    }

    @Override
    public void setExportTransferListener(ExportTransferListener listener) {
        mPlayerImpl.setExportTransferListener(listener);
    }

    @Override
    public int getSelectedMediaTrack(int type) {
        return mPlayerImpl.getSelectedMediaTrack(type);
    }

    @Override
    public int getMediaTrackCount(int mediaTrackType) {
        return mPlayerImpl.getMediaTrackCount(mediaTrackType);
    }

    @Override
    public HashMap<Integer, MediaTrackInfo> getMediaTrackMap(int type) {
        return mPlayerImpl.getMediaTrackMap(type);
    }

    @Override
    public String getMediaFormat(int mediaType, int selectionIndex) {
        return mPlayerImpl.getMediaFormat(mediaType, selectionIndex);
    }

    @Override
    public long getDuration() {
        return mPlayerImpl.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return mPlayerImpl.getCurrentPosition();
    }

    @Override
    public long getBufferedPosition() {
        return mPlayerImpl.getBufferedPosition();
    }

    @Override
    public long getBufferedDuration() {
        return mPlayerImpl.getBufferedDuration();
    }

    @Override
    public int getCurrentBufferedPercent() {
        return mPlayerImpl.getCurrentBufferedPercent();
    }

    @Override
    public long getCachedPosition() {
        return mPlayerImpl.getCachedPosition();
    }

    @Override
    public void clearCachedPosition() {
        mPlayerImpl.clearCachedPosition();
    }

    @Override
    public long getBitrate() {
        return mPlayerImpl.getBitrate();
    }

    @Override
    public long getBitrateEstimate() {
        return mPlayerImpl.getBitrateEstimate();
    }

    @Override
    public long getRecentBufferingSpeed() {
        return mPlayerImpl.getRecentBufferingSpeed();
    }

    @Override
    public int getAudioSessionId() {
        return mPlayerImpl.getAudioSessionId();
    }

    @Override
    public int getVideoWidth() {
        return mPlayerImpl.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mPlayerImpl.getVideoHeight();
    }

    @Override
    public float getVideoFrameRate() {
        return mPlayerImpl.getVideoFrameRate();
    }

    @Override
    public String getVideoFormat() {
        return mPlayerImpl.getVideoFormat();
    }

    @Override
    public String getAudioFormat() {
        return mPlayerImpl.getAudioFormat();
    }

    @Override
    public String getContainerFormat() {
        return mPlayerImpl.getContainerFormat();
    }

    @Override
    public String getMediaInfo() {
        return mPlayerImpl.getMediaInfo();
    }

    @Override
    public String getPlayingVideoTitle() {
        return mPlayerImpl.getPlayingVideoTitle();
    }

    @Override
    public Object getCurrentManifest() {
        return mPlayerImpl.getCurrentManifest();
    }

    @Override
    public String getProxyUrl() {
        return mPlayerImpl.getProxyUrl();
    }

    @Override
    public String getSharedThirdPartyUrl() {
        return mPlayerImpl.getSharedThirdPartyUrl();
    }

    @Override
    public Constants.PlayerState getCurrentPlayState() {
        return mPlayerImpl.getCurrentPlayState();
    }

    @Override
    public boolean pendingPause() {
        return mPlayerImpl.pendingPause();
    }

    @Override
    public MediaLoadingInfo getLoadingInfo() {
        return mPlayerImpl.getLoadingInfo();
    }

    @Override
    public Map<String, String> getMediaFirstFrameInfo() {
        return mPlayerImpl.getMediaFirstFrameInfo();
    }

    @Override
    public void addReportParams(Map<String, String> params) {
        mPlayerImpl.addReportParams(params);
    }

    @Override
    public void setProxy(Map<String, String> rules) {
        mPlayerImpl.setProxy(rules);
    }

    @Override
    public void addPlayListener(IPlayerListener listener) {
        mPlayerImpl.addPlayListener(listener);
    }

    @Override
    public void addPlayListener(IPlayerListener listener, String key) {
        mPlayerImpl.addPlayListener(listener, key);
    }

    @Override
    public void removePlayListener(IPlayerListener listener) {
        mPlayerImpl.removePlayListener(listener);
    }

    @Override
    public void addPlayerViewListener(IPlayerViewListener listener) {
        mPlayerImpl.addPlayerViewListener(listener);
    }

    @Override
    public void removePlayerViewListener(IPlayerViewListener listener) {
        mPlayerImpl.removePlayerViewListener(listener);
    }

    @Override
    public void clearPlayerViewListener() {
        mPlayerImpl.clearPlayerViewListener();
    }

    @Override
    public void addLocalProxyListener(ILocalProxyListener listener) {
        mPlayerImpl.addLocalProxyListener(listener);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mPlayerImpl.setOnPreparedListener(listener);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mPlayerImpl.setOnCompletionListener(listener);
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mPlayerImpl.setOnBufferingUpdateListener(listener);
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mPlayerImpl.setOnSeekCompleteListener(listener);
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mPlayerImpl.setOnVideoSizeChangedListener(listener);
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mPlayerImpl.setOnErrorListener(listener);
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mPlayerImpl.setOnInfoListener(listener);
    }

    @Override
    public void setOnExtendInfoListener(OnExtendInfoListener listener) {
        mPlayerImpl.setOnExtendInfoListener(listener);
    }

    @Override
    public void setOnBufferChangedListener(OnBufferChangedListener listener) {
        mPlayerImpl.setOnBufferChangedListener(listener);
    }

    @Override
    public void setOnNetworkEventListener(OnNetworkEventListener listener) {
        mPlayerImpl.setOnNetworkEventListener(listener);
    }

    @Override
    public void setOnMediaInfoReportListener(OnMediaInfoReportListener listener) {
        mPlayerImpl.setOnMediaInfoReportListener(listener);
    }

    @Override
    public void setOnProxyCacheListener(OnProxyCacheListener listener) {
        mPlayerImpl.setOnProxyCacheListener(listener);
    }
}
