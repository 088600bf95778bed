package com.vivo.hybrid.common.util;

import org.brivirel.LauncherActivity;
import org.brivirel.e.LaunchSource;

public class ShortcutUtils {

    /**
     * The user agreed in the exit dialog: the running app's desktop shortcut is created, with a
     * source of the dialog scene that keeps the runtime source under "original" (as the menu bar
     * does).
     */
    public static boolean onAddShortcut(LauncherActivity activity) {
        LaunchSource source = new LaunchSource();
        source.putExtra("scene", "dialog");
        source.putExtra("original", System.getProperty("runtime.source"));
        return org.brivirel.l.PinnedShortcuts.requestPin(activity, activity.getPackage(), source);
    }
}
