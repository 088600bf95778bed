// Stand-in for com.tencent.tauth.UiError of the QQ open SDK (obfuscated build), which no registry
// serves: a error code, b message, c detail.
package com.tencent.tauth;

public class UiError {

    public int a;
    public String b;
    public String c;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        a = errorCode;
        b = errorMessage;
        c = errorDetail;
    }
}
