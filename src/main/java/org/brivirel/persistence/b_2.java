package org.brivirel.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * One table of an a_2 database: its name, schema hooks (create, upgrade) and the provider-style
 * operations for the Uri codes it answers to (a(int)).
 */
public abstract class b_2 {

    public abstract String a();

    public abstract void a(SQLiteDatabase db);

    public abstract void a(SQLiteDatabase db, int oldVersion, int newVersion);

    public abstract boolean a(int code);

    public abstract int a(int code, Uri uri, String selection, String[] selectionArgs);

    public abstract Uri a(int code, Uri uri, ContentValues values);

    public abstract int a(int code, Uri uri, ContentValues values, String selection, String[] selectionArgs);

    public abstract Cursor a(int code, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder);
}
