// Stand-in for com.qq.e.comm.util.AdError of the GDT (Tencent) ad SDK, which no registry serves. An ad error.
package com.qq.e.comm.util;

public class AdError {

    /** No ad: the ad service is not served here. */
    public static final int NO_AD = 5004;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    static AdError noAd() {
        return new AdError(NO_AD, "no ad: the ad service is not available");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
