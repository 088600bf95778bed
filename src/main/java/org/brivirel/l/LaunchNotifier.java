package org.brivirel.l;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The launch notifier of the platform: notifyBeforeLaunch(context, intent) tells the platform's own receivers that
 * an app is about to launch (EXTRA_APP, EXTRA_PATH, EXTRA_SOURCE of the intent), isPinShortcutSupported() whether
 * the system lets apps pin desktop shortcuts (its launcher takes pin requests).
 */
public class LaunchNotifier {
    private static final String TAG = "LaunchNotifier";
    public static final String ACTION_BEFORE_LAUNCH = "org.brivirel.action.BEFORE_LAUNCH";

    private static final LaunchNotifier INSTANCE = new LaunchNotifier();

    public static LaunchNotifier getInstance() {
        return INSTANCE;
    }

    public void notifyBeforeLaunch(Context context, Intent intent) {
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

    public boolean isPinShortcutSupported() {
        Context context = org.brivirel.runtime.Runtime.getInstance().getContext();
        android.content.pm.ShortcutManager shortcutManager = context == null ? null
                : context.getSystemService(android.content.pm.ShortcutManager.class);
        return shortcutManager != null && shortcutManager.isRequestPinShortcutSupported();
    }
}
