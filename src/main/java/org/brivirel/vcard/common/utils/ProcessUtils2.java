package org.brivirel.vcard.common.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * The card runtime's process lookups.
 */
public class ProcessUtils2 {

    public static String getCurrentProcessName() {
        return com.vivo.hybrid.common.util.ProcessUtils2.getCurrentProcessName();
    }

    /**
     * The pid of this app's process of that name, -1 when it doesn't run.
     */
    public static int getProcessId(Context context, String processName) {
        if (context == null || processName == null) {
            return -1;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (processName.equals(info.processName)) {
                    return info.pid;
                }
            }
        }
        return -1;
    }
}
