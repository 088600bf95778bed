package com.vivo.hybrid.game.runtime.hapjs.bridge;

/**
 * Which of a game's uris name what: internal:// uris name the game's own directories (files,
 * cache with its lruCache, mass), which the game may read and write; other paths name files of the
 * installed package, which it may only read (see ApplicationContext).
 */
public class InternalFileProvider {
    private static final String INTERNAL_SCHEME = "internal://";
    private static final String FILES_PREFIX = INTERNAL_SCHEME + "files/";
    private static final String CACHE_PREFIX = INTERNAL_SCHEME + "cache/";
    private static final String LRU_CACHE_PREFIX = CACHE_PREFIX + "lruCache/";
    private static final String MASS_PREFIX = INTERNAL_SCHEME + "mass/";

    /** The prefix of the script's uris into the game's files directory ("internal://files/"). */
    public static String getFilesPrefix() {
        return FILES_PREFIX;
    }

    /** The prefix of the script's uris into the game's cache directory ("internal://cache/"). */
    public static String getCachePrefix() {
        return CACHE_PREFIX;
    }

    public static boolean isInternalPath(String uri) {
        return uri != null && uri.startsWith(INTERNAL_SCHEME);
    }

    public static boolean isFileUri(String uri) {
        return uri != null && uri.startsWith(FILES_PREFIX);
    }

    public static boolean isCacheUri(String uri) {
        return uri != null && uri.startsWith(CACHE_PREFIX);
    }

    public static boolean isLruCacheUri(String uri) {
        return uri != null && uri.startsWith(LRU_CACHE_PREFIX);
    }

    /** Whether the game may write what uri names: a file in its files, cache or mass area. */
    public static boolean canWrite(String uri) {
        return isFileUri(uri) || isCacheUri(uri) || (uri != null && uri.startsWith(MASS_PREFIX));
    }

    /** Whether the game may read what uri names through its internal areas. */
    public static boolean canGet(String uri) {
        return isInternalPath(uri);
    }
}
