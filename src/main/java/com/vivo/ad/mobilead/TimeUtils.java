package com.vivo.ad.mobilead;

/**
 * Time unit conversion of the media clocks.
 */
public final class TimeUtils {

    public static long msToUs(long timeMs) {
        return timeMs * 1000;
    }
}
