/*
 * Creates the PageHistory table if it is absent; nothing in the schema keeps pkgName plus path
 * unique, so one row per page rests on PageHistoryModel's update-then-insert.
 */
package com.vivo.hybrid.main.storage;

import android.database.sqlite.SQLiteDatabase;

public class PageHistoryTable {
    public static void createTable(SQLiteDatabase database) {
        if (database == null) {
            return;
        }
        database.execSQL("CREATE TABLE IF NOT EXISTS PageHistory("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "pkgName TEXT NOT NULL,"
                + "path TEXT NOT NULL,"
                + "pathUri TEXT,"
                + "outTime INTEGER NOT NULL"
                + ")");
    }

}
