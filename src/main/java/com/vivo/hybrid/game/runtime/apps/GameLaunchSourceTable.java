/*
 * Defines the launchSource table, which holds appId and source_id pairs with no uniqueness
 * constraint, and creates it on the given database; a null database is ignored.
 */
package com.vivo.hybrid.game.runtime.apps;

import android.database.sqlite.SQLiteDatabase;

public class GameLaunchSourceTable {

    public static final String TABLE_NAME = "launchSource";

    private static final String CREATE_TABLE_LAUNCH_SOURCE = "CREATE TABLE " +
            TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT" +
            ",appId TEXT NOT NULL" +
            ",source_id TEXT" +
            ")";

    public static void createTable(SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase == null) {
            return;
        }
        sqLiteDatabase.execSQL(CREATE_TABLE_LAUNCH_SOURCE);
    }
}
