/*
 * Creates the jsstack table with an autoincrement _id plus data, hash and times. These names must
 * match the column constants JsStackModel reads and writes.
 */
package com.vivo.hybrid.main.storage;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * table for js error stacks
 */
class JsStackTable implements BaseColumns {
    static void createTable(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        String sql = "CREATE TABLE IF NOT EXISTS jsstack("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "data TEXT,"
                + "hash TEXT,"
                + "times INTEGER"
                + ")";
        db.execSQL(sql);
    }
}
