/*
 * Creates the cacheTask table if it is absent and does nothing for a null database. appId has no
 * unique constraint, so keeping one row per appId depends on CacheTaskModel updating before it
 * inserts.
 */
package com.vivo.hybrid.main.storage;

import android.database.sqlite.SQLiteDatabase;

public class CacheTaskTable {
    public static void createTable(SQLiteDatabase db) {
        if (db == null) return;
        db.execSQL("CREATE TABLE IF NOT EXISTS cacheTask(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "appId TEXT," +
                "type INTEGER," +
                "deadline INTEGER," +
                "lastCacheTime INTEGER," +
                "trailTimes INTEGER)");
    }
}
