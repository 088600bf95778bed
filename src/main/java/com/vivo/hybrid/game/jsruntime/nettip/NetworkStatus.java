/*
 * Holds the result of one network probe together with the dialog style chosen for it. success
 * means the probe completed, errorCode > 0 names the problem, and getErrorMessage maps that code
 * to a label. Each constructor fills a different subset of fields, and the rest keep their
 * defaults of false, 0 or null.
 */
package com.vivo.hybrid.game.jsruntime.nettip;

public class NetworkStatus {

    private boolean success;
    private float speed;
    private int retryCount;
    private String domain;
    /**
     * Dialog style. 0 means none and is rejected by shouldShowDialog, while 1 and 2 are counted as
     * shown.
     */
    private int type;
    /**
     * 0 means no problem.
     */
    private int errorCode = 0;
    private boolean userNet;

    public NetworkStatus(boolean success, float speed, int retryCount, String domain, boolean userNet, int errorCode) {
        this.success = success;
        this.speed = speed;
        this.retryCount = retryCount;
        this.domain = domain;
        this.errorCode = errorCode;
        this.userNet = userNet;
    }

    /**
     * Leaves success false and errorCode 0, so tryShowDialog ignores such a status unless the
     * fields are set later.
     */
    public NetworkStatus(boolean userNet, int type) {
        this.userNet = userNet;
        this.type = type;
    }

    public NetworkStatus(boolean success, String domain, boolean userNet) {
        this.success = success;
        this.domain = domain;
        this.userNet = userNet;
    }

    public boolean isSuccess() {
        return success;
    }

    public float getSpeed() {
        return speed;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isUserNet() {
        return userNet;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Example: 108 gives "ERROR_HANDSHAKE_PROBLEM", and 0 or any unlisted code gives "NO_ERROR".
     */
    public String getErrorMessage() {
        String errorMsg;
        switch (errorCode) {
            case 106:
                errorMsg = "ERROR_DELAY_TIME_OUT";
                break;
            case 104:
                errorMsg = "ERROR_SERVER_NORMAL_ERROR";
                break;
            case 107:
                errorMsg = "ERROR_PACKET_LOSS_OUT";
                break;
            case 200:
                errorMsg = "ERROR_NO_NET_ERROR";
                break;
            case 105:
                errorMsg = "ERROR_DNS_FAIL";
                break;
            case 108:
                errorMsg = "ERROR_HANDSHAKE_PROBLEM";
                break;
            default:
                errorMsg = "NO_ERROR";
                break;
        }
        return errorMsg;
    }
}
