// Stand-in for com.vivo.unionsdk.l.d_2 of the vendor game account and payment SDK (obfuscated build), which no
// registry serves. The init result callback (onInit(code), 0 = success).
package com.vivo.unionsdk.l;

public interface d_2 {
    void onInit(int retCode);
}
