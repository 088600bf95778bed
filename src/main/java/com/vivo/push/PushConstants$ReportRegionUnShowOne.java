/*
 * Holds two int message-type values, a low 1010 and a high 1030.
 */
package com.vivo.push;

public interface PushConstants$ReportRegionUnShowOne {
    public static final int MSG_TYPE_HIGT = 1030;
    public static final int MSG_TYPE_LOW = 1010;
}
