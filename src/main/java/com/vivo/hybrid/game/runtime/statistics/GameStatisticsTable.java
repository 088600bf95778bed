/*
 * Defines and creates the game_statistics schema. It has an autoincrement id, a required package
 * name and yyyyMMdd day, three counters that default to 0, and nullable create and update
 * timestamps.
 */
package com.vivo.hybrid.game.runtime.statistics;

import android.database.sqlite.SQLiteDatabase;

public class GameStatisticsTable {

    public static final String TABLE_NAME = "game_statistics";

    /**
     * No unique constraint covers appId and date together.
     */
    private static final String CREATE_TABLE_STATISTICS = "CREATE TABLE " + TABLE_NAME + "(" +
            StatisticsColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            StatisticsColumns.APP_ID + " TEXT NOT NULL," +
            StatisticsColumns.DATE + " INTEGER NOT NULL," +
            StatisticsColumns.DURATION + " INTEGER NOT NULL DEFAULT 0," +
            StatisticsColumns.FLOW_MOBILE + " INTEGER NOT NULL DEFAULT 0," +
            StatisticsColumns.FLOW_WIFI + " INTEGER NOT NULL DEFAULT 0," +
            StatisticsColumns.CREATE_TIME + " INTEGER," +
            StatisticsColumns.UPDATE_TIME + " INTEGER)";

    public GameStatisticsTable() {
    }

    public static void createTable(SQLiteDatabase database) {
        if (database == null) {
            return;
        }
        // This is a plain CREATE TABLE with no IF NOT EXISTS, so running it on a database that
        // already has the table throws. A null database is ignored.
        database.execSQL(CREATE_TABLE_STATISTICS);
    }
}
