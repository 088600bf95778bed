package com.vivo.wallet.pay.plugin.model;

/**
 * A pre-pay or pre-sign request; payWayCode names the contract channel (ALIPAY_CONTRACT,
 * WECHAT_CONTRACT ...).
 */
public class PrePayRequest extends OpenPayRequest {
    private String payWayCode;

    public String getPayWayCode() {
        return payWayCode;
    }

    public void setPayWayCode(String payWayCode) {
        this.payWayCode = payWayCode;
    }

    public static final Creator<PrePayRequest> CREATOR = new JsonCreator<>(PrePayRequest.class);
}
