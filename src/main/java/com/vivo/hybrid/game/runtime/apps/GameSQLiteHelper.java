/*
 * Opens game.db as one shared helper at schema version 5 and owns the tables in it. onCreate
 * builds all five tables on a fresh database. onUpgrade applies each version step in order, each
 * inside its own transaction, and raises oldVersion so the following steps also run. A database
 * that still does not end at version 5 is wiped and rebuilt. A downgrade always drops every table
 * and recreates them empty. Both drop helpers list tables from sqlite_master.
 */
package com.vivo.hybrid.game.runtime.apps;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vivo.hybrid.game.card.GameCardTable;
import com.vivo.hybrid.game.runtime.statistics.GameStatisticsTable;
import com.vivo.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class GameSQLiteHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "game.db";
    private static final int DB_VERSION = 5;

    private static final String META_DATA = "android_metadata";
    private static final String SEQUENCE = "sqlite_sequence";

    private static final String TAG = "GameSQLiteHelper";

    /**
     * Built from the application context, so the shared helper does not keep the first caller's
     * context alive.
     */
    private static GameSQLiteHelper sGameSQLiteHelper;

    private GameSQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so that threads racing on the first call all get the same instance.
     */
    public static synchronized GameSQLiteHelper getInstance(Context context) {
        if (sGameSQLiteHelper == null) {
            sGameSQLiteHelper = new GameSQLiteHelper(context.getApplicationContext());
        }
        return sGameSQLiteHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        GameTable.createTable(sqLiteDatabase);
        GameCardTable.createTable(sqLiteDatabase);
        GameStatisticsTable.createTable(sqLiteDatabase);
        GameChannelInfoTable.createTable(sqLiteDatabase);
        GameLaunchSourceTable.createTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // For example, oldVersion 3 skips the first two steps, runs steps 4 and 5, ends at 5 and
        // skips the final wipe.
        if (oldVersion < 2) {
            sqLiteDatabase.beginTransaction();
            try {
                List<String> dropTableList = new ArrayList<>();
                // gamecards is dropped and then recreated through GameCardTable, so any rows it
                // held are lost.
                dropTableList.add("gamecards");
                deleteTables(sqLiteDatabase, dropTableList);

                GameCardTable.createTable(sqLiteDatabase);
                sqLiteDatabase.setTransactionSuccessful();
            } finally {
                sqLiteDatabase.endTransaction();
            }
            oldVersion = 2;
        }

        if (oldVersion < 3) {
            sqLiteDatabase.beginTransaction();
            try {
                GameStatisticsTable.createTable(sqLiteDatabase);
                sqLiteDatabase.setTransactionSuccessful();
            } finally {
                sqLiteDatabase.endTransaction();
            }
            oldVersion = 3;
        }

        if (oldVersion < 4) {
            sqLiteDatabase.beginTransaction();
            try {
                GameChannelInfoTable.createTable(sqLiteDatabase);
                sqLiteDatabase.setTransactionSuccessful();
            } finally {
                sqLiteDatabase.endTransaction();
            }
            oldVersion = 4;
        }

        if (oldVersion < 5) {
            sqLiteDatabase.beginTransaction();
            try {
                // The table must exist before dataMigration, because the migration inserts into
                // it. Both happen in one transaction, so a failure rolls back the new table as
                // well.
                GameLaunchSourceTable.createTable(sqLiteDatabase);
                GameLaunchSourceModel.dataMigration(sqLiteDatabase);
                sqLiteDatabase.setTransactionSuccessful();
            } finally {
                sqLiteDatabase.endTransaction();
            }
            oldVersion = 5;
        }

        // If DB_VERSION is raised without a matching step above, this branch drops and recreates
        // every table instead.
        if (oldVersion != DB_VERSION) {
            deleteAllTables(sqLiteDatabase);
            onCreate(sqLiteDatabase);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        deleteAllTables(sqLiteDatabase);
        onCreate(sqLiteDatabase);
    }

    /**
     * Delete the specified tables
     *
     * @param dropTableList the specified tables
     */
    private static void deleteTables(SQLiteDatabase db, List<String> dropTableList) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select name from sqlite_master where type='table' "
                    + "order by name", null);
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                // only delete the specify table
                if (!dropTableList.contains(name)) {
                    continue;
                }
                LogUtils.logWarning(TAG, "DROP TABLE " + name);
                db.execSQL("DROP TABLE IF EXISTS " + name);
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "delete target Tables failed :", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Delete all tables in the Database
     */
    private static void deleteAllTables(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select name from sqlite_master where type='table' "
                    + "order by name", null);
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                // these tables can not delete
                if (META_DATA.equals(name) || SEQUENCE.equals(name)) {
                    continue;
                }
                LogUtils.logWarning(TAG, "DROP TABLE " + name);
                db.execSQL("DROP TABLE IF EXISTS " + name);
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "deleteAllTables e :", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
