package org.brivirel.runtime;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/** Which other processes may use the platform's modules (its providers and services). */
public class ModuleSpec {

    /** The platform's own uid, or an app of that uid signed with the platform's certificate. */
    public static boolean isAllowedUid(Context context, int uid) {
        if (uid == Process.myUid()) {
            return true;
        }
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        String[] packages = packageManager.getPackagesForUid(uid);
        if (packages != null) {
            for (String pkg : packages) {
                if (packageManager.checkSignatures(context.getPackageName(), pkg)
                        == PackageManager.SIGNATURE_MATCH) {
                    return true;
                }
            }
        }
        return false;
    }
}
