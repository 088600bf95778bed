package com.vivo.pointsdk.listener;

/**
 * Device identifiers the host app supplies: a IMEI, b OAID, c VAID, d AAID, e UFSID. Each may
 * be empty.
 */
public interface j {
    String a();

    String b();

    String c();

    String d();

    String e();
}
