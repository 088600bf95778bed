package com.vivo.pointsdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.URLUtil;

import com.vivo.pointsdk.PointSdk;
import com.vivo.pointsdk.listener.ActivityLifecycleTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers of the points SDK: the current activity and its views, device form, timing, and
 * starting other apps. Times are read from SystemClock.elapsedRealtime.
 */
public final class AppUtils {
    private static final String TAG = "AppUtils";

    private AppUtils() {
    }

    public static Activity getCurrentActivity() {
        return ActivityLifecycleTracker.getCurrentActivity();
    }

    public static Activity getTopActivity() {
        return getCurrentActivity();
    }

    public static Activity getForegroundActivity() {
        return getCurrentActivity();
    }

    /**
     * The app counts as in the foreground while one of its activities is resumed.
     */
    public static boolean isAppForeground() {
        return getCurrentActivity() != null;
    }

    /**
     * The decor view of the current activity, or null.
     */
    public static View getTopView() {
        Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing() || activity.getWindow() == null) {
            return null;
        }
        return activity.getWindow().getDecorView();
    }

    /**
     * Height of what covers the bottom of the anchor's window (navigation bar), in px.
     */
    public static int getBottomOffset(View anchor) {
        if (anchor == null) {
            return 0;
        }
        View root = anchor.getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int offset = root.getHeight() - visible.bottom;
        return Math.max(offset, 0);
    }

    public static Resources getResources() {
        Context context = PointSdk.getInstance().getContext();
        return context != null ? context.getResources() : Resources.getSystem();
    }

    public static int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()));
    }

    /**
     * A tablet has a smallest screen width of at least 600 dp.
     */
    public static boolean isPad() {
        Configuration config = getResources().getConfiguration();
        return config.smallestScreenWidthDp >= 600;
    }

    /**
     * "1" on a tablet and "0" otherwise, as the notify patterns of the config.
     */
    public static String getNotifyPattern() {
        return isPad() ? "1" : "0";
    }

    public static long getCostTime(long start) {
        return SystemClock.elapsedRealtime() - start;
    }

    public static long costSince(long start) {
        return getCostTime(start);
    }

    public static String formatCost(long start) {
        return getCostTime(start) + "ms";
    }

    public static String formatElapsed(long start) {
        return formatCost(start);
    }

    /**
     * Keeps the first and last three characters of an id for logs.
     */
    public static String maskId(String id) {
        if (TextUtils.isEmpty(id) || id.length() <= 6) {
            return "***";
        }
        return id.substring(0, 3) + "***" + id.substring(id.length() - 3);
    }

    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url);
    }

    /**
     * A url of any scheme other than http and https opens another app.
     */
    public static boolean isDeepLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return !TextUtils.isEmpty(scheme) && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme);
    }

    /**
     * Escapes a JSON text for a JavaScript string literal; returns the text unchanged when there
     * is nothing to escape.
     */
    public static String encodeMessage(String message) {
        if (message == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(message.length());
        for (int i = 0; i < message.length(); i++) {
            char c = message.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Opens the app's page in an app store. False when no store handles it.
     */
    public static boolean downloadApp(Activity activity, String id, String packageName, String thirdParam,
                                      String thirdStParam, String port, String thName, String thHalfDisplay) {
        if (activity == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.warn(TAG, "no app store for " + packageName);
            return false;
        }
    }

    /**
     * Starts the app's launcher activity. False when it is not installed.
     */
    public static boolean openApp(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * The ads info and the host package, as extra values for the task page.
     */
    public static Map<String, String> buildExtraInfo(Context context, String adsInfo) {
        Map<String, String> info = new HashMap<>();
        if (context != null) {
            info.put("pkgName", context.getPackageName());
        }
        if (!TextUtils.isEmpty(adsInfo)) {
            info.put("adsInfo", adsInfo);
        }
        return info;
    }

    /**
     * The same values as buildExtraInfo, url-encoded for cookies.
     */
    public static Map<String, String> buildExtraCookies(Context context, String adsInfo) {
        Map<String, String> cookies = new HashMap<>();
        for (Map.Entry<String, String> entry : buildExtraInfo(context, adsInfo).entrySet()) {
            cookies.put(entry.getKey(), UrlEncoder.encode(entry.getValue()));
        }
        return cookies;
    }

    public static void closeDatabase(SQLiteDatabase database) {
        if (database != null && database.isOpen()) {
            database.close();
        }
    }
}
