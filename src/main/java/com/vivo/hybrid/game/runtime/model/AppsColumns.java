/*
 * Column names and update-state codes for the table of app rows that AppItem writes with
 * toContentValues and reads from a cursor. The item's JSON goes in APP_INFO, the other columns
 * hold fields kept beside it, and UPDATE_STATE stores one of the two codes, 0 or 1.
 */
package com.vivo.hybrid.game.runtime.model;

import android.provider.BaseColumns;

public class AppsColumns implements BaseColumns {
    public static final String APP_ID = "appId";
    public static final String APP_INFO = "appInfo";
    public static final String LAST_USE_TIME = "lastUseTime";
    public static final String INSTALL_TIME = "installTime";
    public static final String UPDATE_STATE= "hasUpdate";
    public static final int NO_UPDATE = 0;
    public static final int HAS_UPDATE = 1;
    public static final String VIVO_ID = "vivoId";
    public static final String VIVO_KEY = "vivoKey";
    public static final String NEW_PACKAGE_NAME = "newPackageName";
    public static final String FLOAT_BUTTON_STYLE = "floatButtonStyle";
    public static final String SCREEN_ADAPTER_TYPE = "screenAdapter";
    public static final String SUPPORT_STREAM_DOWNLOAD = "supportStreamDownload";
}
