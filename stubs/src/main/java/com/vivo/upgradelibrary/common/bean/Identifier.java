// Stand-in for com.vivo.upgradelibrary.common.bean.Identifier of the vendor self-upgrade SDK (which asks the vendor's upgrade server), which no
// registry serves. The device identifiers an upgrade query carries.
package com.vivo.upgradelibrary.common.bean;

public interface Identifier {
    String getVaid();

    String getImei();

    String getSn();

    String getGuid();
}
