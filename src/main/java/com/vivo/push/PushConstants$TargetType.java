/*
 * Target-type codes 0 to 4, where 0 is the default and each other value names one target kind.
 */
package com.vivo.push;

public final class PushConstants$TargetType {
    public static final int TARGETTYPE_ALIAS = 3;
    public static final int TARGETTYPE_DEFAULT = 0;
    public static final int TARGETTYPE_OPENID = 2;
    public static final int TARGETTYPE_SYSTEMVERSION = 1;
    public static final int TARGETTYPE_TAG = 4;
}
