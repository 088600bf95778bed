/*
 * Groups, under one key, a request config, a cache config built from that same key, and a
 * protocol-to-handler table. getHandler tries an exact protocol match and falls back to the "*"
 * entry. setHandler stores a handler only when its own protocol() equals the key it is registered
 * under, and a null handler removes the entry.
 */
package com.vivo.popcorn.export.settings;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Proxy Cache配置
 */
public class ProxyCacheSettings {

    private String key;
    private RequestConfig requestConfig;
    private CacheConfig cacheConfig;
    private Map<String, ProtocolHandler> handlers;

    public ProxyCacheSettings(String key) {
        this.key = key;
        this.requestConfig = new RequestConfig();
        this.cacheConfig = new CacheConfig(key);
        // ConcurrentHashMap refuses null keys and values, which is why both accessors screen out
        // an empty protocol and setHandler turns a null handler into a remove.
        this.handlers = new ConcurrentHashMap<>();
    }

    public RequestConfig getRequestConfig() {
        return requestConfig;
    }

    public CacheConfig getCacheConfig() {
        return cacheConfig;
    }

    public ProtocolHandler getHandler(String protocol) {
        if (TextUtils.isEmpty(protocol)) {
            return null;
        }
        ProtocolHandler handler = handlers.get(protocol);
        if (handler == null) {
            // The wildcard applies only to protocols with no exact entry; it returns null if "*"
            // was never registered.
            handler = handlers.get("*");
        }
        return handler;
    }

    public void setHandler(String protocol, ProtocolHandler handler) {
        if (TextUtils.isEmpty(protocol)) {
            return;
        }
        if (handler == null) {
            handlers.remove(protocol);
            return;
        }
        // A mismatched handler is dropped without error, so a wildcard handler must report "*"
        // from protocol() to be stored.
        if (!TextUtils.equals(protocol, handler.protocol())) {
            return;
        }
        handlers.put(protocol, handler);
    }
}
