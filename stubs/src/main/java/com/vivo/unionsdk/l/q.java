// Stand-in for com.vivo.unionsdk.l.q of the vendor game account and payment SDK (obfuscated build), which no
// registry serves. The payment order. Builder a_2: g app id, j cp order number, e amount, c product
// description, b product name, k expire time, i notify url, l ext info, a(String) signature,
// h callback url, a(String,String) extra pair, a() build. Getters: m order number, g amount,
// h product name, n product description; b(String) sets the open id.
package com.vivo.unionsdk.l;

import java.util.HashMap;
import java.util.Map;

public class q {

    String appId;
    String cpOrderNumber;
    String amount;
    String productDesc;
    String productName;
    String expireTime;
    String notifyUrl;
    String extInfo;
    String signature;
    String callbackUrl;
    String openId;
    final Map<String, String> extra = new HashMap<>();

    protected void copyFrom(q o) {
        appId = o.appId;
        cpOrderNumber = o.cpOrderNumber;
        amount = o.amount;
        productDesc = o.productDesc;
        productName = o.productName;
        expireTime = o.expireTime;
        notifyUrl = o.notifyUrl;
        extInfo = o.extInfo;
        signature = o.signature;
        callbackUrl = o.callbackUrl;
        openId = o.openId;
        extra.putAll(o.extra);
    }

    public String m() { return cpOrderNumber; }
    public String g() { return amount; }
    public String h() { return productName; }
    public String n() { return productDesc; }
    public String l() { return appId; }
    public void b(String openId) { this.openId = openId; }

    public static class a_2 {
        private final q order = new q();

        public a_2 g(String v) { order.appId = v; return this; }
        public a_2 j(String v) { order.cpOrderNumber = v; return this; }
        public a_2 e(String v) { order.amount = v; return this; }
        public a_2 c(String v) { order.productDesc = v; return this; }
        public a_2 b(String v) { order.productName = v; return this; }
        public a_2 k(String v) { order.expireTime = v; return this; }
        public a_2 i(String v) { order.notifyUrl = v; return this; }
        public a_2 l(String v) { order.extInfo = v; return this; }
        public a_2 a(String v) { order.signature = v; return this; }
        public a_2 h(String v) { order.callbackUrl = v; return this; }
        public a_2 a(String key, String value) { order.extra.put(key, value); return this; }

        public q a() {
            return order;
        }
    }
}
