package com.vivo.popcorn.export.proxycache;

/**
 * What a user of the proxy cache sees of one cached resource.
 */
public interface CacheUser {
    /** Whether the whole resource is cached. */
    boolean complete();

    /** Bytes cached from the start of the resource on. */
    long length();

    /** Length of the whole resource, -1 while unknown. */
    long totalSize();

    /** The file the resource is cached in. */
    String path();

    PreloadTask preload();

    CacheUser setUri(String uri);
}
