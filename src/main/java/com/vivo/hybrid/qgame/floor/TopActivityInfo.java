/*
 * Finds the package and class of the app most likely in front by scanning up to five running tasks
 * in the order ActivityManager returns them. A task whose top is one of KNOWN_ACTIVITIES is judged
 * by its base activity instead and skipped when base and top are the same. When the chosen
 * activity is one of the host's launcher or game activities, its package is replaced by the one
 * from LauncherComponentUtils and the result is marked rpk. If no task qualifies, fewer than two
 * tasks are returned, or anything throws, a fixed not-found instance is returned, so callers never
 * get null.
 */
package com.vivo.hybrid.qgame.floor;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * 顶层activity包名
 *
 */

public class TopActivityInfo {
    /**
     * An empty package in an entry matches any package, so the internal chooser and resolver
     * entries cover every package that hosts those classes.
     */
    private static final List<TopActivityInfo> KNOWN_ACTIVITIES = new ArrayList<TopActivityInfo>(Arrays.asList(
            new TopActivityInfo("com.vivo.hybrid", "com.vivo.hybrid.main.DispatcherActivity"),
            new TopActivityInfo("com.vivo.hybrid", "com.vivo.hybrid.main.activity.privacy.PrivacyGuideActivity"),
            new TopActivityInfo("", "com.android.internal.app.ChooserActivity"),
            new TopActivityInfo("", "com.android.internal.app.ResolverActivity"),
            new TopActivityInfo("", "com.android.internal.app.DoubleAppResolverActivity"),
            new TopActivityInfo("com.android.intentresolver", "com.android.intentresolver.ChooserActivity"),
            new TopActivityInfo("com.android.intentresolver", "com.android.intentresolver.ResolverActivity"),
            new TopActivityInfo("com.android.intentresolver", "com.android.intentresolver.DoubleAppResolverActivity")
    ));

    private String packageName;
    private String className;
    /**
     * Always set from a primitive in the constructor, so unboxing in isRpk cannot meet null.
     */
    private Boolean rpk;

    private TopActivityInfo(String pkg, String cls) {
        this(pkg, cls, false);
    }

    private TopActivityInfo(String pkg, String cls, boolean rpk) {
        this.packageName = pkg;
        this.className = cls;
        this.rpk = rpk;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getClassName() {
        return this.className;
    }

    public boolean isRpk() {
        return rpk;
    }

    public static TopActivityInfo getTopActivityInfo(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // 最多取5个任务
            List<ActivityManager.RunningTaskInfo> runningTaskInfoList = manager
                    .getRunningTasks(5);
            // A list with a single task is treated like no result and falls through to the
            // not-found instance.
            if (runningTaskInfoList != null && runningTaskInfoList.size() > 1) {
                // The first task with a usable activity wins; later tasks are not examined.
                for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfoList) {
                    if (runningTaskInfo != null && runningTaskInfo.topActivity != null) {
                        // 如果栈顶是已知的activity，改用base activity；base activity与栈顶相同时跳过该任务
                        ComponentName lastActivity;
                        boolean isRpk = false;
                        if (isKnownActivity(runningTaskInfo.topActivity)) {
                            lastActivity = getBaseOrTopActivity(runningTaskInfo);
                            // For example, a task that contains only a chooser activity has base
                            // equal to top and is skipped, so the next task is tried.
                            if (Objects.equals(lastActivity, runningTaskInfo.topActivity)) {
                                continue;
                            }
                        } else {
                            lastActivity = runningTaskInfo.topActivity;
                        }
                        String packageName = lastActivity.getPackageName();
                        String cls = lastActivity.getClassName();
                        //如果是Launcher
                        if (context != null && LauncherComponentUtils.isLauncherActivity(context, lastActivity)) {
                            String launcherpkg = LauncherComponentUtils.getLauncherPackage(context, cls);
                            if (!TextUtils.isEmpty(launcherpkg)) {
                                packageName = launcherpkg;
                                isRpk = true;
                            }
                        }
                        TopActivityInfo topActivityInfo = new TopActivityInfo(packageName, cls, isRpk);
                        return topActivityInfo;
                    }
                }
            }
        } catch (Exception e) {
        }
        return new TopActivityInfo("top_package_not_found", "top_activity_not_found", false);
    }

    /**
     * 调起系统的"使用以下应用打开"activity链接
     *
     * @return
     */
    private static boolean isKnownActivity(ComponentName componentName) {
        // An empty package or class in an entry works as a wildcard for that field.
        for (TopActivityInfo topActivityInfo : KNOWN_ACTIVITIES) {
            if (topActivityInfo != null &&
                    (TextUtils.isEmpty(topActivityInfo.getPackageName()) || topActivityInfo.getPackageName().equals(componentName.getPackageName()))
                    && (TextUtils.isEmpty(topActivityInfo.getClassName()) || topActivityInfo.getClassName().equals(componentName.getClassName()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 先默认使用BaseActivity，如果baseActivity为null，再使用topActivity
     */
    private static ComponentName getBaseOrTopActivity(ActivityManager.RunningTaskInfo runningTaskInfo) {
        return runningTaskInfo.baseActivity == null ? runningTaskInfo.topActivity : runningTaskInfo.baseActivity;
    }

}
