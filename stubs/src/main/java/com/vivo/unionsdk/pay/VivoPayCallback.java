// Stand-in for com.vivo.unionsdk.pay.VivoPayCallback of the vendor game account and payment SDK (obfuscated build), which no
// registry serves. The payment callback under its plain name (the same callback as l.p).
package com.vivo.unionsdk.pay;

import com.vivo.unionsdk.l.f_2;
import com.vivo.unionsdk.l.p;

public interface VivoPayCallback extends p {

    void onVivoPayResult(int code, PayResult result);

    @Override
    default void onVivoPayResult(int code, f_2 result) {
        onVivoPayResult(code, new PayResult(result));
    }
}
