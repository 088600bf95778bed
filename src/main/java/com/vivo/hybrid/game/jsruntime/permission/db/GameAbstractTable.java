/*
 * Gives GameTable no-op defaults so that a concrete table overrides only the operations it
 * handles. Writes it does not handle report 0 rows, and reads it does not handle return null.
 * respond has no default here, so each subclass still decides which request codes it claims.
 * appendSelection combines WHERE clauses for query, update and delete.
 */
package com.vivo.hybrid.game.jsruntime.permission.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public abstract class GameAbstractTable implements GameTable {
    @Override
    public int delete(int which, Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(int which, Uri uri) {
        return null;
    }

    @Override
    public Uri insert(int which, Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public Cursor query(int which, Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return null;
    }

    @Override
    public int update(int which, Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    /**
     * Both parts are wrapped in parentheses so that an OR inside either one cannot regroup. For
     * example, "a=1 OR b=2" and "c=3" become "(a=1 OR b=2) AND (c=3)". A null or empty first part
     * returns the second part unchanged.
     */
    public static String appendSelection(String selection1, String selection2) {
        if (TextUtils.isEmpty(selection1)) {
            return selection2;
        }
        return "(" + selection1 + ") AND (" + selection2 + ")";
    }
}
