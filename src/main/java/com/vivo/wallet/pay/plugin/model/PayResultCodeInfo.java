package com.vivo.wallet.pay.plugin.model;

/**
 * The answer of a pay call: 20000 paid, 20001 failed, 20002 cancelled, 20005 bind failed,
 * 20006 wallet service died, 20008 pay app not installed, 20009 and 20011 as the cashier page gives them.
 */
public class PayResultCodeInfo {
    private int payResultCode;
    private String payResultInfo;
    private String payResultData;

    public PayResultCodeInfo() {
    }

    public PayResultCodeInfo(int payResultCode, String payResultInfo, String payResultData) {
        this.payResultCode = payResultCode;
        this.payResultInfo = payResultInfo;
        this.payResultData = payResultData;
    }

    public int getPayResultCode() {
        return payResultCode;
    }

    public void setPayResultCode(int payResultCode) {
        this.payResultCode = payResultCode;
    }

    public String getPayResultInfo() {
        return payResultInfo;
    }

    public void setPayResultInfo(String payResultInfo) {
        this.payResultInfo = payResultInfo;
    }

    public String getPayResultData() {
        return payResultData;
    }
}
