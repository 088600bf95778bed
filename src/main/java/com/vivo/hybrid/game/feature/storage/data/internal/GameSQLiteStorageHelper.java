/*
 * Reads a SQLite-backed local storage table through a LocalStorageDatabase built from the
 * application context. It can count the rows, return the key/value pairs in _id order with an
 * optional limit, or close the database and delete its file. Each query gets a writable database
 * and closes its cursor in a finally block.
 */
package com.vivo.hybrid.game.feature.storage.data.internal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.hybrid.game.feature.storage.data.LocalStorageDatabase;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;

import java.util.LinkedHashMap;
import java.util.Map;

public class GameSQLiteStorageHelper {
    private static final String[] PROJECTIONS = {
            "key",
            "value"
    };
    private static final String[] COUNT_PROJECTION = {
            "COUNT(_id)"
    };
    private static final int KEY_COLUMNS_INDEX = 0;
    private static final int VALUE_COLUMNS_INDEX = 1;

    private LocalStorageDatabase mDatabase;

    public GameSQLiteStorageHelper(ApplicationContext context) {
        mDatabase = new LocalStorageDatabase(context);
    }

    public int length() {
        SQLiteDatabase database = mDatabase.getWritableDatabase();
        int length = -1;
        // Counts rows with COUNT(_id); if the cursor is null or has no row, the method returns -1,
        // not 0.
        Cursor c = database.query("localstorage", COUNT_PROJECTION, null, null, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    length = c.getInt(0);
                }
            } finally {
                c.close();
            }
        }
        return length;
    }

    public Map<String, String> entries(String maxSize) {
        SQLiteDatabase database = mDatabase.getWritableDatabase();
        Map<String, String> result = new LinkedHashMap<String, String>();
        // maxSize is the SQL LIMIT string, so null returns every row and "10" returns the first
        // ten by _id; ordering by _id plus the LinkedHashMap keeps that order.
        Cursor c = database.query("localstorage", PROJECTIONS, null, null, null, null, "_id", maxSize);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    do {
                        // A repeated key keeps its first position in the map but takes the later
                        // row's value.
                        result.put(c.getString(KEY_COLUMNS_INDEX), c.getString(VALUE_COLUMNS_INDEX));
                    } while (c.moveToNext());
                }
            } finally {
                c.close();
            }
        }
        return result;
    }

    /**
     * Closes the helper before deleting "localStorage.db", so no open connection holds the file
     * being removed.
     */
    void closeAndDelete(ApplicationContext context) {
        mDatabase.close();
        SQLiteDatabase.deleteDatabase(context.getDatabasePath("localStorage.db"));
    }
}
