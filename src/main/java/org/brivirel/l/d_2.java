package org.brivirel.l;

import org.brivirel.webviewapp.util.DebugPrefs;

/** DebugPrefs under the names the menubar uses: e(pkg) whether the app's debug mode is on, a(pkg, on) sets it. */
public class d_2 {

    public static boolean e(String packageName) {
        return DebugPrefs.isDebugMode(packageName);
    }

    public static void a(String packageName, boolean debugMode) {
        DebugPrefs.setDebugMode(packageName, debugMode);
    }
}
