package org.brivirel.bridge.c;

import android.content.Context;

/**
 * The permission guarding the platform's own broadcasts: only the platform (the package holding
 * it) may send or receive them.
 */
public class BroadcastPermission {

    public static String getName(Context context) {
        return context.getPackageName() + ".permission.RECEIVE_BROADCAST";
    }
}
