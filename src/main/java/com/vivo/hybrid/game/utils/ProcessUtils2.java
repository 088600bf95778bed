/*
 * Looks up the calling app's tasks through ActivityManager.getAppTasks and finishes and removes
 * those whose base intent matches a key given by the caller; a separate helper kills a process by
 * id. Four of the task methods use a substring test on the base component's class name. They match
 * a "$Game" or "$GameLand" prefix plus an id, a "$Launcher" prefix plus an id, an arbitrary
 * fragment, or the simple name of a given activity. The fifth matches on launcher id and app name
 * extras instead. The task scans log and swallow exceptions thrown inside their loops rather than
 * passing them to the caller.
 */
package com.vivo.hybrid.game.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.logging.LogUtils;

import java.util.List;

/**
 * Process and activity utility class for handling game process and activity task management.
 */
public class ProcessUtils2 {
    /**
     * Finishes each task whose base intent carries both the given launcher id and the given app
     * name as extras. A missing EXTRA_LAUNCHER_ID reads as -1, so a launcherId of -1 also matches
     * tasks without that extra when the app name agrees.
     */
    public static void finishTaskByLauncherIdAndApp(Context context, final int launcherId, final String currentAppName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            LogUtils.logWarning("ProcessUtils", "null of am.");
            return;
        }
        // getAppTasks lists only tasks associated with the calling application.
        List<ActivityManager.AppTask> appTaskList = am.getAppTasks();
        if (appTaskList == null || appTaskList.size() <= 0) {
            LogUtils.logWarning("ProcessUtils", "null of taskList.");
            return;
        }
        try {
            for (ActivityManager.AppTask appTask : appTaskList) {
                ActivityManager.RecentTaskInfo taskInfo = appTask.getTaskInfo();
                // Tasks without task info or a base intent are skipped one at a time, while an
                // exception anywhere in the loop ends the whole scan.
                if (taskInfo == null) {
                    LogUtils.logWarning("ProcessUtils", "null of taskInfo.");
                    continue;
                }

                Intent intent = taskInfo.baseIntent;
                if (intent == null) {
                    LogUtils.logWarning("ProcessUtils", "null of intent.");
                    continue;
                }

                int recentLauncherId = intent.getIntExtra("EXTRA_LAUNCHER_ID", -1);
                String recentAppName = intent.getStringExtra("EXTRA_APP");
                // Calling equals on currentAppName means a null recorded app name never matches. A
                // null currentAppName instead throws here, is caught below, and ends the scan.
                if (recentLauncherId == launcherId && currentAppName.equals(recentAppName)) {
                    appTask.finishAndRemoveTask();
                }
            }
        } catch (Exception e) {
            LogUtils.logError("ProcessUtils", "Failed to clear activity task: ", e);
        }
    }

    /**
     * Close the corresponding game setting activity.
     */
    public static void killTaskAndFinishGame(Context context, int id) {
        // Finishes tasks whose base class name contains "$Game" + id or "$GameLand" + id; with id
        // 7 the fragments are "$Game7" and "$GameLand7".
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        try {
            List<ActivityManager.AppTask> appTaskList = am.getAppTasks();
            LogUtils.logInfo("ProcessUtils", "taskList is:" + appTaskList);
            if (appTaskList == null || appTaskList.size() <= 0) {
                return;
            }
            for (ActivityManager.AppTask appTask : appTaskList) {
                // The chain has no null checks, so a task without task info, intent or component
                // throws. The catch logs it, and the remaining tasks are not examined.
                String recentClassName = appTask.getTaskInfo().baseIntent
                        .getComponent().getClassName();
                String currentClassName = "$Game" + id;
                if (!TextUtils.isEmpty(recentClassName)
                        && recentClassName.contains(currentClassName)) {
                    LogUtils.logWarning("ProcessUtils", "finish and remove task info! appTask recentClassName: "
                            + recentClassName + " currentClassName:" + currentClassName);
                    appTask.finishAndRemoveTask();
                }
                // This check is needed separately because "$GameLand7" does not contain "$Game7":
                // the character after "$Game" is L, not the id.
                currentClassName = "$GameLand" + id;
                if (!TextUtils.isEmpty(recentClassName)
                        && recentClassName.contains(currentClassName)) {
                    LogUtils.logWarning("ProcessUtils", "finish and remove task info! appTask recentClassName: "
                            + recentClassName + " currentClassName:" + currentClassName);
                    appTask.finishAndRemoveTask();
                }
            }
        } catch (Exception e) {
            LogUtils.logWtf("ProcessUtils", "killTaskAndFinish failed!");
        }
    }

    /**
     * Close the corresponding launcher panel activity.
     */
    public static void killTaskAndFinishLauncher(Context context, int id) {
        // Runs the same scan as killTaskAndFinishGame with the single fragment "$Launcher" + id,
        // e.g. "$Launcher2" for id 2.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        try {
            List<ActivityManager.AppTask> appTaskList = am.getAppTasks();
            LogUtils.logInfo("ProcessUtils", "taskList is:" + appTaskList);
            if (appTaskList == null || appTaskList.size() <= 0) {
                return;
            }
            for (ActivityManager.AppTask appTask : appTaskList) {
                String recentClassName = appTask.getTaskInfo().baseIntent
                        .getComponent().getClassName();
                String currentClassName = "$Launcher" + id;
                if (!TextUtils.isEmpty(recentClassName)
                        && recentClassName.contains(currentClassName)) {
                    LogUtils.logWarning("ProcessUtils", "finish and remove task info! appTask recentClassName: "
                            + recentClassName + " currentClassName:" + currentClassName);
                    appTask.finishAndRemoveTask();
                }
            }
        } catch (Exception e) {
            LogUtils.logWtf("ProcessUtils", "killTaskAndFinish failed!");
        }
    }

    /**
     * Finishes every task whose base class name contains currentClassName as a substring, so a
     * short fragment can match many tasks. Here getSystemService also sits inside the try, so a
     * null context is caught and logged instead of thrown.
     */
    public static void killTaskByClassName(Context context, String currentClassName) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return;
            }
            List<ActivityManager.AppTask> appTaskList = am.getAppTasks();
            LogUtils.logInfo("ProcessUtils", "taskList is:" + appTaskList);
            if (appTaskList == null || appTaskList.size() <= 0) {
                return;
            }
            for (ActivityManager.AppTask appTask : appTaskList) {
                String recentClassName = appTask.getTaskInfo().baseIntent.
                        getComponent().getClassName();
                if (!TextUtils.isEmpty(recentClassName)
                        && recentClassName.contains(currentClassName)) {
                    LogUtils.logWarning("ProcessUtils", "finish and remove task info! appTask recentClassName: "
                            + recentClassName + " currentClassName:" + currentClassName);
                    appTask.finishAndRemoveTask();
                }
            }
        } catch (Exception e) {
            LogUtils.logWtf("ProcessUtils", "killTaskAndFinish failed!");
        }
    }

    /**
     * Close the task corresponding to the specified activity
     */
    public static void killTaskOfActivity(Activity activity) {
        // A null activity returns at once without touching any task.
        if (activity == null) {
            return;
        }
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        try {
            List<ActivityManager.AppTask> appTaskList = am.getAppTasks();
            LogUtils.logInfo("ProcessUtils", "taskList is:" + appTaskList);
            if (appTaskList == null || appTaskList.size() <= 0) {
                return;
            }
            for (ActivityManager.AppTask appTask : appTaskList) {
                String recentClassName = appTask.getTaskInfo().baseIntent.getComponent().getClassName();
                // Matching uses the simple name, so an activity class Foo matches a base component
                // "a.b.Foo" and also any other class name that contains "Foo".
                String currentClassName = activity.getClass().getSimpleName();
                if (!TextUtils.isEmpty(recentClassName) && recentClassName.contains(currentClassName)) {
                    LogUtils.logWarning("ProcessUtils", "finish and remove task info! appTask recentClassName: "
                            + recentClassName + " currentClassName:" + currentClassName);
                    appTask.finishAndRemoveTask();
                }
            }
        } catch (Exception e) {
            LogUtils.logWtf("ProcessUtils", "killTaskAndFinish failed!");
        }
    }

    /**
     * Kill a process
     *
     * @param pid Process Id
     */
    public static void killProcess(int pid) {
        // The log runs before the zero check, so even a skipped call leaves a trace.
        LogUtils.logWarning("ProcessUtils", "killProcess pid:" + pid);
        // A pid of 0 is ignored and no kill is attempted.
        if (pid != 0) {
            try {
                // The app id and context are read only to decide whether to log the app id; they
                // do not change whether the kill happens.
                String appId = GameRuntime.getInstance().getAppId();
                Context context = GameRuntime.getInstance().getContext();
                if (!TextUtils.isEmpty(appId) && context != null) {
                    LogUtils.logInfo("ProcessUtils", "killProcess appId:" + appId);
                }
                // When pid is the caller's own, as TaskCleanupScheduler passes, this ends the
                // current process.
                Process.killProcess(pid);
            } catch (Exception e) {
                LogUtils.logError("ProcessUtils", "killProcess failed", e);
            }
        }
    }
}
