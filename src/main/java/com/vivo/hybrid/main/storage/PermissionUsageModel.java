package com.vivo.hybrid.main.storage;

import android.content.Context;

/**
 * The permission usage records (table PermissionUsage) under the name their callers use; the
 * queries and deletes are AdClickRules', and a record or a state change is one usage row.
 */
public class PermissionUsageModel extends AdClickRules {

    public static void insertPermissionRecords(Context context, String pkg, String[] pers, boolean allow) {
        recordPermissions(context, pkg, pers, allow);
    }

    public static void updatePermissionState(Context context, String pkg, String[] pers, boolean allow) {
        recordPermissions(context, pkg, pers, allow);
    }
}
