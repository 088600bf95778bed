/*
 * Static helpers for the points feature: a device check for shortcut support, and creation of a
 * home-screen shortcut for the com.quickapp.center package. When the package cache reports that
 * package as installed, the shortcut takes the cached app's name and icon. Otherwise it falls back
 * to a fixed title and a bundled drawable.
 */
package com.vivo.hybrid.points;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;

import com.vivo.hybrid.common.util.DeviceInfo;

import org.brivirel.cache.InstalledPackage;
import org.brivirel.cache.PackageCache;
import org.brivirel.common.utils.QuickAppShortcuts;
import org.brivirel.e.LaunchSource;
import org.brivirel.features.vivo.adapter.R;
import org.brivirel.model.BaseAppInfo;

public class PointsHelper {
    /**
     * 设备类型为 1 或 2，或系统版本低于 Android 6.0 时不支持
     */
    public static boolean isShortcutSupported() {
        // For example, device kind 0 on Android 7.0 returns true, while kind 2 returns false on
        // any version.
        int type = DeviceInfo.getDeviceKind();
        return type != 1
                && type != 2
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 创建快应用中心快捷方式
     */
    public static void createQuickAppCenterShortcut(Context context) {
        // Returns without creating anything when QuickAppShortcuts.hasShortcutInstalled is true for
        // this package. The same check feeds the added-to-desktop flag in PointsBar.
        if (QuickAppShortcuts.hasShortcutInstalled(context, "com.quickapp.center")) {
            return;
        }
        // These source tags are stored with the shortcut: scene and original as extras, and
        // subScene as an internal value. original comes from the runtime.source system property
        // and is null when that property is unset.
        LaunchSource appSource = new LaunchSource();
        appSource.putExtra("scene", "dialog");
        appSource.putExtra("original", System.getProperty("runtime.source"));
        appSource.putInternal("subScene", "useDuration");
        if (PackageCache.getInstance(context).isInstalled("com.quickapp.center")) {
            InstalledPackage cacheEntry = PackageCache.getInstance(context).getCachedPackage("com.quickapp.center");
            BaseAppInfo appInfo = cacheEntry.readAppInfo();
            // When the cached entry has no readable app info, no shortcut is created and nothing
            // is reported.
            if (appInfo != null) {
                QuickAppShortcuts.installShortcut(context,
                        "com.quickapp.center",
                        appInfo.getName(),
                        cacheEntry.readIconUri(),
                        appSource);
            }
        } else {
            Resources resources = context.getResources();
            QuickAppShortcuts.installShortcut(context,
                    "com.quickapp.center",
                    "快应用中心",
                    Uri.parse("android.resource://"
                            + resources.getResourcePackageName(R.drawable.widget_quickapp_center_icon)
                            + '/'
                            + resources.getResourceTypeName(R.drawable.widget_quickapp_center_icon)
                            + '/'
                            + resources.getResourceEntryName(R.drawable.widget_quickapp_center_icon)),
                    appSource);
        }
    }
}
