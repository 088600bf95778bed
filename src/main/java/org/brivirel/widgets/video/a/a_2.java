package org.brivirel.widgets.video.a;

import java.util.Map;
import org.brivirel.k.b_2.c_2;
import org.brivirel.runtime.HapEngine;
import org.brivirel.widgets.video.d_2;
import org.brivirel.widgets.video.h;

/**
 * The video player manager: hands out and recycles players, preloads and caches videos, and
 * drives the picture-in-picture player.
 */
public interface a_2 {

    /** Preloads urlInput into the video cache; callback hears the result. */
    void a(HapEngine hapEngine, c_2 callback, Map<String, String> headers, String urlInput,
            long maxCacheSize, Map<String, Object> cacheConfig);

    /** Obtains a player for task. */
    <P extends d_2> P a(h task);

    /** Marks task's player as the most recently used. */
    void b(h task);

    /** Releases player. */
    void a(d_2 player);

    /** Creates a player of the given kind. */
    <P extends d_2> P a(Class<P> videoPlayerCls);

    /** Sets up the manager and its video cache for hapEngine's app. */
    void a(HapEngine hapEngine);

    /** Hands on hapEngine's app status; some statuses clear the pending preloads. */
    void a(HapEngine hapEngine, int status);

    /** Sets up the preload cache of maxCacheSize bytes. */
    void a(HapEngine hapEngine, long maxCacheSize, c_2 callback, Map<String, Object> map);

    /** Stops the cache task of key and reports it to callback. */
    void a(HapEngine hapEngine, String key, c_2 callback, Map<String, Object> map);

    /** Releases every pooled player and the video cache. */
    void a(Map<String, Object> map);

    /** Adds a player event listener. */
    void a(d_2.a_2 eventListener);

    /** Removes a player event listener. */
    void b(d_2.a_2 eventListener);

    /** Hands on a change of player's play state. */
    void a(d_2 player, int playState);

    /** Hands on a change of player's video size. */
    void a(d_2 player, int width, int height);

    /** Hands a change of the players' state on to their tasks. */
    void b(Map<String, Object> map);

    /** Starts the picture-in-picture video. */
    void d();

    /** Pauses the picture-in-picture video. */
    void e();

    /** Seeks the picture-in-picture video by delta milliseconds. */
    void a(long delta);

    /** Marks the next created player as the first again. */
    void f();
}
