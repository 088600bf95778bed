package org.brivirel.g;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.brivirel.persistence.HybridProvider;
import org.brivirel.persistence.AbstractDatabase;

/**
 * The "permission" table of the platform's database: one row per app (appId) and permission,
 * whose mode AppPermissionStore reads and writes through HybridProvider.
 */
public class PermissionTable extends org.brivirel.persistence.AbstractTable {
    static final String TABLE = "permission";
    private static final int baseCode;
    private final AbstractDatabase helper;

    static {
        baseCode = HybridProvider.nextBaseCode();
        HybridProvider.registerPath(TABLE, baseCode);
    }

    public PermissionTable(AbstractDatabase helper) {
        this.helper = helper;
    }

    @Override
    public String getName() {
        return TABLE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + "(_id INTEGER PRIMARY KEY,appId TEXT NOT NULL,"
                + "permission TEXT NOT NULL,mode INTEGER NOT NULL DEFAULT 0,"
                + "UNIQUE(appId,permission))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public boolean respond(int code) {
        return code == baseCode;
    }

    @Override
    public int delete(int code, Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public Uri insert(int code, Uri uri, ContentValues values) {
        // A second row for the same app and permission replaces the first.
        long rowId = helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        return rowId < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(rowId));
    }

    @Override
    public int update(int code, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public Cursor query(int code, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs,
                null, null, sortOrder);
    }
}
