package com.vivo.hybrid.game.runtime.model;

import android.provider.BaseColumns;

/**
 * Contains all helper strings and fields used in the database and provider.
 */

public class GameLaunchSourceColumns implements BaseColumns {
    /**
     * Implementing BaseColumns also brings in the _ID and _COUNT column names.
     */
    public static final String APP_ID = "appId";
    public static final String SOURCE_ID = "source_id";
}
