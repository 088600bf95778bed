/*
 * Checks a uid with the PermissionChecker stored under "permission_check" in SharedObjectStore,
 * storing a DefaultPermissionChecker there when none is found, and logs each rejection.
 */
package org.brivirel.vcard.runtime;

import android.content.Context;
import android.util.Log;

public class PermissionHelper {
    public static boolean checkPermission(Context context, int callingUid) {
        PermissionChecker checker = (PermissionChecker) SharedObjectStore.getInstance().get("permission_check");
        if (checker == null) {
            checker = new DefaultPermissionChecker();
            SharedObjectStore.getInstance().put("permission_check", checker);
        }

        boolean result = checker.checkPermission(context, callingUid);
        if (!result) {
            Log.e("PermissionChecker", "fail to verify identity: " + callingUid);
        }
        return result;
    }
}
