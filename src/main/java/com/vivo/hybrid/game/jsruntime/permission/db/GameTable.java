/*
 * Contract for a single table: schema callbacks from the database helper plus
 * content-provider-style operations. Each operation takes an int request code, which, together
 * with the uri, identifies the request.
 */
package com.vivo.hybrid.game.jsruntime.permission.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public interface GameTable {
    int delete(int which, Uri uri, String selection, String[] selectionArgs);

    String getType(int which, Uri uri);

    Uri insert(int which, Uri uri, ContentValues values);

    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    Cursor query(int which, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    /**
     * Answers whether this table handles the request code that the other operations receive as
     * which.
     */
    boolean respond(int which);

    int update(int which, Uri uri, ContentValues values, String selection, String[] selectionArgs);
}
