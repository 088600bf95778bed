package org.brivirel.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Routes of the platform's own pages: a(context, openType, openExtra) opens the FAQ and feedback
 * page (openType tells where it was opened from, openExtra the error met); the FAQ dispatcher in
 * the app's hook chain sends it to the FAQ activity of the caller's launcher slot.
 */
public class x {
    private static final String TAG = "RouterUtils";
    private static final String FAQ_ACTIVITY = "com.vivo.hybrid.main.activity.faq.app.AppFaqActivity";

    /** Opens the FAQ and feedback page from openType with no error to tell. */
    public static void a(Context context, String openType) {
        a(context, openType, null);
    }

    public static void a(Context context, String openType, String openExtra) {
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
    public static void a(Context context, Intent intent, String thirdPackage, String referrer,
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

    /** Hears the app's navigations out of its pages: to a uri or native app (a(...)), and whether the next goes to the app store (a(navToMarket)). */
    public interface a_2 {
        void a(String pkg, String uri, String nativeApp, String nativeActivity, String routerAppFrom,
               boolean result, String resultDesc, String sourceH5);

        void a(boolean navToMarket);
    }

    private static volatile a_2 sNavListener;

    /** Sets the one navigation listener; null removes it. */
    public static void a(a_2 listener) {
        sNavListener = listener;
    }
}
