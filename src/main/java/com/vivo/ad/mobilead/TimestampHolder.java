/*
 * Mutable holder for a single long time value that callers read and write directly.
 */
package com.vivo.ad.mobilead;

public final class TimestampHolder {
    public long timeUs;
}
