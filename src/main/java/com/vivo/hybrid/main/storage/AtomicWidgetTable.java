/*
 * Creates the atomicWidgetInfos table if it is absent and ignores a null database. A repeat call
 * leaves an existing table and its rows untouched.
 */
package com.vivo.hybrid.main.storage;

import android.database.sqlite.SQLiteDatabase;

public class AtomicWidgetTable {
    public static void createTable(SQLiteDatabase db) {
        if (db == null) return;
        // Apart from the autoincrement _id, no column has a unique constraint, so repeated
        // pkg_name and card_path pairs are not rejected here.
        db.execSQL("CREATE TABLE IF NOT EXISTS atomicWidgetInfos(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "pkg_name TEXT," +
                "card_path TEXT," +
                "type INTEGER," +
                "added INTEGER," +
                "add_time INTEGER," +
                "favorite INTEGER," +
                "favorite_time INTEGER," +
                "used INTEGER," +
                "used_time INTEGER," +
                "version_code INTEGER," +
                "installed INTEGER," +
                "category TEXT," +
                "card_info TEXT)");
    }
}
