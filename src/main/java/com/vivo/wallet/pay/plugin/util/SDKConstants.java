package com.vivo.wallet.pay.plugin.util;

/**
 * The wallet's web addresses (the placeholder domain the code's pages use).
 */
public class SDKConstants {
    public static final String ServerApiDomain = ".wallet.example";
    public static final String VIVOPAY_DOMAIN = "https://pay.wallet.example";
    public static final String VIVO_PAY_DISCOUNT_URL = "https://pay.wallet.example/finance-discount/index.html";
    public static final String H5_CASHIER_INFO_URL = "https://pay.wallet.example/api/sdk/cashier/config";
}
