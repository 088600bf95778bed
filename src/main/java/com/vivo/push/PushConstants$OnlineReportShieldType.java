/*
 * Two shield-type codes for online reports, 1 and 2.
 */
package com.vivo.push;

public final class PushConstants$OnlineReportShieldType {
    public static final int MSG_SETTING_BLOCK = 1;
    public static final int MSG_SETTING_CHANNEL_BLOCK = 2;
}
