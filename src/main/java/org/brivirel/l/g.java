package org.brivirel.l;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Build;

/**
 * The system side of launches: a(context, intent) tells the platform's own components that an app
 * is about to launch (the intent carries EXTRA_APP, EXTRA_PATH and EXTRA_SOURCE), as a broadcast
 * kept inside the package; b() whether the system lets apps pin desktop shortcuts.
 */
public class g {
    public static final String ACTION_BEFORE_LAUNCH = "org.brivirel.action.BEFORE_LAUNCH";

    private static final g INSTANCE = new g();

    public static g a() {
        return INSTANCE;
    }

    public void a(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        Intent notice = new Intent(intent);
        notice.setAction(ACTION_BEFORE_LAUNCH);
        notice.setPackage(context.getPackageName());
        context.sendBroadcast(notice);
    }

    /** False before the runtime has its context, or when the launcher cannot pin shortcuts. */
    public boolean b() {
        Context context = org.brivirel.runtime.Runtime.getInstance().getContext();
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        return manager != null && manager.isRequestPinShortcutSupported();
    }
}
