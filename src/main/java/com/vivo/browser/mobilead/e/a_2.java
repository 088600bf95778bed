package com.vivo.browser.mobilead.e;

import com.vivo.browser.mobilead.error.AdError;

/**
 * AdError under its obfuscated name: a() is the message, b() the code.
 */
public class a_2 extends AdError {
    /** "no ad": the ad service is not available here */
    public static final int NO_AD = 40218;

    public a_2(int errorCode, String errorMsg) {
        super(errorCode, errorMsg);
    }

    public String a() {
        return getErrorMsg();
    }

    public int b() {
        return getErrorCode();
    }
}
