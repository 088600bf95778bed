/*
 * Mutable record of the latest ad request outcome: whether it was shown or monitored, plus an
 * error code, type and message. The fields stay false, 0 and null until set.
 */
package com.vivo.hybrid.ad.adapter.state;

/**
 * 广告请求返回码，错误类型，错误信息等
 */
public class AdReportState {
    /**
     * AdDataProviderImpl.recordReport sets this to true whenever it records a report.
     */
    private boolean isShown;
    private boolean isMonitored;
    private int errorCode;
    private int errorType;
    private String errorMsg;

    public boolean isShown() {
        return isShown;
    }

    public void setShown(boolean shown) {
        isShown = shown;
    }

    public boolean isMonitored() {
        return isMonitored;
    }

    public void setMonitored(boolean monitored) {
        isMonitored = monitored;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
