package org.brivirel.runtime;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/** Which other processes may use the platform's modules (its providers and services). */
public class ModuleSpec {

    /** The platform's own uid, or an app signed with the platform's certificate. */
    public static boolean isAllowedUid(Context context, int uid) {
        if (uid == Process.myUid()) {
            return true;
        }
        return context != null
                && context.getPackageManager().checkSignatures(Process.myUid(), uid)
                == PackageManager.SIGNATURE_MATCH;
    }
}
