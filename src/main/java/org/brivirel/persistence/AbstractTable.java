package org.brivirel.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * One table of an AbstractDatabase database: its name, schema hooks (create, upgrade) and the provider-style
 * operations for the Uri codes it answers to (respond(int)).
 */
public abstract class AbstractTable {

    public abstract String getName();

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public abstract boolean respond(int code);

    public abstract int delete(int code, Uri uri, String selection, String[] selectionArgs);

    public abstract Uri insert(int code, Uri uri, ContentValues values);

    public abstract int update(int code, Uri uri, ContentValues values, String selection, String[] selectionArgs);

    public abstract Cursor query(int code, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder);
}
