/*
 * Classifies process names by their suffix and compares a package name with one fixed name.
 */
package com.vivo.hybrid.common.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProcessUtils3 {
    /**
     * Each pattern needs the name to end in its tag plus exactly one digit: "app:Launcher2"
     * matches, but "app:Launcher12" and "app:Launcher" do not. A null name throws from matcher().
     */
    private static Pattern launcherPattern = Pattern.compile(":Launcher\\d$");
    private static Pattern gamePattern = Pattern.compile(":Game\\d$");

    public static boolean isLauncherProcess(String currentProcName) {
        Matcher matcher = launcherPattern.matcher(currentProcName);
        return matcher.find();
    }

    public static boolean isGameProcess(String currentProcName) {
        Matcher matcher = gamePattern.matcher(currentProcName);
        return matcher.find();
    }

    public static boolean isHybridPackage(String packageName) {
        return TextUtils.equals("com.vivo.hybrid", packageName);
    }
}
