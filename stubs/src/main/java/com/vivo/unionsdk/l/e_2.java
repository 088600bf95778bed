// Stand-in for com.vivo.unionsdk.l.e_2 of the vendor game account and payment SDK (obfuscated build), which no
// registry serves. Told the orders that were paid but not yet delivered.
package com.vivo.unionsdk.l;

import java.util.List;

public interface e_2 {
    void process(List<f_2> orders);
}
