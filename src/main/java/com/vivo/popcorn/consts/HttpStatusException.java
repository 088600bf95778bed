package com.vivo.popcorn.consts;

import java.io.IOException;

/**
 * A read refused with a status code (an HTTP status, or 1001 for a local file failure).
 */
public class HttpStatusException extends IOException {
    private final int statusCode;

    public HttpStatusException(int statusCode, String message, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
