// Stand-in for com.vivo.unionsdk.l.f_2 of the vendor game account and payment SDK (obfuscated build), which no
// registry serves. The payment result: a() cp order number, b() vendor order number. Builder a_2:
// c cp order number, b vendor order number, a() build.
package com.vivo.unionsdk.l;

public class f_2 {

    String cpOrderNumber;
    String orderNumber;

    public String a() { return cpOrderNumber; }
    public String b() { return orderNumber; }

    public static class a_2 {
        private final f_2 result = new f_2();

        public a_2 c(String v) { result.cpOrderNumber = v; return this; }
        public a_2 b(String v) { result.orderNumber = v; return this; }

        public f_2 a() {
            return result;
        }
    }
}
