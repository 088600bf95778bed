package org.brivirel.cache;

/** A failure of installing or reading a package, with the code that tells which. */
public class CacheException extends Exception {

    private final int code;

    public CacheException(int code, String message) {
        super(message);
        this.code = code;
    }

    public CacheException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
