/*
 * Decides whether a component is one of the host package's launcher or game activities and, if so,
 * which app package its class runs. isLauncherActivity first checks the activity's process name
 * from PackageManager. It falls back to the class-name prefixes in isLauncherComponent when there
 * is no manager, when the info has no process name, or when the lookup throws. getLauncherPackage
 * turns the last character of such a class name into an id for Launcher.getLauncherInfo.
 */
package com.vivo.hybrid.qgame.floor;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.vivo.hybrid.game.runtime.provider.Launcher;

public class LauncherComponentUtils {
    /**
     * Matches by prefix so that numbered nested classes match; for example,
     * "com.vivo.hybrid.LauncherActivity$Launcher2" returns true.
     */
    public static boolean isLauncherComponent(String pkg, String cls) {
        if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(cls) && "com.vivo.hybrid".equals(pkg)) {
            if (cls.startsWith("com.vivo.hybrid.qgame.GameLauncherActivity$Game")) {
                return true;
            } else if (cls.startsWith("com.vivo.hybrid.LauncherActivity$Launcher")) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public static boolean isLauncherActivity(Context context, ComponentName componentName) {
        try {
            if (!"com.vivo.hybrid".equals(componentName.getPackageName())) {
                return false;
            }
            PackageManager pm = context.getPackageManager();
            if (null == pm) {
                return isLauncherComponent(componentName.getPackageName(), componentName.getClassName());
            }
            ActivityInfo info = pm.getActivityInfo(componentName,
                    PackageManager.GET_META_DATA);
            // When a process name exists but matches neither prefix, the method returns false
            // without checking the class name.
            if (null != info && !TextUtils.isEmpty(info.processName)) {
                if (info.processName.startsWith("com.vivo.hybrid:Launcher")
                        || info.processName.startsWith("com.vivo.hybrid:Game")) {
                    return true;
                }
            } else {
                return isLauncherComponent(componentName.getPackageName(), componentName.getClassName());
            }
        } catch (Exception ignore) {
            return isLauncherComponent(componentName.getPackageName(), componentName.getClassName());
        }
        return false;
    }

    /**
     * 根据Launcher类名最后一位取得对应的包名
     */
    public static String getLauncherPackage(Context context, String className) {
        try {
            // For example, a class ending in "$Launcher3" gives id 3; a non-digit last character
            // or a null name throws, and the caught exception leads to null.
            int appId = Integer.parseInt(className.substring(className.length() - 1));
            Launcher.LauncherInfo info = Launcher.getLauncherInfo(context, appId);
            if (null != info) {
                return info.pkg;
            }
        } catch (Exception e) {

        }
        return null;
    }
}
