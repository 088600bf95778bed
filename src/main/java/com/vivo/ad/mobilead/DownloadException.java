package com.vivo.ad.mobilead;

/**
 * A failed ad request or download, with the error code and message reported for it.
 */
public class DownloadException extends Exception {

    private final int errorCode;
    private final String errorMsg;

    public DownloadException(int errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
