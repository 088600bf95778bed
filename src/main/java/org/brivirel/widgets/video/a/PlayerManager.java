package org.brivirel.widgets.video.a;

import java.util.Map;
import org.brivirel.k.HostSysOpProvider.PreloadCallback;
import org.brivirel.runtime.HapEngine;
import org.brivirel.widgets.video.PooledVideoPlayer;
import org.brivirel.widgets.video.PlayerTask;

/**
 * The video player manager: hands out and recycles players, preloads and caches videos, and
 * drives the picture-in-picture player.
 */
public interface PlayerManager {

    /** Preloads urlInput into the video cache; callback hears the result. */
    void preloadVideo(HapEngine hapEngine, PreloadCallback callback, Map<String, String> headers, String urlInput,
            long maxCacheSize, Map<String, Object> cacheConfig);

    /** Obtains a player for task. */
    <P extends PooledVideoPlayer> P obtainPlayer(PlayerTask task);

    /** Marks task's player as the most recently used. */
    void markRecentlyUsed(PlayerTask task);

    /** Releases player. */
    void releasePlayer(PooledVideoPlayer player);

    /** Creates a player of the given kind. */
    <P extends PooledVideoPlayer> P createPlayer(Class<P> videoPlayerCls);

    /** Sets up the manager and its video cache for hapEngine's app. */
    void setUp(HapEngine hapEngine);

    /** Hands on hapEngine's app status; some statuses clear the pending preloads. */
    void onAppStatusChanged(HapEngine hapEngine, int status);

    /** Sets up the preload cache of maxCacheSize bytes. */
    void setUpPreloadCache(HapEngine hapEngine, long maxCacheSize, PreloadCallback callback, Map<String, Object> map);

    /** Stops the cache task of key and reports it to callback. */
    void stopCacheTask(HapEngine hapEngine, String key, PreloadCallback callback, Map<String, Object> map);

    /** Releases every pooled player and the video cache. */
    void releaseAll(Map<String, Object> map);

    /** Adds a player event listener. */
    void addEventListener(PooledVideoPlayer.EventListener eventListener);

    /** Removes a player event listener. */
    void removeEventListener(PooledVideoPlayer.EventListener eventListener);

    /** Hands on a change of player's play state. */
    void onPlayStateChanged(PooledVideoPlayer player, int playState);

    /** Hands on a change of player's video size. */
    void onVideoSizeChanged(PooledVideoPlayer player, int width, int height);

    /** Hands a change of the players' state on to their tasks. */
    void notifyPlayersStateChanged(Map<String, Object> map);

    /** Starts the picture-in-picture video. */
    void startPipVideo();

    /** Pauses the picture-in-picture video. */
    void pausePipVideo();

    /** Seeks the picture-in-picture video by delta milliseconds. */
    void seekPipVideo(long delta);

    /** Marks the next created player as the first again. */
    void resetFirstPlayer();
}
