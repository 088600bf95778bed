// Stand-in for com.vivo.unionsdkold.pay.LegacyPayParams of the vendor game account and payment SDK (obfuscated build), which no
// registry serves. The legacy payment order under its plain name (the same order as d.g).
package com.vivo.unionsdkold.pay;

import com.vivo.unionsdkold.d.g;

public class LegacyPayParams extends g {

    public LegacyPayParams(String title, String desc, String amount, String signature, String appId,
            String orderNumber, String userId) {
        super(title, desc, amount, signature, appId, orderNumber, userId);
    }
}
