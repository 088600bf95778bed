package org.brivirel.launcher;

import android.content.Context;

import org.brivirel.d.c_2;

/** The process names of the launcher slots. */
public class LauncherProcess {

    /** ":LauncherN", the slot's own process. */
    public static String getProcessName(Context context, int id) {
        return c_2.a(context, id);
    }

    /** ":GameN", the process of the same slot when it runs a game. */
    public static String getAlternateProcessName(Context context, int id) {
        return context.getPackageName() + ":Game" + id;
    }
}
