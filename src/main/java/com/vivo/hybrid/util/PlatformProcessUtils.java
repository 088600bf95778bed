/*
 * Stops quick-app processes: one app by package, or every recorded app plus all other processes in
 * the map and finally the calling process. An app's main process is found by looking up its
 * launcher slot's process name, the alternate name when the slot's mode is 1, in a name-to-pid
 * map, and 0 is passed to stopApp when no pid is found.
 */
package com.vivo.hybrid.util;

import android.content.Context;
import android.os.Process;

import com.vivo.hybrid.log.Logger;

import java.util.Map;

import org.brivirel.common.executors.BackgroundExecutor;
import org.brivirel.common.utils.ProcessUtils2;
import org.brivirel.launcher.LauncherManager;
import org.brivirel.launcher.LauncherProcess;

/**
 * 主平台通用的进程管理
 */
public class PlatformProcessUtils {

    public static void killApp(Context context, String pkg) {
        killApp(context, pkg, 0);
    }

    /**
     * extraPid is killed separately when positive, even if pkg has no launcher slot; the
     * two-argument overload passes 0 and so kills nothing extra.
     */
    public static void killApp(Context context, String pkg, int extraPid) {
        LauncherManager.LauncherInfo app = LauncherManager.getLauncherInfo(context, pkg);
        Map<String, Integer> childProcessParentMap = ProcessUtils2.getRunningProcessMap(context);
        if (app != null) {
            // Mode 1 slots run under the alternate process name, so the lookup key must follow the
            // mode.
            Integer parentPid = childProcessParentMap.get((app.mode == 1) ? LauncherProcess.getAlternateProcessName(context, app.id) : LauncherProcess.getProcessName(context, app.id));
            parentPid = parentPid == null ? 0 : parentPid;
            ProcessUtils2.stopApp(app.id, parentPid, pkg, true);
        }
        if (extraPid > 0) {
            Logger.info("PlatformProcessUtils", "kill pid " + extraPid);
            Process.killProcess(extraPid);
        }
    }

    /**
     * 停止所有记录的应用，杀掉其余快应用进程，并在延迟后杀掉当前进程
     */
    public static void killAllHybridProcessSafely(Context context) {
        Map<Integer, LauncherManager.LauncherInfo> keepLiveMap = LauncherManager.getAllLauncherInfo(context);
        Map<String, Integer> allProcessMap = ProcessUtils2.getAllProcessMap(context);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, LauncherManager.LauncherInfo> entry : keepLiveMap.entrySet()) {
            LauncherManager.LauncherInfo app = entry.getValue();
            if (app != null) {
                // remove rather than get, so the second loop sees only processes not already
                // stopped as recorded apps.
                Integer parentPid = allProcessMap.remove((app.mode == 1) ? LauncherProcess.getAlternateProcessName(context, app.id) : LauncherProcess.getProcessName(context, app.id));
                parentPid = parentPid == null ? 0 : parentPid;
                ProcessUtils2.stopApp(app.id, parentPid, app.pkg, true);
                sb.append(parentPid).append(",");
            }
        }
        // 杀掉剩余的进程（当前进程除外）
        for (Map.Entry<String, Integer> entry : allProcessMap.entrySet()) {
            Integer pid = entry.getValue();
            // Skips the caller's own pid, which is ended later, and any non-positive pid.
            if (pid != android.os.Process.myPid() && pid > 0) {
                Process.killProcess(pid);
                sb.append(pid).append(",");
            }
        }
        Logger.info("PlatformProcessUtils", "pflog killAllHybridProcessSafely: " + sb);
        // The caller's process is killed one second later on the background executor, so this
        // method returns first.
        BackgroundExecutor.getInstance().schedule(() -> killSelf(), 1000L);
    }

    /**
     * The method is invoked to kill self almost immediately.
     */
    private static void killSelf() {
        final int pid = Process.myPid();
        Process.killProcess(pid);
    }

}
