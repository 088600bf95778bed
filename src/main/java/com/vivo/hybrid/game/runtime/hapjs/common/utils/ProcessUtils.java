package com.vivo.hybrid.game.runtime.hapjs.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.vivo.hybrid.common.util.ProcessUtils2;
import com.vivo.hybrid.game.runtime.LauncherManager;
import com.vivo.hybrid.game.runtime.provider.Launcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The process helpers of ProcessUtils2 for the game runtime, with this app's running processes
 * by name, the current process id, and the killing of one of them.
 */
public class ProcessUtils extends ProcessUtils2 {

    /** This app's running processes: process name to pid. */
    public static Map<String, Integer> getAppProcesses(Context context) {
        Map<String, Integer> processes = new HashMap<>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos =
                am == null ? null : am.getRunningAppProcesses();
        if (infos != null) {
            int uid = Process.myUid();
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.uid == uid) {
                    processes.put(info.processName, info.pid);
                }
            }
        }
        return processes;
    }

    public static int getProcessId() {
        return Process.myPid();
    }

    public static void killProcess(int pid) {
        Process.killProcess(pid);
    }

    /** Kills the launcher process the game pkg runs in, if a launcher slot holds it and its process runs. */
    public static void killGameProcess(Context context, String pkg) {
        Launcher.LauncherInfo info = Launcher.getLauncherInfo(context, pkg);
        if (info == null) {
            return;
        }
        Integer pid = getAppProcesses(context).get(LauncherManager.getLauncherProcessName(context, info.id));
        if (pid != null) {
            killProcess(pid);
        }
    }
}
