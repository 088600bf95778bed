/*
 * Creates the notification table, which holds per-appId flags. appId is required, and each of the
 * three flags defaults to 1 when an insert leaves it out.
 */
package com.vivo.hybrid.main.storage;

import android.database.sqlite.SQLiteDatabase;

/**
 * table for notification（Message Center）
 */
public class NotificationTable {
    public static void createTable(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        String sql = "CREATE TABLE IF NOT EXISTS notification("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "appId TEXT NOT NULL,"
                + "notifyAllAllow INTEGER DEfAULT 1,"
                + "notifyConmmonAllow INTEGER DEfAULT 1,"
                + "notifyPushAllow INTEGER DEfAULT 1"
                + ")";
        db.execSQL(sql);
    }
}
