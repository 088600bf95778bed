package com.vivo.hybrid.game.utils;

import android.content.Context;
import android.os.UserManager;

import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;

/**
 * Whether the device runs for a restricted user (a restricted profile or a user whose accounts are
 * managed for them): rewards, ads and sharing are not offered there.
 */
public class RestrictModeUtils {

    public static boolean isRestricted() {
        Context context = RuntimeApplicationDelegate.getInstance().getContext();
        if (context == null) {
            return false;
        }
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return userManager != null && userManager.hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS);
    }
}
