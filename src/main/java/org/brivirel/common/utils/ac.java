package org.brivirel.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

/**
 * Process helpers under the names of the platform code: b() the launcher slot this process runs
 * (":LauncherN" gives N, -1 in any other process), c(context) the running processes of this app
 * (name to pid), a(id, pid, pkg, kill) stops the app of a launcher slot.
 */
public class ac {

    public static int b() {
        String name = ProcessUtils2.getProcessName();
        if (TextUtils.isEmpty(name) || !name.contains(":Launcher")) {
            return -1;
        }
        String index = ProcessUtils2.getProcessIndex();
        return TextUtils.isEmpty(index) ? -1 : Integer.parseInt(index);
    }

    public static Map<String, Integer> c(Context context) {
        return ProcessUtils2.getRunningProcesses(context);
    }

    public static void a(int launcherId, int pid, String pkg, boolean kill) {
        ProcessUtils2.stopApp(launcherId, pid, pkg, kill);
    }
}
