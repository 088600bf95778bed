package org.brivirel.runtime;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The "permission_check" provider: tells whether the caller of the current binder call may be
 * served.
 */
public abstract class PermissionCheckProvider {

    /** Whether the calling app may be served. */
    public abstract boolean isCallerAllowed(Context context);

    /** Whether the app running under uid is signed with the platform's own signature. */
    public boolean isPlatformSigned(Context context, int uid) {
        PackageManager packageManager = context.getPackageManager();
        String[] pkgs = packageManager.getPackagesForUid(uid);
        if (pkgs == null) {
            return false;
        }
        for (String pkg : pkgs) {
            if (packageManager.checkSignatures(context.getPackageName(), pkg) == PackageManager.SIGNATURE_MATCH) {
                return true;
            }
        }
        return false;
    }
}
