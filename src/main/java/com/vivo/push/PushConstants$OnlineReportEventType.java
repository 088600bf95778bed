/*
 * Event-type codes 1 to 9 for online reports, with two membership tests over them.
 */
package com.vivo.push;

public final class PushConstants$OnlineReportEventType {
    public static final int MSG_CLEAR = 5;
    public static final int MSG_CLICK = 2;
    public static final int MSG_CLICK_NOTIFICATION = 8;
    public static final int MSG_DELAY = 6;
    public static final int MSG_GUTS_MORE_SETTINGS = 7;
    public static final int MSG_NOTIFICATION_EXPOSED = 9;
    public static final int MSG_SHIELD = 3;
    public static final int MSG_SHOW = 1;
    public static final int MSG_UNSHOW = 4;

    /**
     * True for seven of the nine types, every one except MSG_SHIELD (3) and MSG_GUTS_MORE_SETTINGS
     * (7); for example 2 gives true and 3 gives false.
     */
    public static boolean isFilterMessageId(int i) {
        return MSG_SHOW == i || MSG_CLICK == i
                || MSG_UNSHOW == i || MSG_CLEAR == i
                || MSG_DELAY == i || MSG_NOTIFICATION_EXPOSED == i
                || MSG_CLICK_NOTIFICATION == i;
    }

    /**
     * True for all nine codes 1 to 9, so any id that passes isFilterMessageId also passes here; 0
     * or 10 fail.
     */
    public static boolean isValidType(int i) {
        return MSG_SHOW == i || MSG_CLICK == i
                || MSG_SHIELD == i || MSG_UNSHOW == i
                || MSG_CLEAR == i || MSG_DELAY == i
                || MSG_GUTS_MORE_SETTINGS == i
                || MSG_NOTIFICATION_EXPOSED == i
                || MSG_CLICK_NOTIFICATION == i;
    }
}
