package org.brivirel.widgets.video;

import org.brivirel.k.HostSysOpProvider.PreloadCallback;
import org.brivirel.runtime.HapEngine;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.widgets.video.a.PlayerManager;
import org.brivirel.widgets.video.a.PlayerManagerFactory;

import java.util.Map;

/**
 * The video player manager the app registers as "PlayerManagerProvider", as the launcher and the
 * menu bar reach it: preloads and caches videos, clears the players, and drives the
 * picture-in-picture player (seekPipVideo(long) seeks by a delta).
 */
public class RegisteredPlayerManager {

    private final PlayerManager manager;

    private RegisteredPlayerManager(PlayerManager manager) {
        this.manager = manager;
    }

    /** The registered manager, null when the app registered none. */
    public static RegisteredPlayerManager get() {
        PlayerManagerFactory provider = ProviderManager.getDefault().getProvider("PlayerManagerProvider");
        PlayerManager manager = provider == null ? null : provider.getPlayerManager();
        return manager == null ? null : new RegisteredPlayerManager(manager);
    }

    public void preloadVideo(HapEngine hapEngine, PreloadCallback callback, Map<String, String> headers, String url,
            long maxCacheSize, Map<String, Object> cacheConfig) {
        manager.preloadVideo(hapEngine, callback, headers, url, maxCacheSize, cacheConfig);
    }

    public void stopCacheTask(HapEngine hapEngine, String key, PreloadCallback callback, Map<String, Object> map) {
        manager.stopCacheTask(hapEngine, key, callback, map);
    }

    public void setUpPreloadCache(HapEngine hapEngine, long maxCacheSize, PreloadCallback callback, Map<String, Object> map) {
        manager.setUpPreloadCache(hapEngine, maxCacheSize, callback, map);
    }

    public void releaseAll(Map<String, Object> map) {
        manager.releaseAll(map);
    }

    public void addEventListener(PooledVideoPlayer.EventListener eventListener) {
        manager.addEventListener(eventListener);
    }

    public void removeEventListener(PooledVideoPlayer.EventListener eventListener) {
        manager.removeEventListener(eventListener);
    }

    public void startPipVideo() {
        manager.startPipVideo();
    }

    public void pausePipVideo() {
        manager.pausePipVideo();
    }

    public void seekPipVideo(long delta) {
        manager.seekPipVideo(delta);
    }

    /** The next player created counts as the first again (the launch video funnel). */
    public void resetFirstPlayer() {
        manager.resetFirstPlayer();
    }
}
