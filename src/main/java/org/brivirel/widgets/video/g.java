package org.brivirel.widgets.video;

import org.brivirel.k.b_2.c_2;
import org.brivirel.runtime.HapEngine;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.widgets.video.a.a_2;
import org.brivirel.widgets.video.a.b_2;

import java.util.Map;

/**
 * The video player manager the app registers as "PlayerManagerProvider", as the launcher and the
 * menu bar reach it: preloads and caches videos, clears the players, and drives the
 * picture-in-picture player (c() plays, d() pauses, a(long) seeks by a delta).
 */
public class g {

    private final a_2 manager;

    private g(a_2 manager) {
        this.manager = manager;
    }

    /** The registered manager, null when the app registered none. */
    public static g a() {
        b_2 provider = ProviderManager.getDefault().getProvider("PlayerManagerProvider");
        a_2 manager = provider == null ? null : provider.a();
        return manager == null ? null : new g(manager);
    }

    public void a(HapEngine hapEngine, c_2 callback, Map<String, String> headers, String url,
            long maxCacheSize, Map<String, Object> cacheConfig) {
        manager.a(hapEngine, callback, headers, url, maxCacheSize, cacheConfig);
    }

    public void a(HapEngine hapEngine, String key, c_2 callback, Map<String, Object> map) {
        manager.a(hapEngine, key, callback, map);
    }

    public void a(HapEngine hapEngine, long maxCacheSize, c_2 callback, Map<String, Object> map) {
        manager.a(hapEngine, maxCacheSize, callback, map);
    }

    public void a(Map<String, Object> map) {
        manager.a(map);
    }

    public void a(d_2.a_2 eventListener) {
        manager.a(eventListener);
    }

    public void b(d_2.a_2 eventListener) {
        manager.b(eventListener);
    }

    public void c() {
        manager.d();
    }

    public void d() {
        manager.e();
    }

    public void a(long delta) {
        manager.a(delta);
    }

    /** The next player created counts as the first again (the launch video funnel). */
    public void b() {
        manager.f();
    }
}
