package com.vivo.popcorn.export.settings;

/**
 * Serves the requests of one protocol ("*" for any) for the proxy cache.
 */
public interface ProtocolHandler {
    String protocol();
}
