package org.brivirel.g;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.brivirel.persistence.HybridProvider;
import org.brivirel.persistence.a_2;

/**
 * The "permission" table of the platform's database: one row per app (appId) and permission,
 * whose mode a_2 reads and writes through HybridProvider.
 */
public class b_2 extends org.brivirel.persistence.b_2 {
    static final String TABLE = "permission";
    private static final int baseCode;
    private final a_2 helper;

    static {
        baseCode = HybridProvider.b();
        HybridProvider.a(TABLE, baseCode);
    }

    public b_2(a_2 helper) {
        this.helper = helper;
    }

    @Override
    public String a() {
        return TABLE;
    }

    @Override
    public void a(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + "(_id INTEGER PRIMARY KEY,appId TEXT NOT NULL,"
                + "permission TEXT NOT NULL,mode INTEGER NOT NULL DEFAULT 0,"
                + "UNIQUE(appId,permission))");
    }

    @Override
    public void a(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public boolean a(int code) {
        return code == baseCode;
    }

    @Override
    public int a(int code, Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public Uri a(int code, Uri uri, ContentValues values) {
        // A second row for the same app and permission replaces the first.
        long rowId = helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        return rowId < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(rowId));
    }

    @Override
    public int a(int code, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public Cursor a(int code, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs,
                null, null, sortOrder);
    }
}
