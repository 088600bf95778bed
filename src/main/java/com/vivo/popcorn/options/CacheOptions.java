package com.vivo.popcorn.options;

import java.util.Map;

/**
 * Reads the options a cache session passes to its readers and fetchers as extras: "appId",
 * "cache_key", "unique_key", "trans_params", "map_headers", "use_range_request" and an optional
 * "url" and "buffer_size". A missing or mistyped option reads as null, false or 0.
 */
public class CacheOptions {

    private static Object get(Map<String, ?> options, String key) {
        return options != null ? options.get(key) : null;
    }

    private static String string(Map<String, ?> options, String key) {
        Object value = get(options, key);
        return value instanceof String ? (String) value : null;
    }

    public static String getAppId(Map<String, ?> options) {
        return string(options, "appId");
    }

    public static String appIdOf(Map<String, ?> options) {
        return getAppId(options);
    }

    public static String getCacheKey(Map<String, ?> options) {
        return string(options, "cache_key");
    }

    /**
     * The cached file a request fills is named by its cache key.
     */
    public static String getDiskId(Map<String, ?> options) {
        return getCacheKey(options);
    }

    public static String diskIdOf(Map<String, ?> options) {
        return getDiskId(options);
    }

    /**
     * The URL to fetch, when it differs from the cached file's own.
     */
    public static String getUrl(Map<String, ?> options) {
        return string(options, "url");
    }

    public static String urlOf(Map<String, ?> options) {
        return getUrl(options);
    }

    /**
     * The parameters the player passes through to the connector.
     */
    public static Object getSpecExtra(Map<String, ?> options) {
        return get(options, "trans_params");
    }

    public static Object extraOf(Map<String, ?> options) {
        return getSpecExtra(options);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> getHeaders(Map<String, ?> options) {
        Object value = get(options, "map_headers");
        return value instanceof Map ? (Map<String, String>) value : null;
    }

    public static Map<String, String> headersOf(Map<String, ?> options) {
        return getHeaders(options);
    }

    public static boolean getUseRangeRequest(Map<String, ?> options) {
        return Boolean.TRUE.equals(get(options, "use_range_request"));
    }

    /**
     * Range requests are fetched block by block by a DiskRangeFetcher.
     */
    public static boolean useRangeFetcher(Map<String, ?> options) {
        return getUseRangeRequest(options);
    }

    public static boolean isRangeMode(Map<String, ?> options) {
        return getUseRangeRequest(options);
    }

    public static boolean useCacheFetcher(Map<String, ?> options) {
        return getUseRangeRequest(options);
    }

    public static long getBufferSize(Map<String, ?> options) {
        Object value = get(options, "buffer_size");
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }
}
