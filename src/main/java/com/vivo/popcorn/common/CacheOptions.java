package com.vivo.popcorn.common;

/**
 * The readers' name for the proxy cache's CacheOptions.
 */
public class CacheOptions extends com.vivo.popcorn.options.CacheOptions {
}
