package com.vivo.browser.ad.a;

/**
 * Why a native ad of the browser's ad SDK could not be loaded: a() is the message, b() the code.
 */
public class a_2 {
    private final int errorCode;
    private final String errorMsg;

    public a_2(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public String a() {
        return errorMsg;
    }

    public int b() {
        return errorCode;
    }
}
