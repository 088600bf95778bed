/*
 * Finds the foreground app behind a launch by scanning up to five running tasks. It passes over
 * the platform's own dispatcher and privacy screens and the system chooser and resolver screens,
 * and reports launcher-shortcut activities under their quick-app package. fillRunningTask stores
 * the result in a launch request's extras under topRunningPkg and topRunningAct unless those keys
 * are already present.
 */
package com.vivo.hybrid.main.dispatch;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.main.DispatcherActivity;
import com.vivo.hybrid.main.activity.privacy.PrivacyGuideActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class TopActivityInfo {
    // An empty package or class name matches any value.
    private static final List<TopActivityInfo> SKIPPED_ACTIVITIES = new ArrayList(Arrays.asList(new TopActivityInfo("com.vivo.hybrid", DispatcherActivity.class.getName()), new TopActivityInfo("com.vivo.hybrid", PrivacyGuideActivity.class.getName()), new TopActivityInfo("", "com.android.internal.app.ChooserActivity"), new TopActivityInfo("", "com.android.internal.app.ResolverActivity"), new TopActivityInfo("", "com.android.internal.app.DoubleAppResolverActivity"), new TopActivityInfo("com.android.intentresolver", "com.android.intentresolver.ChooserActivity"), new TopActivityInfo("com.android.intentresolver", "com.android.intentresolver.ResolverActivity"), new TopActivityInfo("com.android.intentresolver", "com.android.intentresolver.DoubleAppResolverActivity")));
    private String packageName;
    private String className;
    private Boolean hybrid;

    private TopActivityInfo(String packageName, String className) {
        this(packageName, className, false);
    }

    private TopActivityInfo(String packageName, String className, boolean hybrid) {
        this.packageName = packageName;
        this.className = className;
        this.hybrid = hybrid;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getClassName() {
        return this.className;
    }

    public boolean isHybrid() {
        return this.hybrid;
    }

    public static TopActivityInfo getTopActivity(Context context) {
        // Starts true and is cleared only when the chosen activity is not a launcher activity or
        // maps to no quick-app package; the first usable task alone decides the flag.
        boolean isHybrid = true;

        try {
            ActivityManager am = (ActivityManager) context.getSystemService("activity");
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(5);
            // With a null list or fewer than two tasks the placeholder is returned; a null context
            // or a failing getRunningTasks throws into the catch and yields the same placeholder.
            if (tasks != null && tasks.size() > 1) {
                for (ActivityManager.RunningTaskInfo info : tasks) {
                    if (info != null && info.topActivity != null) {
                        ComponentName name = info.topActivity;
                        // A skipped top activity is replaced by the task's base activity, and the
                        // whole task is passed over when there is no base activity or it equals
                        // the top one. Example: a chooser on top of an app's main activity reports
                        // that main activity.
                        if (isSkippedActivity(info.topActivity)) {
                            ComponentName baseOrTopActivity = getBaseOrTopActivity(info);
                            if (Objects.equals(baseOrTopActivity, info.topActivity)) {
                                continue;
                            }

                            name = baseOrTopActivity;
                        }

                        String pkgName = name.getPackageName();
                        String className = name.getClassName();
                        String rpkPackageName;
                        // A launcher activity is reported under the quick-app package that
                        // LauncherUtils maps from its class name, while the class name stays the
                        // launcher's own.
                        if (context != null && LauncherUtils.isLauncherActivity(context, name) && !TextUtils.isEmpty(rpkPackageName = LauncherUtils.getRpkPackageName(context, className))) {
                            pkgName = rpkPackageName;
                        } else {
                            isHybrid = false;
                        }

                        return new TopActivityInfo(pkgName, className, isHybrid);
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return new TopActivityInfo("top_package_not_found", "top_activity_not_found", false);
    }

    public static void fillRunningTask(Context context, org.brivirel.e.LaunchSource request) {
        if (context != null && request != null) {
            // An existing topRunningPkg entry is kept and topRunningAct is then left untouched;
            // the request's extras map must be non-null.
            if (!request.getExtras().containsKey("topRunningPkg")) {
                TopActivityInfo topActivity = getTopActivity(context);
                request.getExtras().put("topRunningPkg", topActivity.getPackageName());
                request.getExtras().put("topRunningAct", topActivity.getClassName());
            }

        }
    }

    private static boolean isSkippedActivity(ComponentName componentName) {
        for (TopActivityInfo info : SKIPPED_ACTIVITIES) {
            // An entry matches when each of its non-empty fields equals the component's; the first
            // matching entry ends the scan with true.
            if (info == null || !TextUtils.isEmpty(info.getPackageName()) && !info.getPackageName().equals(componentName.getPackageName()) || !TextUtils.isEmpty(info.getClassName()) && !info.getClassName().equals(componentName.getClassName())) {
                continue;
            }

            return true;
        }

        return false;
    }

    private static ComponentName getBaseOrTopActivity(ActivityManager.RunningTaskInfo info) {
        return info.baseActivity == null ? info.topActivity : info.baseActivity;
    }
}
