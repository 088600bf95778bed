/*
 * Defines the name and columns of the shortcut history table, shared by ShortcutHistory and
 * ShortcutHistoryModel. It also holds the statement that creates the table, run from
 * AppDatabaseHelper's onCreate and from its version-13 upgrade step.
 */
package com.vivo.hybrid.main.storage;

import android.database.sqlite.SQLiteDatabase;

public class ShortcutHistoryTable {
    public static final String TABLE_NAME = "shortcutHistory";
    public static final String _ID = "_id";
    // 包名
    public static final String COLUMN_APP_ID = "appId";
    // 应用名称
    public static final String COLUMN_APP_NAME = "appName";
    // 应用路径
    public static final String COLUMN_APP_PATH = "appPath";
    // 应用图标
    public static final String COLUMN_APP_ICON_URL = "appIconUrl";
    // 应用类型
    public static final String COLUMN_APP_TYPE = "appType";
    // 最近一次创建快捷方式的途径
    public static final String COLUMN_SCENE = "scene";
    // 最近一次创建快捷方式的时间
    public static final String COLUMN_LAST_INSTALL_SHORTCUT_TIME = "lastInstallShortcutTime";

    /**
     * A null database is ignored.
     */
    public static void createTable(SQLiteDatabase db) {
        if (db == null) {
            return;
        }

        // IF NOT EXISTS makes a repeat call a no-op. appId is not declared unique, so one row per
        // app is kept only by the model's update-then-insert.
        String createSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + "(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_APP_ID + " TEXT NOT NULL,"
                + COLUMN_APP_NAME + " TEXT,"
                + COLUMN_APP_PATH + " TEXT,"
                + COLUMN_APP_ICON_URL + " TEXT,"
                + COLUMN_APP_TYPE + " TEXT,"
                + COLUMN_SCENE + " TEXT,"
                + COLUMN_LAST_INSTALL_SHORTCUT_TIME + " INTEGER NOT NULL DEFAULT 0" + ")";

        db.execSQL(createSql);
    }
}
