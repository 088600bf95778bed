/*
 * Defines the SQLite database behind the shared-data provider: one table whose rows hold a string
 * key, a payload, an extra text field and a millisecond timestamp. onCreate builds the table from
 * TABLE_CREATE.
 */
package com.vivo.hybrid.datashare;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.brivirel.common.BaseDatabaseHelper;

class DataShareHelper extends BaseDatabaseHelper {
    public static final Uri contentUri = Uri.parse("content://com.vivo.hybrid.hybridData/datas");
    static final String TABLE_NAME = "datas";

    static final String DATA_KEY = "dataKey";
    static final String DATA = "data";
    static final String DATA_EXTRA = "dataExtra";
    static final String DATA_TIME = "dataTime";

    private static final String DATABASE_NAME = "hybrid_data.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * dataKey is NOT NULL but not UNIQUE, so the schema allows several rows per key;
     * DataShareModel keeps one row per key by updating first and inserting only when nothing
     * matched.
     */
    private static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    DATA_KEY + " TEXT NOT NULL," +
                    DATA + " TEXT," +
                    DATA_EXTRA + " TEXT," +
                    DATA_TIME + " INTEGER)";

    public DataShareHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
