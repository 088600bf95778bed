// Stand-in for com.vivo.unionsdkold.pay.LegacyPayCallback of the vendor game account and payment SDK (obfuscated build), which no
// registry serves. The legacy payment callback under its plain name (the same as d.f_2).
package com.vivo.unionsdkold.pay;

import com.vivo.unionsdkold.d.f_2;

public interface LegacyPayCallback extends f_2 {
}
