package org.brivirel.features.service.exchange.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The exchange database: table "app" holds the packages whose exchange data is kept ("pkg").
 */
public class ExchangeDatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "exchange.db";
    private static final int DB_VERSION = 1;

    public ExchangeDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS app (_id INTEGER PRIMARY KEY AUTOINCREMENT, pkg TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
