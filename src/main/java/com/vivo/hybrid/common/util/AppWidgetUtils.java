/*
 * Adds the recent-history home-screen widget to the launcher and reports whether the widget is
 * already placed. Adding skips tablets. If the launcher declares support in its manifest metadata,
 * adding opens the launcher's add-widget activity; otherwise it falls back to a broadcast to that
 * launcher. Querying asks AppWidgetManager for bound instances of the widget provider.
 */
package com.vivo.hybrid.common.util;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.vivo.hybrid.log.Logger;

public class AppWidgetUtils {

    public static void addRecentHistoryWidget(Activity activity) {
        if (SystemPropertiesUtils.isTablet()) {
            Logger.info("AppWidgetUtils", "devices does not support adding recent history widget");
            return;
        }
        if (isLauncherWidgetSupported(activity)) {
            addWidgetByActivity(activity);
        } else {
            sendAddWidgetBroadcast(activity);
        }
    }

    /**
     * Returns false when the activity is null, the launcher package is not installed, it has no
     * metadata, or the flag is absent, since Bundle.getBoolean defaults to false.
     */
    public static boolean isLauncherWidgetSupported(Activity activity) {
        if (activity != null) {
            try {
                ApplicationInfo info = activity.getPackageManager().getApplicationInfo("com.evmerel.launcher2", PackageManager.GET_META_DATA);
                if (info != null && info.metaData != null) {
                    return info.metaData.getBoolean("vivo.add.widget");
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.warn("AppWidgetUtils", "isSupport error", e);
            }
        }
        return false;
    }

    public static void sendAddWidgetBroadcast(Activity activity) {
        Intent intent = new Intent("vivo.intent.action.WIDGET_ADD");
        // Setting the package limits delivery of the broadcast to the launcher package alone.
        intent.setPackage("com.evmerel.launcher2");
        intent.putExtra("packageName", "com.vivo.browser");
        intent.putExtra("className", "com.vivo.browser.BrowserActivity");
        intent.putExtra("widgetPackageName", "com.vivo.hybrid");
        intent.putExtra("widgetClassName", "com.vivo.hybrid.main.appwidget.RecentHistoryWidgetProvider");
        activity.sendBroadcast(intent);
    }

    private static void addWidgetByActivity(Activity activity) {
        try {
            Intent intent = new Intent();
            intent.setAction("com.evmerel.launcher.addwidget");
            intent.setClassName("com.evmerel.launcher2", "com.evmerel.launcher2.ui.widget.VivoAddWidgetActivity");
            intent.putExtra("packageName", "com.vivo.hybrid");
            intent.putExtra("className", "com.vivo.hybrid.main.DispatcherActivity");
            intent.putExtra("widgetPackageName", "com.vivo.hybrid");
            intent.putExtra("widgetClassName", "com.vivo.hybrid.main.appwidget.RecentHistoryWidgetProvider");
            // The explicit component throws when the launcher activity does not exist; the catch
            // logs that so the caller is not interrupted.
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger.warn("AppWidgetUtils", "addAppWidgetByNew error", e);
        }
    }

    /**
     * Returns true only when at least one instance of the provider is bound. A null context, a
     * tablet, a missing manager or any exception all yield false.
     */
    public static boolean hasRecentHistoryWidget(Context context) {
        try {
            if (context == null) {
                Logger.error("AppWidgetUtils", "context = null");
                return false;
            }
            if (SystemPropertiesUtils.isTablet()) {
                Logger.info("AppWidgetUtils", "devices does not support querying recent history widget");
                return false;
            }
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // The provider is resolved against the caller's own package through the context, so
            // only that app's widget provider is counted.
            ComponentName provider = new ComponentName(context, "com.vivo.hybrid.main.appwidget.RecentHistoryWidgetProvider");
            if (appWidgetManager == null) {
                Logger.error("AppWidgetUtils", "appWidgetManager = null");
                return false;
            }
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                return true;
            }
        } catch (Exception e) {
            Logger.warn("AppWidgetUtils", "hasAppWidget error", e);
        }
        return false;
    }

}
