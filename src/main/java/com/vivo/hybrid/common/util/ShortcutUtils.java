package com.vivo.hybrid.common.util;

import org.brivirel.LauncherActivity;
import org.brivirel.e.e_2;

public class ShortcutUtils {

    /**
     * The user agreed in the exit dialog: the running app's desktop shortcut is created, with a
     * source of the dialog scene that keeps the runtime source under "original" (as the menu bar
     * does).
     */
    public static boolean onAddShortcut(LauncherActivity activity) {
        e_2 source = new e_2();
        source.a("scene", "dialog");
        source.a("original", System.getProperty("runtime.source"));
        return org.brivirel.l.f_2.a(activity, activity.getPackage(), source);
    }
}
