package org.brivirel.runtime;

import android.content.Context;

/**
 * The permission check of the calls other apps make: it asks the "permission_check" provider (PermissionCheckProvider);
 * with none registered every call is refused.
 */
public class CallerPermissionCheck {

    /** Whether the caller of the current binder call may be served. */
    public static boolean isCallerAllowed(Context context) {
        PermissionCheckProvider checker = ProviderManager.getDefault().getProvider("permission_check");
        return checker != null && checker.isCallerAllowed(context);
    }

    /** Whether the app running under uid is signed like the platform. */
    public static boolean isPlatformSigned(Context context, int uid) {
        PermissionCheckProvider checker = ProviderManager.getDefault().getProvider("permission_check");
        return checker != null && context != null && checker.isPlatformSigned(context, uid);
    }
}
