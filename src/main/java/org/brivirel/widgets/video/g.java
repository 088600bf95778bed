package org.brivirel.widgets.video;

import java.util.Map;

import org.brivirel.k.b_2.c_2;
import org.brivirel.runtime.HapEngine;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.widgets.video.a.a_2;
import org.brivirel.widgets.video.a.b_2;

/**
 * The player instance manager as the host reaches it: a() wraps the manager that the
 * "PlayerManagerProvider" hands out (null when none is registered) and passes each call on to it.
 */
public class g {
    private final a_2 manager;

    private g(a_2 manager) {
        this.manager = manager;
    }

    public static g a() {
        Object provider = ProviderManager.getDefault().getProvider("PlayerManagerProvider");
        if (!(provider instanceof b_2)) {
            return null;
        }
        a_2 manager = ((b_2) provider).a();
        return manager == null ? null : new g(manager);
    }

    /** Preloads videoUrl into the video cache. */
    public void a(HapEngine hapEngine, c_2 callback, Map<String, String> headers, String videoUrl,
                  long maxCacheSize, Map<String, Object> cacheConfig) {
        manager.a(hapEngine, callback, headers, videoUrl, maxCacheSize, cacheConfig);
    }

    /** Stops the cache task of key. */
    public void a(HapEngine hapEngine, String key, c_2 callback, Map<String, Object> map) {
        manager.a(hapEngine, key, callback, map);
    }

    /** Sets up the preload cache of maxCacheSize bytes. */
    public void a(HapEngine hapEngine, long maxCacheSize, c_2 callback, Map<String, Object> map) {
        manager.a(hapEngine, maxCacheSize, callback, map);
    }

    /** Releases every pooled player and the video cache. */
    public void a(Map<String, Object> map) {
        manager.a(map);
    }

    /** Marks the next created player as the first again (a new launch begins). */
    public void b() {
        manager.f();
    }

    public void a(d_2.a_2 eventListener) {
        manager.a(eventListener);
    }

    public void b(d_2.a_2 eventListener) {
        manager.b(eventListener);
    }

    /** Starts the picture-in-picture video. */
    public void c() {
        manager.d();
    }

    /** Pauses the picture-in-picture video. */
    public void d() {
        manager.e();
    }

    /** Seeks the picture-in-picture video by delta milliseconds. */
    public void a(long delta) {
        manager.a(delta);
    }
}
