/*
 * Reports whether the app may draw overlays, choosing the check by API level. Below KitKat it
 * always reports true. KitKat through Lollipop MR1 calls AppOpsManager.checkOp by reflection, M
 * through N_MR1 uses Settings.canDrawOverlays, and O and later need both an allowed app op and
 * canDrawOverlays. Any exception in these branches yields false.
 */
package com.vivo.mobilead.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class OverlayPermissionUtils {

    public static boolean hasOverlayPermission(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }

        // The service name and MODE_ALLOWED are read reflectively, and a non-String service
        // constant returns false before any call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                Class<?> contextClass = Class.forName("android.content.Context");
                Field appOpsServiceField = contextClass.getDeclaredField("APP_OPS_SERVICE");
                appOpsServiceField.setAccessible(true);
                Object object = appOpsServiceField.get(contextClass);
                if (!(object instanceof String)) {
                    return false;
                }
                String APP_OPS_SERVICE = (String) object;
                Method getSystemServiceMethod = contextClass.getMethod("getSystemService", String.class);
                Object appOpsManager = getSystemServiceMethod.invoke(context, APP_OPS_SERVICE);

                Class<?> appOpsManagerClass = Class.forName("android.app.AppOpsManager");
                Field MODE_ALLOWEDField = appOpsManagerClass.getDeclaredField("MODE_ALLOWED");
                MODE_ALLOWEDField.setAccessible(true);
                Method checkOpNoThrowMethod = appOpsManagerClass.getMethod("checkOp", int.class, int.class, String.class);

                // OP_SYSTEM_ALERT_WINDOW = 24
                Object checkOpResult = checkOpNoThrowMethod.invoke(appOpsManager, 24, Binder.getCallingUid(), context.getPackageName());
                return (int) checkOpResult == MODE_ALLOWEDField.getInt(appOpsManagerClass);
            } catch (Exception e) {
                return false;
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                return Settings.canDrawOverlays(context);
            } catch (Exception e) {
                return false;
            }
        } else {
            try {
                AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                if (appOpsMgr == null) {
                    return false;
                }
                // Passes the process's own uid, whereas the pre-M branch passes
                // Binder.getCallingUid().
                int mode = appOpsMgr.checkOpNoThrow("android:system_alert_window", Process.myUid(), context.getPackageName());
                boolean permission = mode == AppOpsManager.MODE_ALLOWED;
                return permission && Settings.canDrawOverlays(context);
            } catch (Exception e) {
                return false;
            }
        }
    }
}
