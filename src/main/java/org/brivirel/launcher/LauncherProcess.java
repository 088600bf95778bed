package org.brivirel.launcher;

import android.content.Context;

import org.brivirel.d.LauncherClients;

/** The process names of the launcher slots. */
public class LauncherProcess {

    /** ":LauncherN", the slot's own process. */
    public static String getProcessName(Context context, int id) {
        return LauncherClients.getProcessName(context, id);
    }

    /** ":GameN", the process of the same slot when it runs a game. */
    public static String getAlternateProcessName(Context context, int id) {
        return context.getPackageName() + ":Game" + id;
    }
}
