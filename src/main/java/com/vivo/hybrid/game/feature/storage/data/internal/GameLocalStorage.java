package com.vivo.hybrid.game.feature.storage.data.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.hybrid.game.feature.storage.data.Columns;
import com.vivo.hybrid.game.feature.storage.data.LocalStorageDatabase;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;

import java.util.Map;
import java.util.Set;

/**
 * One package's localStorage over its localStorage.db; reads and writes go straight to the
 * database.
 */
public class GameLocalStorage {

    private final LocalStorageDatabase mDatabase;
    private final GameSQLiteStorageHelper mHelper;

    public GameLocalStorage(ApplicationContext context) {
        mDatabase = new LocalStorageDatabase(context);
        mHelper = new GameSQLiteStorageHelper(context);
    }

    public String get(String key) {
        SQLiteDatabase database = mDatabase.getReadableDatabase();
        Cursor c = database.query(Columns.TABLE_NAME, new String[] {Columns.VALUE},
                Columns.KEY + "=?", new String[] {key}, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public void set(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(Columns.KEY, key);
        values.put(Columns.VALUE, value);
        mDatabase.getWritableDatabase().insertWithOnConflict(Columns.TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(String key) {
        mDatabase.getWritableDatabase().delete(Columns.TABLE_NAME, Columns.KEY + "=?",
                new String[] {key});
    }

    public void clear() {
        mDatabase.getWritableDatabase().delete(Columns.TABLE_NAME, null, null);
    }

    public String[] allKeys() {
        Set<String> keys = entries().keySet();
        return keys.toArray(new String[keys.size()]);
    }

    public Map<String, String> entries() {
        return mHelper.entries(null);
    }
}
