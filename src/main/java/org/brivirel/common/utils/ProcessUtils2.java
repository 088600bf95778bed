package org.brivirel.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.util.Log;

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

    public static Map<String, Integer> getRunningProcessMap(Context context) {
        return getRunningProcesses(context);
    }

    /** A fresh map of this app's running processes, which the caller may change. */
    public static Map<String, Integer> getAllProcessMap(Context context) {
        return getRunningProcesses(context);
    }

    /**
     * Stops the app of launcher slot launcherId: its process pid is killed when kill is set and the
     * pid is known (positive).
     */
    public static void stopApp(int launcherId, int pid, String pkg, boolean kill) {
        Log.i("ProcessUtils2", "stopApp launcher " + launcherId + " pkg " + pkg + " pid " + pid);
        if (kill && pid > 0) {
            Process.killProcess(pid);
        }
    }
}
