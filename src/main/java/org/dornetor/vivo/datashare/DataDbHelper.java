/*
 * Defines the schema of the shared data table, plus the column names and content URI that
 * DataShareModel uses to write rows through a content provider.
 */
package org.dornetor.vivo.datashare;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.dornetor.common.BaseDbHelper;

class DataDbHelper extends BaseDbHelper  {

    /**
     * Callers reach the table through a ContentResolver with this URI rather than by opening the
     * database directly.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.vivo.hybrid.hybridData/datas");

    static final String TABLE_DATA = "datas";
    static final String ID = "_id";
    static final String FIELD_DATA_KEY = "dataKey";
    static final String FIELD_DATA = "data";
    // 扩展字段
    static final String FIELD_DATA_EXTRA = "dataExtra";
    static final String FIELD_DATA_TIME = "dataTime";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The schema requires dataKey but does not make it unique; one row per key depends on
        // saveData updating by key before it inserts.
        db.execSQL("CREATE TABLE " + TABLE_DATA + "("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + FIELD_DATA_KEY + " TEXT NOT NULL,"
                + FIELD_DATA + " TEXT,"
                + FIELD_DATA_EXTRA + " TEXT,"
                + FIELD_DATA_TIME + " INTEGER"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    protected DataDbHelper() {
        super(null, null, null, 0);
    }
}
