package com.vivo.hybrid.common.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * The process this code runs in. Process types: 1 main (the package name alone), 2 quick app
 * (":LauncherN"), 3 game (":Game..."), 4 card (":card"), 5 plugin (":plugin..."), 0 any other.
 */
public class ProcessUtils2 {
    private static final String TAG = "ProcessUtils2";

    public static final int PROCESS_TYPE_OTHER = 0;
    public static final int PROCESS_TYPE_MAIN = 1;
    public static final int PROCESS_TYPE_APP = 2;
    public static final int PROCESS_TYPE_GAME = 3;
    public static final int PROCESS_TYPE_CARD = 4;
    public static final int PROCESS_TYPE_PLUGIN = 5;

    private static volatile String sProcessName;

    public static String getProcessName() {
        if (sProcessName == null) {
            String name = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                name = Application.getProcessName();
            }
            if (TextUtils.isEmpty(name)) {
                name = readCmdline();
            }
            sProcessName = name;
        }
        return sProcessName;
    }

    public static String getCurrentProcessName() {
        return getProcessName();
    }

    public static String getProcessName(Context context) {
        String name = getProcessName();
        if (TextUtils.isEmpty(name) && context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> infos = am == null ? null : am.getRunningAppProcesses();
            if (infos != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : infos) {
                    if (info.pid == pid) {
                        name = info.processName;
                        break;
                    }
                }
            }
        }
        return name;
    }

    private static String readCmdline() {
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[256];
            int length = in.read(buffer);
            int end = 0;
            while (end < length && buffer[end] != 0) {
                end++;
            }
            return end > 0 ? new String(buffer, 0, end).trim() : null;
        } catch (IOException e) {
            Logger.warn(TAG, "read process name failed", e);
            return null;
        } finally {
            FileUtils2.closeQuietly(in);
        }
    }

    public static int getProcessType(Context context) {
        String processName = getProcessName(context);
        String packageName = context.getPackageName();
        if (TextUtils.isEmpty(processName) || TextUtils.equals(processName, packageName)) {
            return PROCESS_TYPE_MAIN;
        }
        int index = processName.indexOf(':');
        String suffix = index < 0 ? "" : processName.substring(index + 1);
        if (ProcessUtils3.isLauncherProcess(processName)) {
            return PROCESS_TYPE_APP;
        }
        if (suffix.startsWith("Game")) {
            return PROCESS_TYPE_GAME;
        }
        if (suffix.equalsIgnoreCase("card")) {
            return PROCESS_TYPE_CARD;
        }
        if (suffix.toLowerCase().startsWith("plugin")) {
            return PROCESS_TYPE_PLUGIN;
        }
        return PROCESS_TYPE_OTHER;
    }

    public static int getCurrentProcessType(Context context) {
        return getProcessType(context);
    }

    public static boolean isMainProcess(Context context) {
        return getProcessType(context) == PROCESS_TYPE_MAIN;
    }

    /** The trailing digits of the process name (":Launcher3" gives "3"), or "" when there are none. */
    public static String getProcessIndex() {
        String name = getProcessName();
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        int start = name.length();
        while (start > 0 && Character.isDigit(name.charAt(start - 1))) {
            start--;
        }
        return name.substring(start);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
