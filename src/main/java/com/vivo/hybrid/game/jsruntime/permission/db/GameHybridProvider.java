package com.vivo.hybrid.game.jsruntime.permission.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.vivo.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The game runtime's content provider: the databases the application hands over before it starts
 * (addDatabases), each of whose tables answers the URIs it registered (addURIMatch), so that
 * every game process reads and writes the same rows in the main process.
 */
public class GameHybridProvider extends ContentProvider {

    private static final String TAG = "GameHybridProvider";
    private static final List<GameAbstractDatabase> sDatabases = new ArrayList<>();
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static int sNextMatchCode = 0;

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".gamehybrid";
    }

    public static synchronized void addDatabases(List<GameAbstractDatabase> databases) {
        if (databases != null) {
            sDatabases.addAll(databases);
        }
    }

    /** Registers content://authority/path and gives back the code the provider will hand its table. */
    public static synchronized int addURIMatch(String authority, String path) {
        int code = sNextMatchCode++;
        sUriMatcher.addURI(authority, path, code);
        return code;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private static synchronized GameTable getTable(Uri uri, int[] which) {
        int code = sUriMatcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            return null;
        }
        for (GameAbstractDatabase database : sDatabases) {
            for (GameTable table : database.getTables()) {
                if (table.respond(code)) {
                    which[0] = code;
                    return table;
                }
            }
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int[] which = new int[1];
        GameTable table = getTable(uri, which);
        if (table == null) {
            LogUtils.logWarning(TAG, "query: no table for " + uri);
            return null;
        }
        return table.query(which[0], uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        int[] which = new int[1];
        GameTable table = getTable(uri, which);
        return table == null ? null : table.getType(which[0], uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int[] which = new int[1];
        GameTable table = getTable(uri, which);
        if (table == null) {
            LogUtils.logWarning(TAG, "insert: no table for " + uri);
            return null;
        }
        return table.insert(which[0], uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int[] which = new int[1];
        GameTable table = getTable(uri, which);
        return table == null ? 0 : table.delete(which[0], uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int[] which = new int[1];
        GameTable table = getTable(uri, which);
        return table == null ? 0 : table.update(which[0], uri, values, selection, selectionArgs);
    }
}
