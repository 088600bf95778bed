// Stand-in for com.vivo.unionsdk.pay.PayParams of the vendor game account and payment SDK (obfuscated build), which no
// registry serves. The payment order under its plain name (the same order as l.q).
package com.vivo.unionsdk.pay;

import com.vivo.unionsdk.l.q;

public class PayParams extends q {

    private PayParams() {
    }

    public String getCpOrderNumber() { return m(); }

    public static class Builder {
        private final q.a_2 b = new q.a_2();

        public Builder setAppId(String v) { b.g(v); return this; }
        public Builder setCpOrderNumber(String v) { b.j(v); return this; }
        public Builder setAmount(String v) { b.e(v); return this; }
        public Builder setProductDesc(String v) { b.c(v); return this; }
        public Builder setProductName(String v) { b.b(v); return this; }
        public Builder setExpireTime(String v) { b.k(v); return this; }
        public Builder setNotifyUrl(String v) { b.i(v); return this; }
        public Builder setExtInfo(String v) { b.l(v); return this; }
        public Builder setSignature(String v) { b.a(v); return this; }
        public Builder setCallbackUrl(String v) { b.h(v); return this; }

        public PayParams build() {
            q order = b.a();
            PayParams p = new PayParams();
            p.copyFrom(order);
            return p;
        }
    }
}
