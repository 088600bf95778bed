package com.vivo.ad.mobilead;

/**
 * A failed request, download or parse inside the SDK, with the error code the SDK reports for it.
 */
public class AdException extends Exception {

    private final int errorCode;
    private final String errorMessage;

    public AdException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
