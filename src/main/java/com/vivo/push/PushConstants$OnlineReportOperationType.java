/*
 * Operation-type codes 1 to 4 for online reports; isValidOpterationType returns true only for
 * those four, so 0, 5 or a negative value is rejected.
 */
package com.vivo.push;

public final class PushConstants$OnlineReportOperationType {
    public static final int MSG_BATCH_BLOCK = 2;
    public static final int MSG_CLICK_GROUP = 4;
    public static final int MSG_CLICK_PUSH_ROW = 1;
    public static final int MSG_REMOVE_ALL = 3;

    public static boolean isValidOpterationType(int i) {
        return MSG_CLICK_PUSH_ROW == i || MSG_BATCH_BLOCK == i
                || MSG_REMOVE_ALL == i
                || MSG_CLICK_GROUP == i;
    }
}
