/*
 * Int codes that separate an app dialog (1) from a system dialog (2).
 */
package com.vivo.mobilead.model;

public final class DialogType {
    /** app */
    public static final int APP = 1;
    /** system */
    public static final int SYSTEM = 2;
}
