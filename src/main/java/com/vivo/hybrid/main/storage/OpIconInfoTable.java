/*
 * Creates the opIconInfo table if it is absent; its column names must match the keys OpIconInfo
 * reads and writes, and appId carries no unique constraint, so one row per app relies on the
 * model's update-then-insert.
 */
package com.vivo.hybrid.main.storage;

import android.database.sqlite.SQLiteDatabase;

public class OpIconInfoTable {
    public static void createTable(SQLiteDatabase database) {
        if (database == null) {
            return;
        }
        // opIconInfo(运营区图标) <appId, iconUrl>
        database.execSQL("CREATE TABLE IF NOT EXISTS opIconInfo("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "appId TEXT NOT NULL,"
                + "iconUrl TEXT,"
                + "iconFilePath TEXT,"
                + "effectStartTime INTEGER NOT NULL DEFAULT 0,"
                + "effectEndTime INTEGER NOT NULL DEFAULT 0,"
                + "iconUpdateTime INTEGER NOT NULL DEFAULT 0,"
                + "isValid INTEGER NOT NULL DEFAULT 1"
                + ")");
    }
}
