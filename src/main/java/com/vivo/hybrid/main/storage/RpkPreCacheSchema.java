/*
 * Names the RpkPreCache table and its columns, and creates the table if it is absent.
 */
package com.vivo.hybrid.main.storage;

import android.database.sqlite.SQLiteDatabase;

/**
 * 预缓存数据库表
 */
public class RpkPreCacheSchema {
    public static final String TABLE_NAME = "RpkPreCache";

    public static final class Columns {
        public static final String ID = "_id";
        public static final String APP_ID = "appId";
        public static final String TYPE = "type";
        public static final String DEADLINE = "deadline";
        public static final String LAST_CACHE_TIME = "lastCacheTime";
        public static final String TRAIL_TIMES = "trailTimes";
        public static final String CACHE_TASK_TYPE = "cacheTaskType";
        /**
         * The column is named addTime and typed TEXT, yet RpkPreCacheModel.removeCacheTask parses
         * it as a long millisecond value.
         */
        public static final String QUICK_APP_ADD_TIME = "addTime";
        public static final String UUID = "uuid";
        public static final String CHECK_TIME = "checkTime";
    }

    /**
     * Does nothing for a null db, and IF NOT EXISTS makes repeat calls harmless. appId has no
     * UNIQUE constraint, so one row per appId depends on updateCacheTask updating before it
     * inserts.
     */
    public static void createTable(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                TABLE_NAME + "(" +
                Columns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                Columns.APP_ID + " TEXT," +
                Columns.TYPE + " INTEGER," +
                Columns.DEADLINE + " INTEGER," +
                Columns.LAST_CACHE_TIME + " INTEGER," +
                Columns.TRAIL_TIMES + " INTEGER," +
                Columns.CACHE_TASK_TYPE + " INTEGER," +
                Columns.QUICK_APP_ADD_TIME + " TEXT," +
                Columns.UUID + " TEXT," +
                Columns.CHECK_TIME + " TEXT" +
                ")");
    }
}
