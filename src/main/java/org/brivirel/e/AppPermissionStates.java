package org.brivirel.e;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The permissions an app was asked for, as the settings screens show them: getStates(context, pkg) each
 * stored permission with 0 when it is accepted (mode 0 of the store) and 1 otherwise; clear(context, pkg)
 * forgets them all.
 */
public class AppPermissionStates {
    private static final int MODE_ACCEPTED = 0;

    public static Map<String, Integer> getStates(Context context, String pkg) {
        Map<String, Integer> result = new HashMap<>();
        for (Map.Entry<String, Integer> entry : org.brivirel.g.AppPermissionStore.getModes(context, pkg).entrySet()) {
            result.put(entry.getKey(), entry.getValue() != null && entry.getValue() == MODE_ACCEPTED ? 0 : 1);
        }
        return result;
    }

    public static void clear(Context context, String pkg) {
        org.brivirel.g.AppPermissionStore.clear(context, pkg);
    }
}
