package com.vivo.hybrid.game.jsruntime.permission.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The permissions the player answered for each game: one row per game and permission with its
 * mode (GameRuntimePermissionProvider.MODE_ACCEPT, MODE_PROMPT or MODE_REJECT).
 */
public class GamePermissionTable extends GameAbstractTable {

    public static final String NAME = "game_permission";
    public static final String URI_PATH = "permission";

    public static final String COLUMN_APP_NAME = "appName";
    public static final String COLUMN_PERMISSION = "permission";
    public static final String COLUMN_MODE = "mode";

    private final GameHybridDatabaseHelper mDbHelper;
    private final int mMatchCode;

    public GamePermissionTable(GameHybridDatabaseHelper dbHelper) {
        mDbHelper = dbHelper;
        mMatchCode = GameHybridProvider.addURIMatch(
                GameHybridProvider.getAuthority(dbHelper.getContext()), URI_PATH);
    }

    public static Uri getContentUri(android.content.Context context) {
        return Uri.parse("content://" + GameHybridProvider.getAuthority(context) + "/" + URI_PATH);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + NAME + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_APP_NAME + " TEXT NOT NULL,"
                + COLUMN_PERMISSION + " TEXT NOT NULL,"
                + COLUMN_MODE + " INTEGER NOT NULL,"
                + "UNIQUE(" + COLUMN_APP_NAME + "," + COLUMN_PERMISSION + "))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    @Override
    public boolean respond(int which) {
        return which == mMatchCode;
    }

    @Override
    public Cursor query(int which, Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return mDbHelper.getReadableDatabase().query(NAME, projection, selection, args, null, null, sortOrder);
    }

    /** A second answer for the same game and permission replaces the first. */
    @Override
    public Uri insert(int which, Uri uri, ContentValues values) {
        long id = mDbHelper.getWritableDatabase().insertWithOnConflict(NAME, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(int which, Uri uri, String selection, String[] args) {
        return mDbHelper.getWritableDatabase().delete(NAME, selection, args);
    }

    @Override
    public int update(int which, Uri uri, ContentValues values, String selection, String[] args) {
        return mDbHelper.getWritableDatabase().update(NAME, values, selection, args);
    }
}
