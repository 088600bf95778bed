// Stand-in for com.vivo.ic.multiwebview.BuildInfo of the vendor web view SDK: its debug switch.
package com.vivo.ic.multiwebview;

public class BuildInfo {

    private static volatile boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }
}
