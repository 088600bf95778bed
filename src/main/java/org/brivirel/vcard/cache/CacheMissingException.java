package org.brivirel.vcard.cache;

/**
 * A card package could not be installed or read; the error code is what the install listener is
 * told.
 */
public class CacheMissingException extends Exception {
    private final int errorCode;

    public CacheMissingException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public CacheMissingException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
