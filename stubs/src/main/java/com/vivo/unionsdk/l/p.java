// Stand-in for com.vivo.unionsdk.l.p of the vendor game account and payment SDK (obfuscated build), which no
// registry serves. The payment result callback (code 0 = paid).
package com.vivo.unionsdk.l;

public interface p {
    void onVivoPayResult(int code, f_2 result);
}
