package org.brivirel.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Routes of the platform's own pages: openFaqPage(context, openType, openExtra) opens the FAQ and
 * feedback page (openType tells where it was opened from, openExtra the error met); the FAQ
 * dispatcher in the app's hook chain sends it to the FAQ activity of the caller's launcher slot.
 */
public class RouterUtils {
    private static final String TAG = "RouterUtils";
    private static final String FAQ_ACTIVITY = "com.vivo.hybrid.main.activity.faq.app.AppFaqActivity";

    /** Opens the FAQ and feedback page from openType with no error to tell. */
    public static void openFaqPage(Context context, String openType) {
        openFaqPage(context, openType, null);
    }

    public static void openFaqPage(Context context, String openType, String openExtra) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), FAQ_ACTIVITY);
        intent.putExtra("open_type", openType);
        intent.putExtra("open_extra", openExtra);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "open faq page fail", e);
        }
    }

    /**
     * Marks a store intent with who sends it: the calling package (th_name) and its version
     * (th_version), the referrer, an extra parameter and the source type.
     */
    public static void putCallerExtras(Context context, Intent intent, String thirdPackage, String referrer,
            String param, String sourceType) {
        if (intent == null) {
            return;
        }
        int version = 0;
        try {
            version = context.getPackageManager().getPackageInfo(thirdPackage, 0).versionCode;
        } catch (Exception e) {
            Log.w(TAG, "no version of " + thirdPackage, e);
        }
        intent.putExtra("th_name", thirdPackage);
        intent.putExtra("th_version", version);
        intent.putExtra("referrer", referrer);
        intent.putExtra("param", param);
        intent.putExtra("source_type", sourceType);
    }

    /**
     * Told of each navigation of an app (onNavigate with its target and result) and whether it goes
     * to the market (onNavToMarket).
     */
    public interface NavigationListener {
        void onNavigate(String pkg, String uri, String nativeApp, String nativeActivity, String routerAppFrom,
               boolean result, String result_desc, String sourceH5);

        void onNavToMarket(boolean navToMarket);
    }

    private static volatile NavigationListener sNavListener;

    /** Sets the one navigation listener; null detaches it. */
    public static void setNavigationListener(NavigationListener listener) {
        sNavListener = listener;
    }

    private static final int DIALOG_LIMIT = 3;
    private static final long DIALOG_PERIOD_MS = 60 * 1000L;
    private static final java.util.Map<String, java.util.LinkedList<Long>> sDialogTimes = new java.util.HashMap<>();

    /**
     * Whether the app sourcePkg may open one more routing dialog: at most DIALOG_LIMIT within
     * DIALOG_PERIOD_MS. With record, an allowed dialog counts toward the limit.
     */
    public static synchronized boolean canShowRoutingDialog(Context context, String sourcePkg, boolean record) {
        String key = sourcePkg == null ? "" : sourcePkg;
        long now = System.currentTimeMillis();
        java.util.LinkedList<Long> times = sDialogTimes.get(key);
        if (times == null) {
            times = new java.util.LinkedList<>();
            sDialogTimes.put(key, times);
        }
        while (!times.isEmpty() && now - times.getFirst() >= DIALOG_PERIOD_MS) {
            times.removeFirst();
        }
        if (times.size() >= DIALOG_LIMIT) {
            return false;
        }
        if (record) {
            times.addLast(now);
        }
        return true;
    }
}
