/*
 * Handles a remote debugEnable request that turns debugging on or off for one launcher process. It
 * keeps a per-process flag map as JSON in app preferences and one device-wide flag in
 * Settings.Global. Enabling marks the process and sets the global flag to true. Disabling marks
 * the process, then rescans the five launcher suffixes against running processes and current app
 * tasks and resets flags for processes that are gone. It clears the global flag only when no live
 * process still has its flag set, and the two private helpers supply the task list and the
 * per-activity check for that rescan.
 */
package com.vivo.hybrid.main.remote.response;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brivirel.common.utils.LauncherProcesses;

/**
 * Manages the debug enable state of the launcher processes.
 */
public class DebuggerResponse extends Response {

    /**
     * Request keys; processName must be the full process name, such as the package name followed
     * by ":Launcher2".
     */
    public static final String PARAM_PROCESS_NAME = "processName";
    public static final String PARAM_ENABLE = "enable";

    /**
     * The suffixes scanned on disable; a flag stored under any other key is kept but never
     * checked.
     */
    private static String[] PROCESS_NAME_SUFFIXS = new String[]{
            "Launcher0", "Launcher1", "Launcher2", "Launcher3", "Launcher4"
    };

    private static final String TAG = "DebuggerResponse";
    /**
     * Settings.Global key holding the combined flag, written as DEBUG_ENABLE or DEBUG_DISABLE.
     */
    private static final String HYBRID_DEBUG_ENABLE_STATUS = "hybrid_debug_enable_state";

    public DebuggerResponse(
            Context context,
            RemoteRequest request,
            ResponseCallback callback
    ) {
        super(context, request, callback);
    }

    /**
     * String values stored both in the per-process map and in the global setting; the scan
     * compares against DEBUG_ENABLE exactly.
     */
    public static final String DEBUG_ENABLE = "true";
    public static final String DEBUG_DISABLE = "false";

    @RemoteMethod(name = "debugEnable")
    public void debugEnable(
        @RemoteParam(key = PARAM_PROCESS_NAME, paramType = 1, required = true) String processName,
        @RemoteParam(key = PARAM_ENABLE, paramType = 3) boolean enable
            ) {
        Logger.warning(TAG,  "debugEnable called, processName : " + processName + ", debug enable : " + enable);
        if (getContext() == null) {
            Logger.error(TAG, "debugEnable, context is null");
            callbacks(-500, null);
            return;
        }
        // The prefix check guarantees a colon, so split(":")[1] below gives the suffix, e.g.
        // "Launcher2" from the package name plus ":Launcher2".
        if (TextUtils.isEmpty(processName) || !processName.startsWith(getContext().getPackageName() + ":Launcher")) {
            Logger.warning(TAG, "processName error");
            callbacks(-501, null);
            return;
        }

        String localProcessDebugEnable = AppPrefs.getQuickappProcessDebugEnable(getContext());
        // A stored value that parses to null starts an empty map, so the very first request still
        // records its flag.
        Map<String, String> localProcessDebugEnableMap = JSONObject.parseObject(localProcessDebugEnable, HashMap.class);
        if (localProcessDebugEnableMap == null) {
            localProcessDebugEnableMap = new HashMap<>();
        }
        if (enable) {
            localProcessDebugEnableMap.put(processName.split(":")[1], DEBUG_ENABLE);
            Settings.Global.putString(getContext().getContentResolver(), HYBRID_DEBUG_ENABLE_STATUS, DEBUG_ENABLE);
        } else {
            // Both snapshots are taken once before the loop. A null or empty running map makes
            // every suffix count as not running, while a null task list makes a running process
            // count as still having its activity.
            Map<String, Integer> runningAppProcesses = LauncherProcesses.getRunningProcesses(getContext());
            List<ActivityManager.AppTask> appTaskList = getAppTasks(getContext());
            localProcessDebugEnableMap.put(processName.split(":")[1], DEBUG_DISABLE);
            boolean existDebuggingProcess = false;
            // Example: if only Launcher1 runs, has its activity in a task and is stored as "true",
            // existDebuggingProcess becomes true and the global flag is left alone, while the
            // other four suffixes are written as "false".
            for (String suffix : PROCESS_NAME_SUFFIXS) {
                String fullProcessName = getContext().getPackageName() + ":" + suffix;
                boolean isRunningProcess = false;
                if (runningAppProcesses != null && runningAppProcesses.size() != 0) {
                    isRunningProcess = runningAppProcesses.containsKey(fullProcessName);
                }
                if (isRunningProcess) {
                    String activityName = "LauncherActivity$" + suffix;
                    // A running process whose activity appears in no current task is treated as
                    // stale and reset to false.
                    if (appTaskList == null || existActivityByName(appTaskList, activityName)) {
                        if (localProcessDebugEnableMap.containsKey(suffix)) {
                            Boolean debug = DEBUG_ENABLE.equals(localProcessDebugEnableMap.get(suffix));
                            if (debug) {
                                existDebuggingProcess = true;
                            }
                        }
                    } else {
                        localProcessDebugEnableMap.put(suffix, DEBUG_DISABLE);
                    }
                } else {
                    //如果进程不存在，则说明没有debug信息，直接改为false
                    localProcessDebugEnableMap.put(suffix, DEBUG_DISABLE);
                }
            }
            // The global flag is only cleared here, never set, so after a disable it stays true
            // only while some live process still debugs.
            if(!existDebuggingProcess){
                Settings.Global.putString(getContext().getContentResolver(), HYBRID_DEBUG_ENABLE_STATUS , DEBUG_DISABLE);
            }
        }
        // The whole map, including resets from the scan, is written back, and code 0 is returned
        // even if the write is skipped.
        localProcessDebugEnable = JSONObject.toJSONString(localProcessDebugEnableMap);
        if (!TextUtils.isEmpty(localProcessDebugEnable)) {
            AppPrefs.setQuickappProcessDebugEnable(getContext(), localProcessDebugEnable);
        }
        callback(0, null);
    }

    /**
     * Returns this app's tasks, or null below Android M, when the ActivityManager is unavailable,
     * or when the lookup throws; debugEnable reads null as "cannot tell" and keeps the stored
     * flag.
     */
    private List<ActivityManager.AppTask> getAppTasks(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        List<ActivityManager.AppTask> result = null;
        try {
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                Logger.warning(TAG, "getAppTasks : null of am.");
                return null;
            }
            result = am.getAppTasks();
        } catch (Exception e) {
            Logger.error(TAG,"getAppTasks.");
        }
        return result;
    }

    /**
     * Matches by class-name suffix on either the base or the top activity of each task. Below M it
     * always answers true, and an empty list gives false.
     */
    private boolean existActivityByName(List<ActivityManager.AppTask> taskList, String name) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (taskList != null && taskList.size() > 0) {
            for (ActivityManager.AppTask task : taskList) {
                // A task whose info cannot be read is logged and skipped rather than ending the
                // search.
                try {
                    ActivityManager.RecentTaskInfo taskInfo = task.getTaskInfo();
                    if (taskInfo == null) {
                        Logger.warning(TAG, "existActivityByName : null of taskInfo.");
                        continue;
                    }
                    if (taskInfo.baseActivity != null) {
                        if (taskInfo.baseActivity.getClassName().endsWith(name)) {
                            return true;
                        }
                    }
                    if (taskInfo.topActivity != null) {
                        if (taskInfo.topActivity.getClassName().endsWith(name)) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "failed to finishTaskByActivity.");
                }
            }
        } else {
            Logger.warning(TAG,"existActivityByName : null of taskList.");
        }
        return false;
    }
}
