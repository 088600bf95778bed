/*
 * Contract for a playback engine. Playback lifecycle, seeking, volume, speed, position queries,
 * play state and the core listeners are abstract. Most optional features have default bodies that
 * do nothing or return a neutral value, so an engine overrides only what it supports. Callers must
 * read those neutral values as "not supported": -1 from the deprecated original getters, null or 0
 * from track queries, empty format strings, and prepareAsync reporting true without doing
 * anything.
 */
package com.vivo.playengine.engine;

import android.content.Context;
import android.net.Uri;
import android.view.TextureView;

import com.vivo.playengine.engine.listener.OnDefinitionChangeCompleteListener;
import com.vivo.playengine.engine.listener.OnPlayAdsListener;
import com.vivo.playengine.engine.listener.OnPlayerBufferingUpdateListener;
import com.vivo.playengine.engine.listener.OnPlayerDownloadListener;
import com.vivo.playengine.engine.listener.OnPlayerErrorListener;
import com.vivo.playengine.engine.listener.OnPlayerInfoListener;
import com.vivo.playengine.engine.listener.OnPlayerLifeCycleListener;
import com.vivo.playengine.engine.listener.OnPlayerSeekCompleteListener;
import com.vivo.playengine.engine.listener.OnPlayerTimedTextListener;
import com.vivo.playengine.engine.listener.OnPlayerVideoSizeChangedListener;
import com.vivo.playengine.engine.listener.OnReceiveUrlListener;
import com.vivo.playengine.engine.listener.ReportEventListener;
import com.vivo.playengine.engine.listener.SeekDelegate;
import com.vivo.playengine.engine.provider.IPlayViewProvider;
import com.vivo.playengine.model.IPlayModel;
import com.vivo.playersdk.common.Constants;

import java.util.Map;

public interface IRealPlayer {

    void init();

    void startPlay(IPlayModel playModel);

    void start();

    /**
     * Implementations must accept a null argument, because the no-argument overload below forwards
     * null.
     */
    void pause(String from);

    default void pause() {
        pause(null);
    }

    void stop();

    void release();

    default void setUgcLiveParams() {
    }

    void setPlayerView(IPlayViewProvider playerView);

    void seekTo(int position);

    void setVolume(float volume);

    /**
     * Does nothing by default, so a data source given to an engine that does not override these
     * overloads is dropped.
     */
    default void setDataSource(Context context, Uri path) {
    }

    default void setDataSource(String path) {
    }

    int getDuration();

    int getCurrentPosition();

    int getBufferedPosition();

    void setOnErrorListener(OnPlayerErrorListener listener);

    void setOnLifeCycleListener(OnPlayerLifeCycleListener listener);

    void setOnBufferingUpdateListener(OnPlayerBufferingUpdateListener listener);

    default void setOnInfoListener(OnPlayerInfoListener listener) {
    }

    default void setOnVideoSizeChangedListener(OnPlayerVideoSizeChangedListener listener) {
    }

    default void setOnSeekCompleteListener(OnPlayerSeekCompleteListener listener) {
    }

    default void setOnTimedTextListener(OnPlayerTimedTextListener listener) {
    }

    default void setVideoTextureView(TextureView textureView) {
    }

    default void setLooping(boolean looping) {
    }

    /**
     * Returns false regardless of any setLooping call, so an engine that supports looping must
     * override both methods.
     */
    default boolean isLooping() {
        return false;
    }

    default void prepare() {
    }

    default void prepareAsync() {
    }

    /**
     * Forwards with silentPending false. The two-argument default returns true without preparing
     * anything, so true proves nothing unless the engine overrides it.
     */
    default boolean prepareAsync(IPlayModel playModel) {
        return prepareAsync(playModel, false);
    }

    default boolean prepareAsync(IPlayModel playModel, boolean silentPending) {
        return true;
    }

    void setSpeed(float speed);

    float getSpeed();

    boolean isPlaying();

    default void setVideoTrackEnabled(boolean enable) {
    }

    /**
     * The -1 returned by these deprecated getters is a sentinel, not a real duration or position.
     */
    @Deprecated
    default int getOriginalDuration() {
        return -1;
    }

    /**
     * Falls back to getDuration(), so the two agree unless an engine tells them apart.
     */
    default int getRealDuration() {
        return getDuration();
    }

    @Deprecated
    default int getOriginalCurrentPosition() {
        return -1;
    }

    @Deprecated
    default int getOriginalBufferedPosition() {
        return -1;
    }

    default String getPrepareAsyncContentId() {
        return null;
    }

    default void setOnReceiveUrlListener(OnReceiveUrlListener listener) {
    }

    default void setOnPlayAdsListener(OnPlayAdsListener listener) {
    }

    default void adClick() {
    }

    default void setSuspendBuffering(boolean suspend) {
    }

    default void setBufferLeve(int low, int high) {
    }

    default void setBufferDurationRange(int min, int max) {
    }

    Constants.PlayerState getCurrentPlayState();

    /**
     * These state flags default to false, so a false from an engine that does not override them
     * does not show that the player is active, prepared or still unreleased.
     */
    default boolean isPlayCompleted() {
        return false;
    }

    default boolean isRelease() {
        return false;
    }

    default boolean isPreparing() {
        return false;
    }

    default boolean isPrepared() {
        return false;
    }

    /**
     * With the defaults an engine reports selected index 0 and zero tracks, and selectMediaTrack
     * is ignored.
     */
    default int getSelectedMediaTrack(int trackType) {
        return 0;
    }

    default int getMediaTrackCount(int trackType) {
        return 0;
    }

    default void selectMediaTrack(int trackType, int trackIndex) {
    }

    /**
     * Returns null rather than an empty map, so callers must null-check before iterating;
     * getMediaFormatByIndex likewise returns null.
     */
    default Map<Integer, String> getMediaTrackMap(int trackType) {
        return null;
    }

    default String getMediaFormatByIndex(int index, int trackType) {
        return null;
    }

    /**
     * These format getters return empty strings, not null, when they are not overridden.
     */
    default String getContainerFormat() {
        return "";
    }

    default String getVideoFormat() {
        return "";
    }

    default String getAudioFormat() {
        return "";
    }

    default void setDownloadListener(OnPlayerDownloadListener listener) {
    }

    default float getDownloadSpeed() {
        return 0;
    }

    default void reset() {

    }

    default void flushVCardProxy() {

    }

    default void setReportEventListener(ReportEventListener reportEventListener) {
    }

    /**
     * Null by default, so callers cannot rely on an engine reporting its own type.
     */
    default PlayerType getPlayType() {
        return null;
    }

    default boolean checkPlayCompleted(int time) {
        return false;
    }

    default void onActivityPause() {
    }

    default void onActivityResume() {
    }

    default void onActivityDestory() {
    }

    default void setSeekDelegate(SeekDelegate delegate) {
    }

    default void changeToDlnaMode(boolean dlna) {
    }

    default void setAspectRatio(VideoSizeType aspectRatio) {
    }

    default void loadDLNAUrl() {
    }

    default void onPlayerBusy() {
    }

    default void shareRelease() {

    }

    default String getProxyUrl() {

        return null;
    }

    /**
     * The default never calls the listener, so completion callbacks come only from engines that
     * override it.
     */
    default void changeResolution(IPlayModel playModel, OnDefinitionChangeCompleteListener listener) {
    }

    default void changeDefinition(IPlayModel playModel, int definitionType) {
    }
}
