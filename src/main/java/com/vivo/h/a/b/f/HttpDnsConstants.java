package com.vivo.h.a.b.f;

/**
 * URL prefixes and the status entries written to a lookup's resolve trail.
 */
public final class HttpDnsConstants {
    public static final String PREFIX_HTTP = "http://";
    public static final String PREFIX_HTTPS = "https://";

    public static final String STATUS_SUCCESS = "success";
    public static final String STATUS_PARAMS_EMPTY = "params_empty";
    public static final String STATUS_RESULT_EMPTY = "result_empty";
    public static final String STATUS_IO_ERROR = "io_error";
    public static final String STATUS_JSON_ERROR = "json_error";

    private HttpDnsConstants() {
    }
}
