/*
 * Decides whether a component belongs to one of the host package's launcher or game processes. It
 * also maps a launcher process name to the app id held in its LauncherSlotTable slot.
 */
package com.vivo.hybrid.main.dispatch;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import org.brivirel.d.LauncherSlotTable;

public class LauncherUtils {

    /**
     * Check if a component is a real launcher activity.
     */
    public static boolean isLauncherComponent(String className, String componentName) {
        // The first argument is compared with the host package name, and callers here pass the
        // component's package. The second argument must start with one of the two launcher
        // activity class prefixes; a class name with the digit 2 after the launcher prefix, for
        // example, matches.
        if (TextUtils.isEmpty(className) || TextUtils.isEmpty(componentName)) {
            return false;
        }

        if (!("com.vivo.hybrid".equals(className))) {
            return false;
        }

        return (componentName.startsWith("com.vivo.hybrid.qgame.GameLauncherActivity$Game")
                || componentName.startsWith("com.vivo.hybrid.LauncherActivity$Launcher"));
    }

    /**
     * Prefers the activity's manifest processName and matches it against the Launcher and Game
     * process prefixes. It falls back to the class-name check when there is no PackageManager,
     * when the activity has no process name, or when the lookup throws, as it does for an unknown
     * component.
     */
    public static boolean isLauncherActivity(Context context, ComponentName cn) {
        try {
            if (!"com.vivo.hybrid".equals(cn.getPackageName())) {
                return false;
            }

            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return isLauncherComponent(cn.getPackageName(), cn.getClassName());
            }

            ActivityInfo info = pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
            if (info != null && !TextUtils.isEmpty(info.processName)) {
                return (info.processName.startsWith("com.vivo.hybrid:Launcher")
                        || info.processName.startsWith("com.vivo.hybrid:Game"));

            } else {
                return isLauncherComponent(cn.getPackageName(), cn.getClassName());
            }
        } catch (Exception e) {
            return isLauncherComponent(cn.getPackageName(), cn.getClassName());
        }
    }

    /**
     * For example, a process name ending in 3 looks up slot 3 and returns that slot's appId. A
     * null or empty name, or one ending in a non-digit, throws inside the try and yields null. A
     * missing slot also yields null.
     */
    public static String getRpkPackageName(Context context, String processName) {
        try {
            // the last character of the process name is the launcher slot index
            String indexStr = processName.substring(processName.length() - 1);
            int index = Integer.parseInt(indexStr);
            LauncherSlotTable.LauncherSlot entry = LauncherSlotTable.getSlot(context, index);
            if (entry != null) {
                return entry.appId;
            }

        } catch (Exception e) {
        }
        return null;
    }
}
