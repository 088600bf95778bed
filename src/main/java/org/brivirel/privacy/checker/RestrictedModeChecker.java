package org.brivirel.privacy.checker;

import android.content.Context;
import android.os.UserManager;
import android.util.Log;

/**
 * Whether the platform runs for a restricted user (a restricted profile or a user whose accounts
 * are managed for them): pages that lead out of the platform (protocols, settings) are not opened
 * there. log tells whether the answer is logged.
 */
public class RestrictedModeChecker {
    private static final String TAG = "RestrictedModeChecker";

    public static boolean isRestricted(Context context, boolean log) {
        if (context == null) {
            return false;
        }
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        boolean restricted = userManager != null
                && userManager.hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS);
        if (log) {
            Log.i(TAG, "isRestricted: " + restricted);
        }
        return restricted;
    }
}
