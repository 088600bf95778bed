package org.brivirel.common.utils;

import android.content.Context;

/** Intent actions of this platform, named after its package. */
public class PlatformActions {

    /** The action that launches an app: the platform's package name plus ".action.LAUNCH". */
    public static String getLaunchAction(Context context) {
        return context.getPackageName() + ".action.LAUNCH";
    }

    /** The running processes of this app, by name, with their pids. */
    public static java.util.Map<String, Integer> getRunningProcesses(Context context) {
        return ProcessUtils2.getRunningProcesses(context);
    }
}
