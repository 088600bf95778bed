/*
 * Stores search keywords in a single-table SQLite database behind a process-wide singleton.
 * addHistory moves a repeated keyword to the newest position by deleting and reinserting it.
 * getHistory returns rows newest first and trims the table to ten rows. onUpgrade is empty, so
 * version 1 is the only schema handled.
 */
package org.dornetor.vivo.main.company.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.brivirel.common.BaseDatabaseHelper;
import org.dornetor.sdk.util.SdkLogger;

import java.util.Locale;

public class SearchHistoryDao extends BaseDatabaseHelper {
    private static SearchHistoryDao instance;

    private SearchHistoryDao(Context context) {
        super(context, "search_history.db", null, 1);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the application
     * context is passed, not the caller's context.
     */
    public static synchronized SearchHistoryDao getInstance(Context context) {
        if (null == instance) {
            instance = new SearchHistoryDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The AUTOINCREMENT _id follows insertion order, and getHistory sorts on it to list the
        // newest keywords first.
        sqLiteDatabase.execSQL("CREATE TABLE history" + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + "keyword TEXT NOT NULL )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    public Cursor getHistory() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("history", null, null, null, null, null, "_id DESC");
        // With ten rows or fewer, the open cursor is returned as is, and the caller must close it.
        if (cursor.getCount() <= 10) {
            return cursor;
        }
        try {
            // For example, with 13 rows count is 3, and the inner select picks 3 ids to delete,
            // leaving 10.
            int count = cursor.getCount() - 10;
            db.execSQL(String.format(
                    Locale.ROOT,
                    "delete from %s where %s in ( select %s from %s limit %d )",
                    "history",
                    "_id",
                    "_id",
                    "history",
                    count)
            );
        } catch (SQLException e) {
            SdkLogger.error("HistoryDAO", "SQLException: ", e);
        } finally {
            // The first cursor is closed in every case here, because a fresh query after the
            // delete replaces it.
            cursor.close();
        }
        return db.rawQuery(String.format(
                Locale.ROOT,
                "select * from %s order by %s desc ",
                "history",
                "_id"
        ), null);
    }

    public void clearHistory() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from history");
        db.close();
    }

    public boolean hasHistory() {
        boolean hasHistory = false;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("history", null, null, null, null, null, null);
        if (cursor != null) {
            try {
                hasHistory = cursor.getCount() > 0;
            } finally {
                cursor.close();
            }
        }
        return hasHistory;
    }

    /**
     * Removing any earlier copy before inserting gives the keyword a new, larger _id, so it is
     * stored once and shows first in getHistory.
     */
    public void addHistory(String keyword) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("history", null, "keyword = ?", new String[]{keyword}, null, null, null);
        try {
            if (cursor != null && cursor.moveToNext()) {
                db.delete("history", "keyword = ?", new String[]{keyword});
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ContentValues values = new ContentValues();
        values.put("keyword", keyword);
        db.insert("history", (String) null, values);
        db.close();
    }
}
