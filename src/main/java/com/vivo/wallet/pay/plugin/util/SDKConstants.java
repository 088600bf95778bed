package com.vivo.wallet.pay.plugin.util;

/**
 * The wallet's web addresses: the first commit's own placeholder host (wallet.example, which
 * PayWebActivity's recharge page uses). The code names no address for the cashier config, so its
 * load takes the failure path and the defaults stay.
 */
public class SDKConstants {
    public static final String ServerApiDomain = ".wallet.example";
    public static final String VIVOPAY_DOMAIN = "https://wallet.example";
    public static final String VIVO_PAY_DISCOUNT_URL = "https://wallet.example/";
    public static final String H5_CASHIER_INFO_URL = null;
}
