/*
 * Handling-type codes for messages: 0 is unknown and 1 to 4 name each handling kind.
 */
package com.vivo.push;

public interface PushConstants$MessageHandleType {
    public static final int CUSTOM = 3;
    public static final int OPENACTIVITY = 4;
    public static final int OPENAPP = 1;
    public static final int OPENURL = 2;
    public static final int UNKNOWN = 0;
}
