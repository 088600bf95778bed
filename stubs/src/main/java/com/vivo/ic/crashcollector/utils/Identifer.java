// Stand-in for com.vivo.ic.crashcollector.utils.Identifer of the vendor crash collector SDK: the
// device identifiers a crash report carries.
package com.vivo.ic.crashcollector.utils;

public interface Identifer {
    String getVaid();

    String getImei();
}
