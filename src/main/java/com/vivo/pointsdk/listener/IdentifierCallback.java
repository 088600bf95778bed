package com.vivo.pointsdk.listener;

/**
 * Device identifiers the host app supplies: IMEI, OAID, VAID, AAID and UFSID. Each may be empty.
 */
public interface IdentifierCallback {
    String getImei();

    String getOaid();

    String getVaid();

    String getAaid();

    String getUfsid();
}
