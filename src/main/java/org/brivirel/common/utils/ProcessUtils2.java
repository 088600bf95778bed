package org.brivirel.common.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The same process helpers as com.vivo.hybrid.common.util.ProcessUtils2, under the name these callers use. */
public class ProcessUtils2 extends com.vivo.hybrid.common.util.ProcessUtils2 {

    /** The processes of this app that run now: process name to pid. */
    public static Map<String, Integer> getRunningProcesses(Context context) {
        Map<String, Integer> processes = new HashMap<>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am == null ? null : am.getRunningAppProcesses();
        if (infos != null) {
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                processes.put(info.processName, info.pid);
            }
        }
        return processes;
    }
}
