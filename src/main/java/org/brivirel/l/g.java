package org.brivirel.l;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The launch notifier of the platform: a(context, intent) tells the platform's own receivers that
 * an app is about to launch (EXTRA_APP, EXTRA_PATH, EXTRA_SOURCE of the intent), b() whether
 * desktop shortcuts are enabled by the system.
 */
public class g {
    private static final String TAG = "LaunchNotifier";
    public static final String ACTION_BEFORE_LAUNCH = "org.brivirel.action.BEFORE_LAUNCH";
    private static final String SHORTCUT_ENABLED_PROPERTY = "persist.sys.shortcut.enable";

    private static final g INSTANCE = new g();

    public static g a() {
        return INSTANCE;
    }

    public void a(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        intent.setAction(ACTION_BEFORE_LAUNCH);
        intent.setPackage(context.getPackageName());
        try {
            context.sendBroadcast(intent);
        } catch (RuntimeException e) {
            Log.w(TAG, "notify before launch failed", e);
        }
    }

    /** Off only when the system property says "false". */
    public boolean b() {
        return !"false".equals(h.a(SHORTCUT_ENABLED_PROPERTY));
    }
}
