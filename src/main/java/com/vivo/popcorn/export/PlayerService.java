package com.vivo.popcorn.export;

import android.text.TextUtils;

import com.vivo.popcorn.export.listener.EventListener2;
import com.vivo.popcorn.export.proxycache.CacheRequest;
import com.vivo.popcorn.export.proxycache.ProxyCacheManager;
import com.vivo.popcorn.export.settings.ProxyCacheSettings;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The proxy cache of one app: its settings, the listeners told of its downloads, and its cache
 * manager. An empty app id is the default app "com.vivo.popcorn".
 */
public class PlayerService {
    private static final String DEFAULT_APP = "com.vivo.popcorn";
    private static final Map<String, PlayerService> services = new HashMap<>();
    private final String appId;
    private final ProxyCacheSettings settings;
    private final Listeners listeners = new Listeners();
    private ProxyCacheManager proxyCache;

    private PlayerService(String appId) {
        this.appId = appId;
        this.settings = new ProxyCacheSettings(appId);
    }

    public static PlayerService get(String appId) {
        if (TextUtils.isEmpty(appId)) {
            appId = DEFAULT_APP;
        }
        synchronized (services) {
            PlayerService service = services.get(appId);
            if (service == null) {
                service = new PlayerService(appId);
                services.put(appId, service);
            }
            return service;
        }
    }

    public ProxyCacheSettings settings() {
        return settings;
    }

    public Listeners listeners() {
        return listeners;
    }

    /**
     * Made on first use, after the settings it reads its directory and limits from.
     */
    public synchronized ProxyCacheManager proxyCache() {
        if (proxyCache == null) {
            proxyCache = new ProxyCacheManager(appId);
        }
        return proxyCache;
    }

    /**
     * Told of each cache request's course; every event carries a copy of the request.
     */
    public interface CacheListener {
        void onStart(CacheRequest request);

        void onProgressChanged(CacheRequest request);

        void onSuccess(CacheRequest request);

        void onError(CacheRequest request);

        void onStop(CacheRequest request);

        void onFinish(CacheRequest request);
    }

    /**
     * The app's listeners; until one is set, the events go nowhere.
     */
    public static class Listeners {
        private volatile CacheListener cacheListener = new CacheListener() {
            @Override public void onStart(CacheRequest request) { }
            @Override public void onProgressChanged(CacheRequest request) { }
            @Override public void onSuccess(CacheRequest request) { }
            @Override public void onError(CacheRequest request) { }
            @Override public void onStop(CacheRequest request) { }
            @Override public void onFinish(CacheRequest request) { }
        };
        private volatile EventListener2 eventListener = new EventListener2() {
            @Override public void reportStart(String url, long start) { }
            @Override public void reportStartError(String url, long end, Exception e) { }
            @Override public void reportMessage(String message, String value) { }
            @Override public void reportJson(String name, JSONObject jsonObject) { }
            @Override public void reportPause(String url, long end) { }
            @Override public void reportPauseError(String url, long end, Exception e) { }
            @Override public void reportResume(String url, long end) { }
            @Override public void reportStop(String url, long end) { }
            @Override public void reportSeek(String url, long end) { }
            @Override public void reportBuffer(String url, long end) { }
            @Override public void reportFinish(String url, long end) { }
            @Override public void reportRetry(String url, long end) { }
            @Override public void reportSwitch(String url, long end) { }
            @Override public void reportTimeout(String url, long end) { }
            @Override public void reportCancel(String url, long end) { }
            @Override public void reportProgress(String url, long end) { }
            @Override public void reportQuality(String url, long end) { }
            @Override public void reportSkip(String url, long end) { }
            @Override public void reportComplete(String url, long end) { }
        };

        public CacheListener cacheListener() {
            return cacheListener;
        }

        public EventListener2 eventListener() {
            return eventListener;
        }

        public void setCacheListener(CacheListener cacheListener) {
            this.cacheListener = cacheListener;
        }

        public void setEventListener(EventListener2 eventListener) {
            this.eventListener = eventListener;
        }
    }
}
