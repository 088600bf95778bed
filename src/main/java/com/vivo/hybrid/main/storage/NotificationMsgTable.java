/*
 * Creates the notificationMsg table for message-center entries. version is NOT NULL UNIQUE, so
 * inserting a second row with the same version fails unless a conflict strategy is used.
 */
package com.vivo.hybrid.main.storage;

import android.database.sqlite.SQLiteDatabase;

/**
 * table for notification（Message Center）
 */
public class NotificationMsgTable {
    public static void createTable(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        String sql = "CREATE TABLE IF NOT EXISTS notificationMsg("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "clientId TEXT,"
                + "clientName TEXT,"
                + "rpkPackage TEXT,"
                + "icon TEXT,"
                + "version INTEGER NOT NULL UNIQUE,"
                + "haveRead INTEGER,"
                + "deleted INTEGER,"
                + "detail TEXT "
                + ")";
        db.execSQL(sql);
    }
}
