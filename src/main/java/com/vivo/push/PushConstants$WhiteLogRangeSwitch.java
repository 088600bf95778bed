/*
 * Holds one switch value, 0x01, for the message-unshow log range.
 */
package com.vivo.push;

public final class PushConstants$WhiteLogRangeSwitch {
    public static final int TYPE_MESSAGE_UNSHOW = 0x01;
}
