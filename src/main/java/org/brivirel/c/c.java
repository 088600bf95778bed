package org.brivirel.c;

import android.content.Context;

/** The process names of the launcher slots: a(context, id) is the process slot id runs in. */
public class c {

    public static String a(Context context, int launcherId) {
        return org.brivirel.launcher.LauncherProcess.getProcessName(context, launcherId);
    }
}
