package com.vivo.hybrid.game.feature.storage.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;

/**
 * The game's localStorage.db in the app's database dir: one row per key in the localstorage
 * table, kept in insertion order by _id.
 */
public class LocalStorageDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "localStorage.db";
    private static final int DB_VERSION = 1;

    public LocalStorageDatabase(ApplicationContext context) {
        super(context.getContext(), context.getDatabasePath(DB_NAME).getPath(), null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Columns.TABLE_NAME + "("
                + Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + Columns.KEY + " TEXT NOT NULL UNIQUE,"
                + Columns.VALUE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Columns.TABLE_NAME);
        onCreate(db);
    }
}
