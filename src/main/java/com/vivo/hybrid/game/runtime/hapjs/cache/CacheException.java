package com.vivo.hybrid.game.runtime.hapjs.cache;

/** A failure of installing or reading a game package, with the code that tells which. */
public class CacheException extends Exception {

    private final int mErrorCode;

    public CacheException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public CacheException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
