package com.vivo.wallet.pay.plugin.model;

/**
 * The open-platform parameters the H5 cashier page is opened with.
 */
public interface IOpenPayRequest {
    String getUrl();

    String getVersion();

    String getAppId();

    String getSignType();

    String getTimestamp();

    String getMethod();

    String getBizContent();

    String getSign();
}
