package org.brivirel.persistence;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The platform's content provider: the databases the application hands over before it starts
 * (addDatabases(databases)), each of whose tables answers the Uri codes it registered
 * (registerPath(path, code)) within the block of codes it took (nextBaseCode()), so that every
 * process reads and writes the same rows in the main process. getAuthority(context) is its authority.
 */
public class HybridProvider extends ContentProvider {

    private static final String TAG = "HybridProvider";
    private static final int MATCH_CODE_BLOCK = 100;
    private static final List<AbstractDatabase> sDatabases = new ArrayList<>();
    private static final Map<String, Integer> sPaths = new LinkedHashMap<>();
    private static UriMatcher sUriMatcher;
    private static int sNextBaseCode = 0;

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".hybrid";
    }

    public static synchronized void addDatabases(List<AbstractDatabase> databases) {
        if (databases != null) {
            sDatabases.addAll(databases);
        }
    }

    /** The first of a block of codes for one table. */
    public static synchronized int nextBaseCode() {
        int code = sNextBaseCode;
        sNextBaseCode += MATCH_CODE_BLOCK;
        return code;
    }

    /**
     * Registers content://authority/path under code. Tables register when their class loads,
     * before a context is known, so the matcher is built on the next match.
     */
    public static synchronized void registerPath(String path, int code) {
        sPaths.put(path, code);
        sUriMatcher = null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private AbstractTable getTable(Uri uri, int[] code) {
        synchronized (HybridProvider.class) {
            if (sUriMatcher == null) {
                sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
                String authority = getAuthority(getContext());
                for (Map.Entry<String, Integer> path : sPaths.entrySet()) {
                    sUriMatcher.addURI(authority, path.getKey(), path.getValue());
                }
            }
            int match = sUriMatcher.match(uri);
            if (match == UriMatcher.NO_MATCH) {
                return null;
            }
            for (AbstractDatabase database : sDatabases) {
                for (AbstractTable table : database.getTables()) {
                    if (table.respond(match)) {
                        code[0] = match;
                        return table;
                    }
                }
            }
            return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int[] code = new int[1];
        AbstractTable table = getTable(uri, code);
        if (table == null) {
            Log.w(TAG, "query: no table for " + uri);
            return null;
        }
        return table.query(code[0], uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int[] code = new int[1];
        AbstractTable table = getTable(uri, code);
        if (table == null) {
            Log.w(TAG, "insert: no table for " + uri);
            return null;
        }
        return table.insert(code[0], uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int[] code = new int[1];
        AbstractTable table = getTable(uri, code);
        return table == null ? 0 : table.delete(code[0], uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int[] code = new int[1];
        AbstractTable table = getTable(uri, code);
        return table == null ? 0 : table.update(code[0], uri, values, selection, selectionArgs);
    }
}
