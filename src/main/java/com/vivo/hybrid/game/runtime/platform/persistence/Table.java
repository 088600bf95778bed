/*
 * Table.java declares a contract for one SQLite-backed table. Implementations create and upgrade
 * their schema, and report through respond(tag) whether they handle an int tag. They then serve
 * content-provider-style query, insert, update, delete and getType calls keyed by that tag.
 */
package com.vivo.hybrid.game.runtime.platform.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public interface Table {
    void onCreate(SQLiteDatabase db);
    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    boolean respond(int tag);
    Cursor query(int tag, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);
    Uri insert(int tag, Uri uri, ContentValues values);
    int update(int tag, Uri uri, ContentValues values, String selection, String[] selectionArgs);
    int delete(int tag, Uri uri, String selection, String[] selectionArgs);
    String getType(int tag, Uri uri);
}
