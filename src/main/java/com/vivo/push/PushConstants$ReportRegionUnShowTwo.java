/*
 * Int values from 2000 to 3000; MSG_TYPE_LOW is bound to MSG_TYPE_BASE, so changing the base moves
 * it.
 */
package com.vivo.push;

public interface PushConstants$ReportRegionUnShowTwo {
    public static final int MSG_TYPE_BASE = 2000;
    public static final int MSG_TYPE_HIGT = 3000;
    public static final int MSG_TYPE_LOW = MSG_TYPE_BASE;//2000
    public static final int MSG_TYPE_REACT_HIGH = 2100;
    public static final int MSG_TYPE_REACT_LOW = 2001;
}
