package com.vivo.secboxsdk;

/**
 * A failure of the SecBox cipher, with its error code.
 */
public class SecBoxCipherException extends Exception {
    public static final int ERROR_NOT_SUPPORTED = -1;
    public static final int ERROR_BAD_REQUEST = -2;

    private final int errorCode;

    public SecBoxCipherException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
