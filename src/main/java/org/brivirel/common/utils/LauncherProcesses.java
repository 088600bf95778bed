package org.brivirel.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

/**
 * Process helpers of the launcher slots: getLauncherId() the launcher slot this process runs
 * (":LauncherN" gives N, -1 in any other process), getRunningProcesses(context) the running
 * processes of this app (name to pid), stopApp(id, pid, pkg, kill) stops the app of a launcher slot.
 */
public class LauncherProcesses {

    public static int getLauncherId() {
        String name = ProcessUtils2.getProcessName();
        if (TextUtils.isEmpty(name) || !name.contains(":Launcher")) {
            return -1;
        }
        String index = ProcessUtils2.getProcessIndex();
        return TextUtils.isEmpty(index) ? -1 : Integer.parseInt(index);
    }

    public static Map<String, Integer> getRunningProcesses(Context context) {
        return ProcessUtils2.getRunningProcesses(context);
    }

    public static void stopApp(int launcherId, int pid, String pkg, boolean kill) {
        ProcessUtils2.stopApp(launcherId, pid, pkg, kill);
    }
}
