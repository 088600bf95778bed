package com.vivo.popcorn.config;

/**
 * The preload task's name for the proxy cache's CacheOptions.
 */
public class CacheOptions extends com.vivo.popcorn.options.CacheOptions {
}
