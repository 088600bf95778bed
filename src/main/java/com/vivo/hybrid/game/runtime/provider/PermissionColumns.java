package com.vivo.hybrid.game.runtime.provider;

import android.provider.BaseColumns;

/**
 * Column names for granted permissions; _ID and _COUNT come from BaseColumns.
 */
public interface PermissionColumns extends BaseColumns {
    /** The appId for which the permission is granted */
    public static final String APP_ID = "appId";
    /** The permission which is granted */
    public static final String PERMISSION = "permission";
    /** The mode in which the permission is granted */
    public static final String MODE = "mode";
}
