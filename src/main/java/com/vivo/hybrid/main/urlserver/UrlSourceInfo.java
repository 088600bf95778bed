package com.vivo.hybrid.main.urlserver;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.vivo.hybrid.common.HybridContext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.Locale;

import vivo.util.VivoLog;

/**
 * Who sent a link to the url server: the client socket's port is looked up in the kernel's socket
 * tables (/proc/net/tcp6, /proc/net/tcp) for the owning uid, and the uid's packages are the
 * source. The focused activity is the top task this app can see.
 */
class UrlSourceInfo {
    private static final String TAG = "UrlSourceInfo";
    private static final String[] SOCKET_TABLES = {"/proc/net/tcp6", "/proc/net/tcp"};

    /** The client's port in the tables' form: four upper-case hex digits. */
    static String getPortHex(Socket socket) {
        if (socket == null || socket.getPort() <= 0) {
            return null;
        }
        return String.format(Locale.US, "%04X", socket.getPort());
    }

    /** first: the uid found (code 0) or why none was; second: that uid's packages. */
    static Pair<ResultInfo, ResultInfo> findPackagesForPort(Context context, String portHex) {
        long start = System.currentTimeMillis();
        int uid = -1;
        for (String table : SOCKET_TABLES) {
            uid = findUid(table, portHex);
            if (uid >= 0) {
                break;
            }
        }
        long cost = System.currentTimeMillis() - start;
        if (uid < 0) {
            ResultInfo none = ResultInfo.createWithTime(2, "no socket for port " + portHex, cost);
            return new Pair<>(none, none);
        }
        ResultInfo origin = ResultInfo.createWithTime(0, String.valueOf(uid), cost);
        String[] packages = context.getPackageManager().getPackagesForUid(uid);
        if (packages == null || packages.length == 0) {
            return new Pair<>(origin, ResultInfo.createWithTime(3, "no package for uid " + uid, cost));
        }
        return new Pair<>(origin, ResultInfo.createWithTime(0, TextUtils.join(",", packages), cost));
    }

    /** The uid column of the row whose local address ends with the port, or -1. */
    private static int findUid(String table, String portHex) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(table));
            String line = reader.readLine(); // header
            while ((line = reader.readLine()) != null) {
                String[] columns = line.trim().split("\\s+");
                // sl local_address rem_address st tx_queue:rx_queue tr:tm->when retrnsmt uid ...
                if (columns.length > 7 && columns[1].endsWith(":" + portHex)) {
                    return Integer.parseInt(columns[7]);
                }
            }
        } catch (IOException | NumberFormatException e) {
            VivoLog.e(TAG, "read " + table + " failed.", e);
        } finally {
            InterceptManager.closeQuietly(reader);
        }
        return -1;
    }

    /** The top activity of this app's tasks, the only ones an app may see. */
    static ResultInfo getTopActivity() {
        Context context = HybridContext.getApplication();
        ActivityManager am = context == null ? null
                : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return ResultInfo.create(1, "no activity manager");
        }
        List<ActivityManager.AppTask> tasks = am.getAppTasks();
        if (tasks == null || tasks.isEmpty() || tasks.get(0).getTaskInfo().topActivity == null) {
            return ResultInfo.create(2, "no top activity");
        }
        ComponentName top = tasks.get(0).getTaskInfo().topActivity;
        return ResultInfo.create(0, top.flattenToShortString());
    }
}
