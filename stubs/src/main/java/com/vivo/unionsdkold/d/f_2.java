// Stand-in for com.vivo.unionsdkold.d.f_2 of the vendor game account and payment SDK (obfuscated build), which no
// registry serves. The legacy payment callback.
package com.vivo.unionsdkold.d;

public interface f_2 {
    void onVivoPayResult(String orderNumber, boolean success, String resultCode);
}
