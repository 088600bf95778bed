// Stand-in for com.vivo.unionsdk.pay.PayResult of the vendor game account and payment SDK (obfuscated build), which no
// registry serves. The payment result under its plain name (the same result as l.f_2).
package com.vivo.unionsdk.pay;

import com.vivo.unionsdk.l.f_2;

public class PayResult {

    private final f_2 result;

    public PayResult(f_2 result) {
        this.result = result;
    }

    public String getCpOrderNumber() {
        return result == null ? null : result.a();
    }

    public String getOrderNumber() {
        return result == null ? null : result.b();
    }
}
