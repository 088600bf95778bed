package com.vivo.browser.mobilead.error;

/**
 * Why an ad of the browser's ad SDK could not be loaded or shown: a message and a code.
 */
public class AdError {
    private final String errorMsg;
    private final int errorCode;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
