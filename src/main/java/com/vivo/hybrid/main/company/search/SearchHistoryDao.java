/*
 * Stores search keywords in a one-table SQLite database through a single process-wide instance.
 * addKeyword removes any earlier row with the same keyword before inserting, so a repeated search
 * gets a new, larger _id; getHistory returns rows by _id descending and trims the table once it
 * holds more than ten rows. clearHistory and addKeyword close the database after their writes.
 */
package com.vivo.hybrid.main.company.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.hybrid.log.Logger;

import java.util.Locale;

/**
 * 搜索记录
 */
public class SearchHistoryDao extends org.brivirel.common.BaseDatabaseHelper {
    private static SearchHistoryDao instance;

    private SearchHistoryDao(Context context) {
        super(context, "search_history.db", null, 1);
    }

    /**
     * Synchronized so concurrent first calls create one instance; the application context is
     * stored so the static field holds no Activity.
     */
    public static synchronized SearchHistoryDao getInstance(Context context) {
        if (instance == null) {
            instance = new SearchHistoryDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // AUTOINCREMENT makes _id grow with each insert, which gives the history its newest-first
        // order under "_id DESC".
        database.execSQL("CREATE TABLE history("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "keyword TEXT NOT NULL "
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public Cursor getHistory() {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.query("history", null, null, null, null, null, "_id DESC");
        // Trims when over ten rows: with 13 rows, delCount is 3, the subquery picks 3 _ids to
        // delete, and if the delete succeeds the re-query returns the remaining 10.
        if (cursor.getCount() > 10) {
            try {
                int delCount = cursor.getCount() - 10;
                database.execSQL(String.format(Locale.ROOT,
                        "delete from %s where %s in ( select %s from %s limit %d )",
                        "history", "_id", "_id", "history", delCount));
            } catch (SQLException exception) {
                Logger.d("HistoryDAO", "SQLException: ", exception);
            } finally {
                // The first cursor is closed whether or not the delete succeeded, because it is
                // replaced by the re-query below.
                cursor.close();
            }
            // re-query to get new cursor.
            cursor = database.rawQuery(String.format(Locale.ROOT, "select * from %s order by %s desc ",
                    "history", "_id"), null);
        }
        // The returned cursor stays open; the caller owns it and has to close it.
        return cursor;
    }

    public void clearHistory() {
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("delete from history");
        database.close();
    }

    public boolean hasHistory() {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.query("history", null, null, null, null, null, null);
        boolean hasHistory = false;
        if (cursor != null) {
            try {
                hasHistory = cursor.getCount() > 0;
            } finally {
                cursor.close();
            }
        }
        return hasHistory;
    }

    public void addKeyword(String keyword) {
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.query("history", null, "keyword = ?",
                    new String[]{keyword}, null, null, null);
            // Deleting any existing match first leaves the keyword in exactly one row after the
            // insert below.
            if (cursor != null && cursor.moveToNext()) {
                database.delete("history", "keyword = ?",
                        new String[]{keyword});
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put("keyword", keyword);
        database.insert("history", null, values);
        database.close();
    }
}
