package com.vivo.hybrid.game.runtime.provider;

import android.provider.BaseColumns;

/**
 * Column names for launcher records; _ID and _COUNT come from BaseColumns. Changing a string
 * changes the column it names.
 */
public interface LauncherColumns extends BaseColumns {
    /** The appId of the application */
    public static final String APP_ID = "appId";
    /** The time when the application is born */
    @Deprecated
    public static final String BORN_AT = "bornAt";
    /** The time when the application is active */
    public static final String ACTIVE_AT = "activeAt";
    /** The pid of the application */
    @Deprecated
    public static final String PID = "pid";
    /** Whether the application is alive */
    public static final String IS_ALIVE = "isAlive";
    /** The type of the application */
    public static final String APP_TYPE = "appType";
}
