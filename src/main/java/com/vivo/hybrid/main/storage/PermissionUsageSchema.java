/*
 * Names the PermissionUsage table, its columns and its result codes, and creates the table if it
 * is absent.
 */
package com.vivo.hybrid.main.storage;

import android.database.sqlite.SQLiteDatabase;

public class PermissionUsageSchema {
    public static final String TABLE_NAME = "PermissionUsage";

    public static final class Columns {
        public static final String ID = "_id";
        public static final String APP_ID = "appId";
        public static final String PER = "per";
        public static final String RESULT = "result";
        /**
         * Holds time / 60000, as written by AdClickRules.
         */
        public static final String MINUTE = "minute";
        public static final String TIME = "time";
    }

    public static final int RESULT_ALLOW = 0;
    public static final int RESULT_DENY = 1;

    /**
     * Does nothing for a null db. IF NOT EXISTS makes repeat calls harmless, but it will not add
     * columns to a table that already exists.
     */
    public static void createTable(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                TABLE_NAME + "("+
                Columns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                Columns.APP_ID + " TEXT NOT NULL," +
                Columns.PER + " TEXT," +
                Columns.RESULT + " INTEGER," +
                Columns.MINUTE + " INTEGER," +
                Columns.TIME + " INTEGER " +
                ")");
    }
}
